/*
 * Wallet screen showing balance and coupon count read through Tools under the money and couponNum
 * keys that MyCentetActivity saves after its wallet request, with links to coupons, the bill list
 * and recharge. No request is made here, so the figures are as fresh as the last wallet fetch.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Tools;

public class MyWalletActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_money;

    private TextView tv_couponnum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        ActivityTaskManager.getInstance().putActivity(this);

        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.tv_billlist).setOnClickListener(this);
        findViewById(R.id.ll_coupon).setOnClickListener(this);
        findViewById(R.id.ll_recharge).setOnClickListener(this);
        //余额
        tv_money = (TextView) findViewById(R.id.mywallet_tv_money);
        // Stored integer divided by 100.0 for display, e.g. 305 shows as "3.05".
        tv_money.setText(Tools.getInt(MyWalletActivity.this, "money")/100.0 + "");
        //优惠劵
        tv_couponnum = (TextView) findViewById(R.id.mywallet_tv_couponnum);
        tv_couponnum.setText(Tools.getInt(MyWalletActivity.this, "couponNum") + "");
    }

    /**
     * go_back_img only finishes; each other row starts its screen without asking for a result, so
     * returning here does not refresh the figures shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.ll_coupon:
                Intent couponIntent = new Intent();
                couponIntent.setClass(MyWalletActivity.this, CouponActivity.class);
                startActivity(couponIntent);
                break;
            case R.id.tv_billlist: //账单记录
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, BalanceStatementActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_recharge:
                Intent rechargeIntent = new Intent();
                rechargeIntent.setClass(MyWalletActivity.this, RechargePayActivity.class);
                startActivity(rechargeIntent);
                break;
            default:
                break;
        }
    }
}
