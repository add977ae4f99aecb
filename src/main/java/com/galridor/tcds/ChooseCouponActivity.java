/*
 * Fetches the user's coupons from the server, shows only those of type 0, and returns the tapped
 * coupon's number and amount to the caller with result code 1003. getCouponList sends a GET with
 * the stored userNum and token. On success, matching entries go into myCouponList and the list
 * view is bound to it. On failure the "ret" code is mapped to a dialog or toast. The back image
 * returns empty strings under the same result code.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.UserCouponAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.UserCouponModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChooseCouponActivity extends AppCompatActivity implements View.OnClickListener {
    private ListView lv_choosecoupon;
    private UserCouponAdapter mCouponAdapter;
    /**
     * Holds only the type 0 entries, in server order; list positions index into it.
     */
    private List<UserCouponModel.DataBean> myCouponList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_coupon);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        lv_choosecoupon = (ListView) findViewById(R.id.lv_choosecoupon);
        getCouponList();
    }

    //获取优惠券列表
    private void getCouponList() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                final UserCouponModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, UserCouponModel.class);
                // An empty data list leaves the view without an adapter, so nothing is shown.
                if (model.getData().size() != 0) {
                    for (int i = 0; i < model.getData().size(); i++) {
                        // Only general (type 0) coupons apply to these payments. When no entry has
                        // type 0, nothing is shown.
                        if (model.getData().get(i).getType() == 0) {
                            myCouponList.add(model.getData().get(i));
                            // Every matching entry rebuilds the adapter over the list so far, so
                            // after the loop every type 0 coupon is shown.
                            mCouponAdapter = new UserCouponAdapter(ChooseCouponActivity.this, myCouponList);
                            lv_choosecoupon.setAdapter(mCouponAdapter);
                            lv_choosecoupon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(ChooseCouponActivity.this, SubmitAppointActivity.class);
                                    // Reads from the filtered list, not model.getData(). E.g. for
                                    // types [1, 0, 0], tapping the first row returns data entry 1.
                                    intent.putExtra("couponNum", myCouponList.get(position).getCouponNum());
                                    intent.putExtra("money", myCouponList.get(position).getMoney());
                                    setResult(1003, intent);
                                    finish();
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onFail(String json) {
                // Same mapping as the vehicle query: 100 to 102 mean an expired login, 500 a
                // system error, others show msg and code, and a null body is a network error.
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(ChooseCouponActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(ChooseCouponActivity.this, "查询优惠券失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(ChooseCouponActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(ChooseCouponActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYUSERCOUPONS, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                Intent intent = new Intent(this, SubmitAppointActivity.class);
                //返回时候，置为""
                intent.putExtra("couponNum", "");
                intent.putExtra("money", "");
                setResult(1003, intent);
                finish();
                break;
        }
    }
}
