package com.galridor.tcds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class IndexActivity extends Fragment implements View.OnClickListener{
	private View mView;
	private ViewPager viewPager;
	private List<View> views;
	private ImageView point;
	private ScheduledExecutorService scheduledExecutorService;//广告定时器
	private TextView mPushView;
	
	public long time=0;
	
	private int[] images={
		R.drawable.img15,R.drawable.img13,R.drawable.img14,R.drawable.img11
	};
	private int[] points={
		R.drawable.pointy,R.drawable.pointe,R.drawable.points,R.drawable.pointsi
	};
	
	private int currentItem=0;
	private final int SET_PAGER_ITEM=1001;
	private final int TO_UP=1002;
	
	@SuppressLint("HandlerLeak") private Handler doActionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case SET_PAGER_ITEM:
					viewPager.setCurrentItem(currentItem);
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_index, null);
		initViewPager();
		init();
		return mView;
	}
	
	public void setPushView(String msg){
		mPushView.setText(msg);
	}
	
	private void initViewPager() {
		viewPager = (ViewPager) mView.findViewById(R.id.myViewPager);
		point = (ImageView) mView.findViewById(R.id.point);
		views = new ArrayList<View>();
		for (int i = 0; i < images.length; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setImageResource(images[i]);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			views.add(imageView);
		}
		viewPager.setAdapter(new MyPagerAdapter());
		viewPager.setOnPageChangeListener(new MyPageChangeListener());
	}
	
	private void init(){
		mView.findViewById(R.id.wytc_layout).setOnClickListener(this);
		mView.findViewById(R.id.wdcl_layout).setOnClickListener(this);
		mView.findViewById(R.id.wdyhq_layout).setOnClickListener(this);
		mView.findViewById(R.id.wm_layout).setOnClickListener(this);
		mView.findViewById(R.id.wyqc_layout).setOnClickListener(this);
		mView.findViewById(R.id.message).setOnClickListener(this);
		mPushView = (TextView) mView.findViewById(R.id.tv_push);
		mPushView.setText(Tools.getString(getActivity(), "messageCount"));
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.wytc_layout://我要停车
			intent = new Intent();
			intent.setClass(getActivity(), StopCarActivity.class);
			startActivity(intent);
			break;
		case R.id.wdcl_layout://我的车辆
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			intent = new Intent();
			intent.setClass(getActivity(), MyCarActivity.class);
			startActivity(intent);
			break;
		case R.id.wdyhq_layout://我的优惠券
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			intent = new Intent();
			intent.setClass(getActivity(), MyCouponActivity.class);
			startActivity(intent);
			break;
		case R.id.wm_layout://我的订单
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			intent = new Intent();
			intent.setClass(getActivity(), MyOrderActivity.class);
			startActivity(intent);
			break;
		case R.id.wyqc_layout:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			intent = new Intent();
			intent.setClass(getActivity(), WYQCActivity.class);
			startActivity(intent);
			break;
		case R.id.message:
			
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			intent = new Intent();
			intent.setClass(getActivity(), MessageActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	@Override
	public void onStart() {
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 3, TimeUnit.SECONDS);
		super.onStart();
	}
	
	@Override
	public void onStop() {
		if(scheduledExecutorService!=null){
			currentItem=0;
			scheduledExecutorService.shutdown();
		}
		super.onStop();
	}
	
	/**
	 * 切换图片线程
	 * 
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (viewPager) {
				currentItem = (currentItem + 1) % views.size();
				sendMessage(SET_PAGER_ITEM);
			}
		}
	}
	
	/**
	 * 向handler发消息
	 * 
	 * @param what
	 */
	private void sendMessage(int what) {
		Message message = doActionHandler.obtainMessage();
		message.what = what;
		message.sendToTarget();
	}
	
	//viewPager适配器
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, final int position) {
			((ViewPager) container).addView(views.get(position));
			views.get(position).setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					if(scheduledExecutorService!=null){
						currentItem=0;
						scheduledExecutorService.shutdown();
					}
					if(position==0){
						Intent intent = new Intent();
						intent.setClass(getActivity(), MyStallActivity.class);
						startActivity(intent);
					}else if(position==1){
						Intent intent = new Intent();
						intent.setClass(getActivity(), MyCouponActivity.class);
						startActivity(intent);
					}else if(position==2){
						Intent intent = new Intent();
						intent.setClass(getActivity(), MyCarActivity.class);
						startActivity(intent);
					}
				}
				
			});
			return views.get(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}

	}

	//viewPager页面切换监听
	private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			point.setImageResource(points[position]);
		}
	}
}
