/*
 * Offers two buttons. btn_share sends a fixed plain-text recommendation through the system share
 * chooser, and btn_back closes the screen. The activity registers itself with the
 * ActivityTaskManager singleton when created.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galridor.utils.ActivityTaskManager;

/**
 * 分享: hands a recommendation text to the system share chooser.
 */
public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                // ACTION_SEND with type text/plain lets any app that accepts shared text offer
                // itself. The app name is read from resources, so the text follows the app's
                // label.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, "推荐你使用" + getString(R.string.app_name)
                        + "，找车位、预约、存取车和充电都能在手机上完成。");
                // createChooser shows the picker titled 分享到 every time, even if the user has set a
                // default app for sharing.
                startActivity(Intent.createChooser(intent, "分享到"));
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
