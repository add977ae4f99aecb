/*
 * Three image pages run through ImagePagerAdapter, and the start button appears only while the
 * last page is selected. Pressing it clears isFirstIn in the first_pref preferences, opens
 * MainActivity and closes this screen.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.galridor.adapter.ImagePagerAdapter;
import com.galridor.utils.ActivityTaskManager;

import java.util.Arrays;

/**
 * 引导页: shown on the first run; the button on the last page marks the guide as seen.
 */
public class GuideActivity extends AppCompatActivity implements View.OnClickListener {

    private View btn_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ActivityTaskManager.getInstance().putActivity(this);
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new ImagePagerAdapter(this,
                Arrays.asList(R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3)));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Position 2 is the third image, guide_3, so adding or removing pages means
                // changing this index. The listener does not fire for the first page shown, so the
                // button starts with whatever visibility the layout gives it.
                btn_start.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // WelcomeActivity reads this flag and opens MainActivity from now on.
        getSharedPreferences("first_pref", MODE_PRIVATE).edit().putBoolean("isFirstIn", false).commit();
        // commit writes the flag synchronously, so it is saved before MainActivity starts.
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
