/*
 * Shows the coupons of type 2 taken from a coupon reply stored earlier under the key "couponjson",
 * in a pull-to-refresh list. onCreateView inflates the layout, initView binds the XListView and
 * registers this fragment as its listener, and getCouponList reads the stored text, checks its
 * "ret" code and either fills the list or shows a toast. Refresh and load-more both re-run that
 * same read. After each successful read, isShowLoad decides whether pull-up loading is offered and
 * ends the list's refresh and load animations.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galridor.adapter.UserCouponAdapter;
import com.galridor.model.UserCouponModel;
import com.galridor.ui.XListView;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class CouponElecFragment extends Fragment implements XListView.IXListViewListener {

    private XListView mListView;
    private View mView;
    private UserCouponAdapter mCouponAdapter;
    private int page = 1;
    private int pageSize = 10;
    private List<UserCouponModel.DataBean> myCouponList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching, so the fragment manager adds it. initView must
        // run before getCouponList because getCouponList writes to mListView.
        mView = inflater.inflate(R.layout.fragment_coupon_elec, container, false);
        initView();
        getCouponList();
        return mView;
    }

    private void getCouponList() {
        try {
            // The stored text is parsed twice: here only to read "ret", then again by JsonUtils. A
            // missing "ret" or unparseable text throws JSONException, which is only logged at the
            // catch below. Any "ret" value not listed falls through with no message.
            JSONObject json = new JSONObject(Tools.getString(getActivity(), "couponjson"));
            switch (json.getInt("ret")) {
                case 0:
                    UserCouponModel couponModel = JsonUtils.shareJsonUtils().
                            parseJson2Obj(Tools.getString(getActivity(), "couponjson"), UserCouponModel.class);

                    // Refresh and load-more re-read the same stored reply, so each read rebuilds
                    // the list from this tab's type only.
                    myCouponList.clear();
                    // Only entries of type 2 are kept; for example, a reply of 12 entries with 4
                    // of type 2 shows 4 rows.
                    for (int i = 0; i < couponModel.getData().size(); i++) {
                        if (couponModel.getData().get(i).getType() == 2) {
                            myCouponList.add(couponModel.getData().get(i));
                        }
                    }
                    mCouponAdapter = new UserCouponAdapter(getActivity(), myCouponList);
                    mListView.setAdapter(mCouponAdapter);
                    // The count passed is the whole reply, not the filtered list: with the
                    // 12-entry example, 12 ≥ 10 turns pull-up on while 4 rows show.
                    isShowLoad(couponModel.getData().size());
                    break;
                case 1:
                    Tools.shortToast(getActivity(), "查询优惠券失败，用户不存在");
                    break;
                case 100:
                    Tools.shortToast(getActivity(), "查询优惠券失败，Token 不存在或无效，需要重登录");
                    break;
                case 101:
                    Tools.shortToast(getActivity(), "查询优惠券失败，Token 与用户不匹配");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mListView = (XListView) mView.findViewById(R.id.fragment_couponelec);
        mListView.setXListViewListener(this);
        // Pull-up stays off until the first successful read decides through isShowLoad.
        mListView.setPullLoadEnable(false);    //是否可以上拉加载
    }

    //判断是否需要加载
    private void isShowLoad(final int size) {
        // With pageSize 10, a size of 7 turns pull-up off and a size of 10 or more turns it on.
        if (size < pageSize) {
            mListView.setPullLoadEnable(false);    //是否可以上拉加载
        } else {
            mListView.setPullLoadEnable(true);
        }
        // Both indicators are stopped whichever gesture started the read.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // getCouponList does not read page, so a refresh rebuilds the same list from the stored
        // reply.
        page = 1;
        getCouponList();
    }

    @Override
    public void onLoadMore() {
        // The page number grows, but the read that follows returns the same stored entries, and
        // the list is cleared before refilling.
        page++;
        getCouponList();
    }
}
