/*
 * Shows four product pages in a swipeable pager, with a row of four tappable titles above it that
 * stays in step with the visible page. onCreate inflates the layout and registers the activity
 * with ActivityTaskManager. initView then looks up every view before setFragment attaches the
 * adapter, so the title and marker fields are set before any page-change callback can use them.
 * Swiping reaches updatePagerTitle through onPageSelected, and tapping a title reaches it through
 * onClick, each with a page index from 0 to 3.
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

/**
 * 公司产品
 */
public class CompanyProductsActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Holds the four fragments; its page index (0 to 3) is the same value that updatePagerTitle
     * receives.
     */
    private ViewPager mViewPager;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    private TextView title4;
    /**
     * item_1 to item_4 pair by number with title1 to title4, and exactly one of them is visible
     * for the selected page.
     */
    private View item_1;
    private View item_2;
    private View item_3;
    private View item_4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_products);
        // Adds this screen to the same ActivityTaskManager registry that ConfirmChargeActivity
        // later asks to close all activities.
        ActivityTaskManager.getInstance().putActivity(this);

        initView();
    }

    /**
     * Must run after setContentView, since each findViewById searches the inflated layout; the
     * adapter is attached last so the titles and markers already exist when a page is first
     * selected.
     */
    private void initView(){
        findViewById(R.id.go_back_img).setOnClickListener(this);
        mViewPager          =   (ViewPager) findViewById(R.id.viewpager);
        title1              =   (TextView) findViewById(R.id.title_order1);
        title2              =   (TextView) findViewById(R.id.title_order2);
        title3              =   (TextView) findViewById(R.id.title_order3);
        title4              =   (TextView) findViewById(R.id.title_order4);

        item_1              =   findViewById(R.id.item_order1);
        item_2              =   findViewById(R.id.item_order2);
        item_3              =   findViewById(R.id.item_order3);
        item_4              =   findViewById(R.id.item_order4);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);
        title4.setOnClickListener(this);

        setFragment();
    }

    /**
     * Array order fixes page order: PlaneFragment at index 0 belongs to title1 and item_1, and so
     * on up to CirculationFragment at index 3, which belongs to title4 and item_4.
     */
    private void setFragment(){
        Fragment [] fragment = new Fragment[4];
        PlaneFragment planeFragment                 =   new PlaneFragment();
        SideswayFragment sideswayFragment           =   new SideswayFragment();
        StackingFragment stackingFragment           =   new StackingFragment();
        CirculationFragment circulationFragment     =   new CirculationFragment();
        fragment[0]     =   planeFragment;
        fragment[1]     =   sideswayFragment;
        fragment[2]     =   stackingFragment;
        fragment[3]     =   circulationFragment;
        FragmentAdapter mAdapter = new FragmentAdapter(getSupportFragmentManager(),fragment);
        mViewPager.setAdapter(mAdapter);
        // Only onPageSelected does any work, so the titles change when a new page becomes current,
        // not while a drag is still in progress.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updatePagerTitle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //更新title标题状态
    private void updatePagerTitle(int position){
        // Each branch turns one title blue and the others gray and shows only the matching marker;
        // for example, position 2 leaves title3 blue and item_3 visible. A position outside 0 to 3
        // matches no branch and leaves everything unchanged.
        if(position == 0){
            title1.setTextColor(getResources().getColor(R.color.blue));
            title2.setTextColor(getResources().getColor(R.color.gray));
            title3.setTextColor(getResources().getColor(R.color.gray));
            title4.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.VISIBLE);
            item_2.setVisibility(View.GONE);
            item_3.setVisibility(View.GONE);
            item_4.setVisibility(View.GONE);
        }else if(position == 1){
            title1.setTextColor(getResources().getColor(R.color.gray));
            title2.setTextColor(getResources().getColor(R.color.blue));
            title3.setTextColor(getResources().getColor(R.color.gray));
            title4.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.GONE);
            item_2.setVisibility(View.VISIBLE);
            item_3.setVisibility(View.GONE);
            item_4.setVisibility(View.GONE);
        }else if(position == 2){
            title1.setTextColor(getResources().getColor(R.color.gray));
            title2.setTextColor(getResources().getColor(R.color.gray));
            title3.setTextColor(getResources().getColor(R.color.blue));
            title4.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.GONE);
            item_2.setVisibility(View.GONE);
            item_3.setVisibility(View.VISIBLE);
            item_4.setVisibility(View.GONE);
        }else if(position == 3){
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
        // A title tap updates the titles first and then moves the pager; when the page actually
        // changes, onPageSelected runs updatePagerTitle again with the same index.
        switch (v.getId()){
            // The back image simply finishes this activity without touching the pager.
            case R.id.go_back_img:
                finish();
                break;
            case R.id.title_order1:
                updatePagerTitle(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.title_order2:
                updatePagerTitle(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.title_order3:
                updatePagerTitle(2);
                mViewPager.setCurrentItem(2);
                break;
            case R.id.title_order4:
                updatePagerTitle(3);
                mViewPager.setCurrentItem(3);
                break;
        }
    }
}
