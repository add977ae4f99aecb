/*
 * Shows the stored account balance and routes to the statement, recharge and withdraw screens. The
 * balance text is read through Tools.getString with key "balance" when the screen opens, and again
 * when RechargeDetailActivity returns result code 1002. This screen requests nothing from a server
 * itself, so the shown value is only as recent as what was last stored under that key.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Tools;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

	private TextView my_money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		ActivityTaskManager.getInstance().putActivity(this);
		initView();
	}

	private void initView() {
		findViewById(R.id.account_detailed).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.btn_recharge).setOnClickListener(this);
		findViewById(R.id.btn_withdraw).setOnClickListener(this);
		my_money = (TextView) findViewById(R.id.my_money);
		my_money.setText(Tools.getString(getApplicationContext(), "balance"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used for the recharge screen. A return from WithdrawActivity
		// does not refresh the balance, because that screen is started without a result request.
		if (requestCode == 1001 && resultCode == 1002) {
			my_money.setText(Tools.getString(getApplicationContext(), "balance"));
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
		case R.id.account_detailed:
			Intent intentAccount = new Intent(getApplicationContext(),
					BalanceStatementActivity.class);
			startActivity(intentAccount);
			break;
		case R.id.btn_recharge:
			Intent intentRe = new Intent(getApplicationContext(),
					RechargeDetailActivity.class);
			startActivityForResult(intentRe, 1001);
			break;
		case R.id.btn_withdraw:
			Intent intent = new Intent(getApplicationContext(),
					WithdrawActivity.class);
			startActivity(intent);
			break;
		}
	}
}
