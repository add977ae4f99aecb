/*
 * Shows coupons of type 0 in a pull-to-refresh list built from the reply that CouponActivity
 * stored under "couponjson", without sending a request of its own. The list is rebuilt when the
 * view is created, on refresh and on load-more. After each rebuild, isShowLoad turns load-more on
 * or off and ends the list's refresh and load animations. The fragment relies on that reply having
 * been stored before it is attached.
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

/**
 * 通用劵
 */
public class CouponCommonFragment extends Fragment implements XListView.IXListViewListener{
    private View mView;
    private XListView mListView;
    private UserCouponAdapter mCouponAdapter;
    private int page = 1;//当前页    重置为1
    /**
     * Sets the load-more threshold: a reply with fewer entries than this turns load-more off.
     */
    private int pageSize = 10;//请求的记录数

    /**
     * Reused across reads and cleared at the start of each successful parse, so entries are not
     * added twice.
     */
    private List<UserCouponModel.DataBean> myCouponList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run after inflation because it looks up the list inside mView, and before
        // getCouponList, which sets the list's adapter.
        mView =   inflater.inflate(R.layout.fragment_coupon_common,null);

        initView();

        getCouponList();
        return mView;
    }

    /**
     * Reads the response CouponActivity stored under "couponjson".
     */
    private void getCouponList(){
        try {
            JSONObject jsonObject = new JSONObject( Tools.getString(getActivity(), "couponjson"));
            // Codes other than 0, 1, 100 and 101 match no case and leave the list as it was; on
            // the first read that means no adapter. Text that is not JSON is only logged.
            switch (jsonObject.getInt("ret")){
                case 0:
                    UserCouponModel mCouponModel = JsonUtils.shareJsonUtils().parseJson2Obj(Tools.getString(getActivity(), "couponjson"),UserCouponModel.class);
                    // Refresh and load-more re-read the same stored reply, so each read rebuilds
                    // the list from this tab's type only.
                    myCouponList.clear();
                    for (int i = 0; i < mCouponModel.getData().size(); i++) {
                        if (mCouponModel.getData().get(i).getType() == 0) {
                            myCouponList.add(mCouponModel.getData().get(i));
                        }
                    }
                    mCouponAdapter = new UserCouponAdapter(getActivity(), myCouponList);
                    mListView.setAdapter(mCouponAdapter);
                    //根据数据大小动态配置上拉加载
                    isShowLoad(mCouponModel.getData().size());
                    break;
                case 1:
                    Tools.shortToast(getActivity(),"查询优惠券失败，用户不存在");
                    break;
                case 100:
                    Tools.shortToast(getActivity(),"查询优惠券失败，Token 不存在或无效，需要重登录");
                    break;
                case 101:
                    Tools.shortToast(getActivity(),"查询优惠券失败，Token 与用户不匹配");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initView(){
        mListView = (XListView) mView.findViewById(R.id.fragment_couponcommon);
        mListView.setXListViewListener(this);
        // Load-more stays off until a successful read decides it from the reply size.
        mListView.setPullLoadEnable(false);
    }

    //根据数据量大小是否显示load
    private void isShowLoad(int dataSize){
        if(dataSize < pageSize){
            //根据接口返回数据量大小动态设定是否显示加载更多
            mListView.setPullLoadEnable(false);
        }else {
            mListView.setPullLoadEnable(true);
        }
        // Both stop calls run after every successful read, ending whichever gesture triggered it.
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        page = 1;
        getCouponList();
    }

    @Override
    public void onLoadMore() {
        page++;
        getCouponList();
    }
}
