/*
 * Splash screen that fades its layout in from 30% to full opacity over two seconds and then routes
 * the user on. When the animation ends, a stored phone number sends the user to the main screen
 * with autoLogin set to 1. Otherwise a flag in the "first_pref" preferences picks between the
 * guide and the main screen through a Handler message. The splash calls finish() on itself after
 * either branch.
 */
package com.galridor.tcds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.galridor.utils.Tools;

public class WelcomeActivity extends BaseActivity {
    boolean isFirstIn = false;
    private static final int GO_HOME = 1000;
    private static final int GO_GUIDE = 1001;
    private static final String SHAREDPREFERENCES_NAME = "first_pref";
    View view;

    /**
     * Maps message what values to goHome or goGuide. The message is posted from the main thread,
     * so it is handled after redirectTo has returned and called finish().
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case GO_HOME:
                    goHome();
                    break;
                case GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        };
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = View.inflate(this, R.layout.activity_wellcome, null);
        setContentView(view);
        initView();
        initData();
    }

    private void initData() {
        start_anima = new AlphaAnimation(0.3f, 1.0f);
        start_anima.setDuration(2000);
        view.startAnimation(start_anima);
        start_anima.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            // Routing happens only here, so it waits out the full 2000 ms fade.
            public void onAnimationEnd(Animation animation) {
                redirectTo();
            }
        });
    }

    protected void goHome() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    protected void goGuide() {
        Intent intent = new Intent(this, GuideActivity.class);
        startActivity(intent);
    }

    private AlphaAnimation start_anima;

    @SuppressLint("NewApi")
    private void initView() {
        ImageView iv = (ImageView) findViewById(R.id.welcome_iv);
        iv.setBackground(getResources().getDrawable(R.drawable.welecome_bg));
    }

    private void init() {
        SharedPreferences preferences = getSharedPreferences(
                SHAREDPREFERENCES_NAME, MODE_PRIVATE); // 读取SharedPreferences中需要的数据
        // A missing key counts as a first run, so a fresh install goes to the guide.
        isFirstIn = preferences.getBoolean("isFirstIn", true);
        Message msg = new Message(); // 如果是第一次运行则跳转到引导界面，否则跳转到主界面
        if (!isFirstIn) {
            msg.what = GO_HOME;
        }
        else
            msg.what = GO_GUIDE;

        mHandler.sendMessage(msg);
    }

    private void redirectTo(){
        String phone = Tools.getString(this, "phone");
        if (!TextUtils.isEmpty(phone)){
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("autoLogin",1);
            startActivity(intent);
        }else {
            init();
        }
        finish();
    }

}
