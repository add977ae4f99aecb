/*
 * Displays one order's details, choosing the model to read from the "title" extra. The booking
 * title reads a MyOrderModel.MyOrderData from the "data" extra, and the whole-rent title reads a
 * WholeOrderModel.WholeOrderList from the same extra. initView runs first so the text views exist
 * before either fill method writes to them. Any other title leaves the views unfilled.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galridor.model.MyOrderModel;
import com.galridor.model.WholeOrderModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Tools;

/**
 * 订单详情
 * 
 * */
public class OrderDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private WholeOrderModel.WholeOrderList mOrderList;
	private MyOrderModel.MyOrderData myOrderData;
	private String mTitle = "";
	private TextView textView1, textView2, textView3, textView4, textView5,
			textView6;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		ActivityTaskManager.getInstance().putActivity(this);
		initView();
		mTitle = getIntent().getStringExtra("title");
		// The title extra must be present, since calling equals on a null title throws.
		if (mTitle.equals("我的预约订单")) {
			myOrderData = (MyOrderModel.MyOrderData) getIntent()
					.getSerializableExtra("data");
			MyBookingSetView();
		} else if (mTitle.equals("我的整租订单")) {
			mOrderList = (WholeOrderModel.WholeOrderList) getIntent().getSerializableExtra("data");
			MyWholeSetView();

		}
	}

	private void initView() {
		textView1 = (TextView) findViewById(R.id.tv_order1);
		textView2 = (TextView) findViewById(R.id.tv_order2);
		textView3 = (TextView) findViewById(R.id.tv_order3);
		textView4 = (TextView) findViewById(R.id.tv_order4);
		textView5 = (TextView) findViewById(R.id.tv_order5);
		textView6 = (TextView) findViewById(R.id.tv_order6);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
	}

	// 我的预约订单
	private void MyBookingSetView() {
		textView1.setText("订单号码：" + myOrderData.getOrderId());
		// The appointment time arrives as a string and is parsed with Long.valueOf before
		// formatting, so it must be a decimal number string.
		textView2.setText("订单时间："
				+ Tools.Date2String(Long.valueOf(myOrderData.getAppointTime()),
						"yyyy-MM-dd HH:mm:ss"));
		// textView3 is looked up in initView, but neither fill method writes to it.
		textView4.setText("支付金额：" + myOrderData.getAppointMoney());
		textView5.setText("预约车辆：" + myOrderData.getAppointCarPlate());
		textView6.setText("预约场地：" + myOrderData.getParkAddress());
	}

	private void MyWholeSetView() {
		textView1.setText("订单号码：" + mOrderList.getOrderId());
		textView2.setText("订单时间：" + Tools.Date2String(mOrderList.getOrderTime(), "yyyy-MM-dd HH:mm:ss"));
		textView4.setText("支付金额：" + mOrderList.getRentMoney());
		// The phone number passes through Tools.strToPhone before display.
		textView5.setText("整租用户："
				+ Tools.strToPhone(mOrderList.getPhone()));
		textView6.setText("整租场地：" + mOrderList.getParkAddress());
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
		}

	}

}
