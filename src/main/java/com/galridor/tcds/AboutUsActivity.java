/*
 * Acts as a menu screen: it adds itself to the ActivityTaskManager singleton, points the back
 * arrow and five row layouts at one click handler, and each row tap starts its own company info,
 * news, culture, products or online service activity, while the back arrow finishes this one.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galridor.utils.ActivityTaskManager;

/**
 * 关于我们的主界面
 */
public class AboutUsActivity extends AppCompatActivity implements View.OnClickListener{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        // Adds this activity to the ActivityTaskManager singleton through putActivity, as the
        // other screens in this package do in onCreate.
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.gsxx_layout).setOnClickListener(this);
        findViewById(R.id.gsdt_layout).setOnClickListener(this);
        findViewById(R.id.gswh_layout).setOnClickListener(this);
        findViewById(R.id.gscp_layout).setOnClickListener(this);
        findViewById(R.id.servece_layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and any id not listed falls through the switch with
        // no effect.
        switch (v.getId()){
            case R.id.go_back_img: // 返回上一级
                finish();
                break;
            case R.id.gsxx_layout: // 公司信息布局
                // mIntent is declared in this case but reused by the later cases, because a switch
                // body is one scope; each case still assigns a new Intent before starting it.
                Intent mIntent = new Intent();
                mIntent.setClass(AboutUsActivity.this, CompanyInfoActivity.class);
                startActivity(mIntent);
                break;
            case R.id.gsdt_layout: // 公司动态布局
                mIntent = new Intent();
                mIntent.setClass(AboutUsActivity.this, CompanyNewsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.gswh_layout: // 公司文化布局
                mIntent = new Intent();
                mIntent.setClass(AboutUsActivity.this, CompanyCultureActivity.class);
                startActivity(mIntent);
                break;
            case R.id.gscp_layout: // 公司产品布局
                mIntent = new Intent();
                mIntent.setClass(AboutUsActivity.this, CompanyProductsActivity.class);
                startActivity(mIntent);
                break;
            case R.id.servece_layout: // 在线客服布局
                mIntent = new Intent();
                mIntent.setClass(AboutUsActivity.this, ServerNoticeActivity.class);
                startActivity(mIntent);
                break;
        }
    }
}
