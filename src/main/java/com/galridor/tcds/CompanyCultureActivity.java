/*
 * Static screen that registers itself with ActivityTaskManager and shows the
 * activity_company_culture layout.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galridor.utils.ActivityTaskManager;

/**
 * 企业文化
 */
public class CompanyCultureActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_culture);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only btn_back has this listener, so any click closes the screen.
        finish();
    }
}
