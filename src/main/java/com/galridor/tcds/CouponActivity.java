/*
 * Lists the user's coupons in three swipeable tabs, with a title row kept in step with the pager,
 * plus links to a more-coupons screen and an explanation screen. The coupon list is fetched once
 * with the stored user number and token. On success the raw reply is saved under the "couponjson"
 * preference, and only then are the three fragments attached, because each fragment parses that
 * stored reply when it builds its view. On failure no fragments are attached and a toast or dialog
 * chosen by the "ret" code is shown instead.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.FragmentAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠卷
 */
public class CouponActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Has no adapter until the coupon request succeeds, so the pager stays empty after a failed
     * request.
     */
    private ViewPager mViewPager;
    private TextView title1;
    private TextView title2;
    private TextView title3;
    /**
     * item_1 to item_3 pair by number with title1 to title3, and only the one for the selected tab
     * is visible.
     */
    private View item_1;
    private View item_2;
    private View item_3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        // Adds this screen to the ActivityTaskManager registry that ConfirmChargeActivity asks to
        // close all activities.
        ActivityTaskManager.getInstance().putActivity(this);

        initView();
    }

    private void initView(){
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.coupon_tv_morecoupon).setOnClickListener(this);   //更多优惠劵
        findViewById(R.id.coupon_iv_couponinfo).setOnClickListener(this);   //说明
        mViewPager          =   (ViewPager) findViewById(R.id.coupon_viewpager);
        title1              =   (TextView) findViewById(R.id.coupon_tv_title1);
        title2              =   (TextView) findViewById(R.id.coupon_tv_title2);
        title3              =   (TextView) findViewById(R.id.coupon_tv_title3);

        item_1              =   findViewById(R.id.coupon_item_title1);
        item_2              =   findViewById(R.id.coupon_item_title2);
        item_3              =   findViewById(R.id.coupon_item_title3);
        title1.setOnClickListener(this);
        title2.setOnClickListener(this);
        title3.setOnClickListener(this);

        // The fragments build their lists from the "couponjson" preference when they create their
        // views, so they are set once the reply below has been stored.
        getCouponList();
    }

    /**
     * Array order sets tab order: CouponCommonFragment at 0, CouponWashFragment at 1 and
     * CouponElecFragment at 2, matching title1 to title3.
     */
    private void setFragment(){
        Fragment [] fragment = new Fragment[3];
        CouponCommonFragment couponCommonFragment   =   new CouponCommonFragment();
        CouponWashFragment couponWashFragment       =   new CouponWashFragment();
        CouponElecFragment couponElecFragment       =   new CouponElecFragment();
        fragment[0]     =   couponCommonFragment;
        fragment[1]     =   couponWashFragment;
        fragment[2]     =   couponElecFragment;
        FragmentAdapter mAdapter = new FragmentAdapter(getSupportFragmentManager(),fragment);
        // Attaching the adapter leads to the fragments building their views, and each of them
        // reads the stored reply, so this must come after the reply has been saved.
        mViewPager.setAdapter(mAdapter);
        // Only onPageSelected does any work; it keeps the titles in step when the user swipes.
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
        // Follows the same pattern as the product screen: position 1, for instance, leaves title2
        // blue and only item_2 visible, and an index outside 0 to 2 changes nothing.
        if(position == 0){
            title1.setTextColor(getResources().getColor(R.color.blue));
            title2.setTextColor(getResources().getColor(R.color.gray));
            title3.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.VISIBLE);
            item_2.setVisibility(View.GONE);
            item_3.setVisibility(View.GONE);
        }else if(position == 1){
            title1.setTextColor(getResources().getColor(R.color.gray));
            title2.setTextColor(getResources().getColor(R.color.blue));
            title3.setTextColor(getResources().getColor(R.color.gray));
            item_1.setVisibility(View.GONE);
            item_2.setVisibility(View.VISIBLE);
            item_3.setVisibility(View.GONE);
        }else if(position == 2){
            title1.setTextColor(getResources().getColor(R.color.gray));
            title2.setTextColor(getResources().getColor(R.color.gray));
            title3.setTextColor(getResources().getColor(R.color.blue));
            item_1.setVisibility(View.GONE);
            item_2.setVisibility(View.GONE);
            item_3.setVisibility(View.VISIBLE);
        }
    }

    /*****获取优惠卷列表*****/
    private void getCouponList(){
        // The request carries only the stored user number and token, so the reply holds coupons of
        // every type; CouponCommonFragment, for one, keeps only entries of type 0.
        RequestParams params = new RequestParams();
        params.put("userNum",Tools.getString(this,"userNum"));
        params.put("token", Tools.getString(this, "token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // Overwrites any earlier stored reply before setFragment attaches the fragments
                // that read it.
                Tools.saveString(CouponActivity.this, "couponjson",json);
                setFragment();
            }

            @Override
            public void onFail(String json) {
                // A null body is reported as a network error; a body that fails to parse is only
                // logged, leaving the screen with no tabs and no message.
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        switch (jsonObject.getInt("ret")) {
                            case 500:
                                Tools.shortToast(CouponActivity.this, "查询优惠券失败，系统错误");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                // Codes 100, 101 and 102 share the re-login dialog.
                                Tools.showDialog(CouponActivity.this, "登录信息已过期，请重新登录");
                                break;
                            default:
                                // Other codes show the server's "msg" directly followed by the
                                // numeric code.
                                Tools.shortToast(CouponActivity.this, "失败:" + jsonObject.getString("msg") + jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(CouponActivity.this, "网络异常");
                }
            }
        },Constance.QUERYUSERCOUPONS,params);
    }

    @Override
    public void onClick(View v) {
        // A title tap updates the titles and then moves the pager. Before the request succeeds the
        // pager has no adapter, so setCurrentItem has no page to move to.
        switch (v.getId()){
            case R.id.go_back_img:
                finish();
                break;
            // Opens MoreCouponActivity without finishing this screen, so pressing back returns
            // here.
            case R.id.coupon_tv_morecoupon:
                Intent intent = new Intent();
                intent.setClass(this,MoreCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.coupon_iv_couponinfo:
                Intent couponInfoIntent = new Intent();
                couponInfoIntent.setClass(this,CouponInfoActivity.class);
                startActivity(couponInfoIntent);
                break;
            case R.id.coupon_tv_title1:
                updatePagerTitle(0);
                mViewPager.setCurrentItem(0);
                break;
            case R.id.coupon_tv_title2:
                updatePagerTitle(1);
                mViewPager.setCurrentItem(1);
                break;
            case R.id.coupon_tv_title3:
                updatePagerTitle(2);
                mViewPager.setCurrentItem(2);
                break;
        }
    }
}
