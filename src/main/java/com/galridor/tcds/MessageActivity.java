/*
 * Shows four message tabs in a ViewPager, each backed by its own fragment, with a row of four
 * titles and four indicator views above it. Page index n (0 to 3) matches title n+1 and item_n+1.
 * Tapping a title highlights it and moves the pager; swiping moves the pager, whose listener then
 * highlights the matching title. updatePagerTitle is where titles get coloured blue or gray and
 * one indicator is shown.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galridor.adapter.FragmentAdapter;
import com.galridor.utils.ActivityTaskManager;

public class MessageActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Kept parallel with the fragment array: title1 and item_1 belong to page 0, title4 and item_4
     * to page 3.
     */
    private TextView title1, title2, title3, title4;
    private ViewPager mViewPager;
    private View item_1, item_2, item_3, item_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        ActivityTaskManager.getInstance().putActivity(this);

        findViewById(R.id.go_back_img).setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.message_viewpager);
        title1 = (TextView) findViewById(R.id.title_message1);
        title2 = (TextView) findViewById(R.id.title_message2);
        title3 = (TextView) findViewById(R.id.title_message3);
        title4 = (TextView) findViewById(R.id.title_message4);
        item_1 = findViewById(R.id.item_message1);
        item_2 = findViewById(R.id.item_message2);
        item_3 = findViewById(R.id.item_message3);
        item_4 = findViewById(R.id.item_message4);

        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
        title4.setOnClickListener(this);

        // Until a page is selected or a title tapped, title colours and indicator visibility are
        // whatever the layout sets, since updatePagerTitle is not called here.
        setFragment();
    }

    /**
     * 设置Fragment
     */
    private void setFragment() {

        // The array order fixes the page order: Message_StopCarFragment at 0, Message_ElecFragment
        // at 1, Message_AccountFragment at 2, Message_CouponFragment at 3; it must stay in step
        // with the title order.
        Fragment mFragments[] = new Fragment[4];
        Message_StopCarFragment stopCarFragment = new Message_StopCarFragment();
        Message_ElecFragment elecFragment = new Message_ElecFragment();
        Message_AccountFragment accountFragment = new Message_AccountFragment();
        Message_CouponFragment couponFragment = new Message_CouponFragment();
        mFragments[0] = stopCarFragment;
        mFragments[1] = elecFragment;
        mFragments[2] = accountFragment;
        mFragments[3] = couponFragment;

        // 为mViewPager设置适配器
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(mFragmentAdapter);

        // 设置OnPageChangeListener
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // 页卡选中时执行的操作
            @Override
            public void onPageSelected(int currentNum) {
                // Fires for swipes and also for setCurrentItem calls that change the page, so a
                // title tap can run updatePagerTitle twice with the same index.
                updatePagerTitle(currentNum);
            }

            // 滑动时执行的操作
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            // 滑动状态改变时执行的操作
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * 更新头标栏
     *
     * @param currentNum 当前页卡编号
     */
    private void updatePagerTitle(int currentNum) {
        // Each branch sets all four titles and all four indicators, so no earlier state is left
        // behind; an index outside 0 to 3 changes nothing.
        if (currentNum == 0) {
            title1.setTextColor(getResources().getColor(R.color.blue));
            title2.setTextColor(getResources().getColor(R.color.gray));
            title3.setTextColor(getResources().getColor(R.color.gray));
            title4.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.VISIBLE);
            item_2.setVisibility(View.GONE);
            item_3.setVisibility(View.GONE);
            item_4.setVisibility(View.GONE);

        } else if (currentNum == 1) {
            title1.setTextColor(getResources().getColor(R.color.gray));
            title2.setTextColor(getResources().getColor(R.color.blue));
            title3.setTextColor(getResources().getColor(R.color.gray));
            title4.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.GONE);
            item_2.setVisibility(View.VISIBLE);
            item_3.setVisibility(View.GONE);
            item_4.setVisibility(View.GONE);
        } else if (currentNum == 2) {
            title1.setTextColor(getResources().getColor(R.color.gray));
            title2.setTextColor(getResources().getColor(R.color.gray));
            title3.setTextColor(getResources().getColor(R.color.blue));
            title4.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.GONE);
            item_2.setVisibility(View.GONE);
            item_3.setVisibility(View.VISIBLE);
            item_4.setVisibility(View.GONE);
        } else if (currentNum == 3) {
            title1.setTextColor(getResources().getColor(R.color.gray));
            title2.setTextColor(getResources().getColor(R.color.gray));
            title3.setTextColor(getResources().getColor(R.color.gray));
            title4.setTextColor(getResources().getColor(R.color.blue));
            item_1.setVisibility(View.GONE);
            item_2.setVisibility(View.GONE);
            item_3.setVisibility(View.GONE);
            item_4.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.title_message1:
                // The titles are updated directly, before setCurrentItem, so a tap on the tab
                // already shown still sets the highlight even though the pager then fires no
                // selection event.
                updatePagerTitle(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.title_message2:
                updatePagerTitle(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.title_message3:
                updatePagerTitle(2);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.title_message4:
                updatePagerTitle(3);
                mViewPager.setCurrentItem(3);
                break;
        }
    }

}
