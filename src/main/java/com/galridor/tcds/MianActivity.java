package com.galridor.tcds;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.ActivityManager;
import com.galridor.util.Constance;
import com.galridor.util.HttpUtils;
import com.galridor.util.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class MianActivity extends BaseActivity implements View.OnClickListener{
	private IndexActivity mIndexActivity;
	private MyCenterActivity mCenterActivity;
	private NavigationActivity mNavigationActivity;
	private ImageView iv_center, iv_home;
	private TextView tv_center, tv_home;
	private boolean isReflesh = false;
	
	private long mExitTime;
	
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(!Tools.getString(getApplicationContext(), "id").equals("")){
				getMessage();
			}
			mHandler.sendEmptyMessageDelayed(0, 5000);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		ActivityManager.getInstance().addActivity(this);
		initView();
		mHandler.sendEmptyMessage(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mHandler.hasMessages(0)) {
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHandler.removeMessages(0);
	}

	public void getMessage(){
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		params.put("type", 0);
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {

			@Override
			public void onsuccess(String json) {
				Log.d("push", json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					Tools.saveString(getApplicationContext(), "messageCount", jsonObject.getInt("data")+"");
					if(mIndexActivity!=null && isReflesh){
						mIndexActivity.setPushView(jsonObject.getInt("data")+"");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail(String json) {
				if(json!=null){
					mIndexActivity.setPushView("");
					Tools.saveString(getApplicationContext(), "messageCount", "");
					Log.d("push", json);
				}else{
					Log.d("push", "服务器异常");
				}
			}
		}, Constance.PUSH_NUMBER, params);
	}
	
	public void initView(){
		findViewById(R.id.gr_layout).setOnClickListener(this);
		findViewById(R.id.logo_bank).setOnClickListener(this);
		findViewById(R.id.sy_layout).setOnClickListener(this);
		
		tv_center = (TextView) findViewById(R.id.tv_center);
		iv_home = (ImageView) findViewById(R.id.iv_home);
		iv_center = (ImageView) findViewById(R.id.iv_center);
		tv_home = (TextView) findViewById(R.id.tv_home);
		setDefaultFragment();
	}
	
	private void setDefaultFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction(); 
		mIndexActivity = new IndexActivity();
		transaction.replace(R.id.id_content, mIndexActivity);  
		transaction.commit();
		isReflesh = true;
	}
	
	@Override
	public void onClick(View v) {
		FragmentManager fm ;
		FragmentTransaction transaction;
		fm = getSupportFragmentManager();
		transaction = fm.beginTransaction();  
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		switch (v.getId()) {
		case R.id.sy_layout://首页
			if(mIndexActivity==null){
				mIndexActivity = new IndexActivity();
			}
			isReflesh = true;
			transaction.replace(R.id.id_content, mIndexActivity);  
			iv_home.setImageDrawable(getResources().getDrawable(R.drawable.iconfont_home_select));
			tv_home.setTextColor(getResources().getColor(R.color.main_color));
			iv_center.setImageDrawable(getResources().getDrawable(R.drawable.iconfont_gerenzhongxin));
			tv_center.setTextColor(getResources().getColor(R.color.black));
			break;
		case R.id.gr_layout:
			if(Tools.getString(getApplicationContext(), "id").equals("")){
				Tools.showDialog(this);
				return;
			}
			if(mCenterActivity==null){
				mCenterActivity = new MyCenterActivity();
			}
			isReflesh = false;
			transaction.replace(R.id.id_content, mCenterActivity);
			iv_home.setImageDrawable(getResources().getDrawable(R.drawable.iconfont_home));
			tv_home.setTextColor(getResources().getColor(R.color.black));
			iv_center.setImageDrawable(getResources().getDrawable(R.drawable.iconfont_gerenzhongxin_select));
			tv_center.setTextColor(getResources().getColor(R.color.main_color));
			break;
		case R.id.logo_bank:
			if(Tools.getString(getApplicationContext(), "id").equals("")){
				Tools.showDialog(this);
				return;
			}
			if(mNavigationActivity==null){
				mNavigationActivity = new NavigationActivity();
			}
			isReflesh = false;
			transaction.replace(R.id.id_content, mNavigationActivity);
			iv_home.setImageDrawable(getResources().getDrawable(R.drawable.iconfont_home));
			tv_home.setTextColor(getResources().getColor(R.color.black));
			iv_center.setImageDrawable(getResources().getDrawable(R.drawable.iconfont_gerenzhongxin));
			tv_center.setTextColor(getResources().getColor(R.color.black));
			break;
		}
		transaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			if ((System.currentTimeMillis() - mExitTime) > 2000) {   
				Toast.makeText(this, "再按一次退出程序",Toast.LENGTH_SHORT).show();                              
				mExitTime = System.currentTimeMillis();   

			} else {
				finish();
				System.exit(0);
				super.onBackPressed();
			}  
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
