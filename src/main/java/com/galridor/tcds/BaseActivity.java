package com.galridor.tcds;

import android.support.v4.app.FragmentActivity;

/**
 * 旧版界面的基类
 */
public class BaseActivity extends FragmentActivity {
}
