/*
 * Offers a fixed list of banks as clickable rows and returns the chosen one to the caller.
 * onCreate wires the back controls and eleven bank rows to onClick, which maps each row id to a
 * bank name and passes it to setBankValue. setBankValue puts the name into the data Uri of a
 * result Intent, sets RESULT_OK and finishes. The caller must therefore have started this screen
 * with startActivityForResult to receive the name. Going back finishes without setting any result.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.galridor.utils.ActivityTaskManager;

/**
 * 选择银行界面
 * 
 */
public class XZYHActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xzyh);
		ActivityTaskManager.getInstance().putActivity(this);

		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.gsxx_layout).setOnClickListener(this);
		findViewById(R.id.gsdt_layout).setOnClickListener(this);
		findViewById(R.id.gswh_layout).setOnClickListener(this);
		findViewById(R.id.gscp_layout).setOnClickListener(this);
		findViewById(R.id.gscp_layout1).setOnClickListener(this);
		findViewById(R.id.gscp_layout11).setOnClickListener(this);
		findViewById(R.id.gscp_layout111).setOnClickListener(this);
		findViewById(R.id.gscp_layout1111).setOnClickListener(this);
		findViewById(R.id.gscp_layout11111).setOnClickListener(this);
		findViewById(R.id.gscp_layout111111).setOnClickListener(this);
		findViewById(R.id.gscp_layout1111111).setOnClickListener(this);
		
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
		// Row ids do not follow a readable scheme, so this switch is the only link between a row
		// and the bank name it returns.
		case R.id.gsxx_layout:
			setBankValue("中国工商银行");
			break;
		case R.id.gsdt_layout:
			setBankValue("中国农业银行");
			break;
		case R.id.gswh_layout:
			setBankValue("中国建设银行");
			break;
		case R.id.gscp_layout:
			setBankValue("中国银行");
			break;
		case R.id.gscp_layout1:
			setBankValue("招商银行");
			break;
		case R.id.gscp_layout11:
			setBankValue("交通银行");
			break;
		case R.id.gscp_layout111:
			setBankValue("中国光大银行");
			break;
		case R.id.gscp_layout1111:
			setBankValue("中国平安银行");
			break;
		case R.id.gscp_layout11111:
			setBankValue("中国民生银行");
			break;
		case R.id.gscp_layout111111:
			setBankValue("中国兴业银行");
			break;
		case R.id.gscp_layout1111111:
			setBankValue("中国邮政储蓄银行");
			break;
		default:
			break;
		}
	}

	/*
	 * 把选择的银行返回YYZF界面
	 */
	private void setBankValue(String bank_name) {
		// The name travels as the Intent's data Uri instead of an extra. Uri.parse keeps the
		// original string, so YYZFActivity gets the name back with getData().toString().
		Uri bank_value = Uri.parse(bank_name); // 通过Uri传递值
		/* 实例化Intent对象 */
		Intent intent = new Intent(null, bank_value);
		/* 设置Intent对象要返回的结果码以及Intent对象 */
		XZYHActivity.this.setResult(Activity.RESULT_OK, intent);
		/* 销毁Activity */
		finish();
	}

}
