/*
 * Activity that only sets R.layout.activity_stop_car as its content; it registers no listeners and
 * loads no data.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 *   选择停车位界面
 */
public class StopCarActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stop_car);
    }
}
