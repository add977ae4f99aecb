/*
 * Shows a reservation's payment details from a serialized ZFModel passed under "model", and lets
 * the user pick a bank before confirming. Tapping the bank field starts XZYHActivity for a result
 * with REQUEST_CODE, and onActivityResult copies the text of the returned data Uri into that
 * field. The confirm button only checks that the field holds more than one non-space character,
 * then shows a success toast and finishes. This screen sends no request.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galridor.model.ZFModel;
import com.galridor.utils.ActivityTaskManager;

/**
 * 预约支付界面
 * 
 */
public class YYZFActivity extends BaseActivity implements View.OnClickListener {

	private TextView xzyy_txt;

	private final static int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yyzf);
		ActivityTaskManager.getInstance().putActivity(this);

		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.xzyy_txt).setOnClickListener(this);
		findViewById(R.id.ggzf_btn).setOnClickListener(this);

		// The launching Intent must carry a ZFModel under "model", because both the extras and the
		// model are used without a null check.
		ZFModel model = (ZFModel) getIntent().getExtras().getSerializable(
				"model");

		TextView view = (TextView) findViewById(R.id.kssj);
		view.setText(model.getStarttime());
		view = (TextView) findViewById(R.id.jssj);
		view.setText(model.getEndtime());
		view = (TextView) findViewById(R.id.gxwz);
		view.setText(model.getTcfw());
		view = (TextView) findViewById(R.id.price);
		view.setText(model.getPrice());
		view = (TextView) findViewById(R.id.sazt);
		view.setText(model.getTfzt());
		view = (TextView) findViewById(R.id.yhq_txt);
		view.setText(model.getYhq());
		view = (TextView) findViewById(R.id.gmcp_txt);
		view.setText(model.getGmyp());
		xzyy_txt = (TextView) findViewById(R.id.xzyy_txt);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.go_back_img:
			finish();
			break;
		case R.id.go_back_txt:
			finish();
			break;
		case R.id.xzyy_txt: // 跳转到XZYH界面
			Intent intent = new Intent();
			intent.setClass(YYZFActivity.this, XZYHActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.ggzf_btn:
			String xzyh = xzyy_txt.getText().toString();
			// A trimmed length of 1 or less counts as no bank. For example, "A" is rejected while
			// "AB" passes.
			if (xzyh == null || xzyh.trim().length() <= 1) {
				Toast.makeText(this, "请选择银行支付！", Toast.LENGTH_SHORT).show();
				return;
			} else {
				Toast.makeText(this, "预约停车成功！", Toast.LENGTH_SHORT).show();
				finish();
			}

		default:
			break;
		}
	}

	/**
	 * 得到XZYH的值
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 请求码的处理
		case REQUEST_CODE:
			// Leaving XZYHActivity without a choice gives a result other than RESULT_OK, so the
			// field keeps its current text.
			if (resultCode == Activity.RESULT_OK) {
				// XZYHActivity stored the bank name as the data Uri, so toString() returns the
				// name unchanged.
				Uri bank_value = data.getData();
				xzyy_txt.setText(bank_value.toString());
			}
			break;
		default:
			break;
		}
	}

}
