/*
 * Shows two order pages in a swipeable pager under a pair of tab titles, and keeps the highlighted
 * title and its underline in step with the visible page. onCreate reads the "type" extra before
 * initView runs, because setFragment, reached from initView, uses it to choose the opening page.
 * Tapping a title moves the pager, and swiping moves the highlight through the page-change
 * listener.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galridor.adapter.FragmentAdapter;
import com.galridor.model.MyOrderModel;
import com.galridor.utils.ActivityTaskManager;

import java.util.List;

public class MyOrderActivity extends BaseActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView title1, title2;
	private View item_1, item_2;
	/**
	 * Only the value 1 opens the second page. Any other value leaves the pager on its first page.
	 */
	private int type = 0;
	private List<MyOrderModel.MyOrderData> myOrderDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		ActivityTaskManager.getInstance().putActivity(this);
		
		type = getIntent().getIntExtra("type", 0);

		initView();
	}

	private void initView() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		
		title1 = (TextView) findViewById(R.id.title_order1);
		title2 = (TextView) findViewById(R.id.title_order2);
		
		item_1 = findViewById(R.id.item_order1);
		item_2 = findViewById(R.id.item_order2);

		title1.setOnClickListener(this);
		title2.setOnClickListener(this);

		setFragment();
	}
	
	/**
	 * Any position other than 0 or 1 changes nothing. With the two fragments that setFragment
	 * installs, no other position can occur.
	 */
	private void updatePagerTitle(int position){
		if (position == 0) {
			title1.setTextColor(getResources().getColor(R.color.blue));
			title2.setTextColor(getResources().getColor(R.color.gray));
			item_1.setVisibility(View.VISIBLE);
			item_2.setVisibility(View.GONE);
		}else if(position == 1){
			title1.setTextColor(getResources().getColor(R.color.gray));
			title2.setTextColor(getResources().getColor(R.color.blue));
			item_1.setVisibility(View.GONE);
			item_2.setVisibility(View.VISIBLE);
		}
	}

	private void setFragment() {
		Fragment[] fragments = new Fragment[2];

		BookingOrderFragment bookingOrderFragment = new BookingOrderFragment();
		WholeOrderFragment wholeOrderFragment = new WholeOrderFragment();

		fragments[0] = bookingOrderFragment;
		fragments[1] = wholeOrderFragment;

		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(adapter);

		// The titles are updated by hand here because the page-change listener is attached only
		// after this call, so it does not see this jump to page 1.
		if (type == 1) {
			mViewPager.setCurrentItem(1);
			updatePagerTitle(1);
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				updatePagerTitle(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_img:
			finish();
			break;
		case R.id.go_back_txt:
			finish();
			break;
		// The titles are set before the pager moves. If the page actually changes, onPageSelected
		// then applies the same position again, with no visible difference.
		case R.id.title_order1:
			updatePagerTitle(0);
			mViewPager.setCurrentItem(0);
			break;
		case R.id.title_order2:
			updatePagerTitle(1);
			mViewPager.setCurrentItem(1);
			break;
		}
	}
}
