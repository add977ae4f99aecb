/*
 * Hosts two pages in a ViewPager, balance consumption records and recharge records, with two title
 * tabs above them. Tapping a tab and swiping a page both go through updatePagerTitle. It colours
 * the active title blue and the other gray, and shows only the active tab's indicator view. The
 * back image and the back text both finish the activity.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.galridor.adapter.FragmentAdapter;
import com.galridor.model.MyOrderModel.MyOrderData;
import com.galridor.utils.ActivityTaskManager;

import java.util.List;

/**
 * 余额账单
 */
public class BalanceStatementActivity extends BaseActivity implements OnClickListener{

	private View item_1,item_2;
	private TextView title1,title2;
	
	private ViewPager mViewPager;
	private List<MyOrderData> myOrderDatas;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_balance_statement);
	    // Hands this activity to the ActivityTaskManager instance before the views are built.
	    ActivityTaskManager.getInstance().putActivity(this);
	    
	    initView();
	    
	}
	/*
	 * ************************************************************************初始化控件
	 */
	private void initView(){
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);	
		
        title1=(TextView)findViewById(R.id.title1);
        title2=(TextView)findViewById(R.id.title2);
        
        item_1=findViewById(R.id.item_1);
        item_2=findViewById(R.id.item_2);
        
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        
        mViewPager=(ViewPager)findViewById(R.id.viewpager);
        // Runs after the tabs and mViewPager are found, because the page listener set here updates
        // them.
        setFragment();
	}
	
	/*
	 * ***************************************************************************将页面放入适配器
	 */
	private void setFragment(){
		// Array order sets the page index: 0 is consumption and 1 is recharge, matching the flags
		// that updatePagerTitle accepts.
		Fragment fragments[]={new BalanceConsumptionFragment(),new RechergeRecoredFragment()};//余额消费记录   充值记录
		FragmentAdapter fAdapter=new FragmentAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(fAdapter);
		// Keeps the tab colours and indicators in step when the user swipes instead of tapping.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updatePagerTitle(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {	
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});	
	}
	
	
	
	
	/*
	 * *********************************************************************改变按钮颜色和状态
	 */
	private void updatePagerTitle(int flag){
		// Flags other than 0 and 1 leave both tabs unchanged.
		if(flag==0){
			title1.setTextColor(getResources().getColor(R.color.blue));
			title2.setTextColor(getResources().getColor(R.color.gray));
			item_1.setVisibility(View.VISIBLE);
			item_2.setVisibility(View.GONE);

		}else if(flag==1){
			
			title1.setTextColor(getResources().getColor(R.color.gray));
			title2.setTextColor(getResources().getColor(R.color.blue));
			item_1.setVisibility(View.GONE);
			item_2.setVisibility(View.VISIBLE);
		}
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
		case R.id.title1:
			// The tab is updated at once, and the page change may fire onPageSelected, which
			// applies the same state again.
			updatePagerTitle(0);
			mViewPager.setCurrentItem(0);
			break;    
		case R.id.title2:
			updatePagerTitle(1);
			mViewPager.setCurrentItem(1);
			break;
			
		default:
			break;
		}
	}
}
