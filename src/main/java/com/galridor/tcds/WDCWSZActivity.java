/*
 * Shows a screen with two tappable time fields. Tapping either one opens a TimeCWWindow, and the
 * picked time string is written back into that same field. The yz_txt link swaps this screen for
 * WDCWYZActivity, and the back image and the back text both close it.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.TimeCWWindow;

public class WDCWSZActivity extends BaseActivity implements View.OnClickListener {
	private TextView textView3, textView33;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdcwsz);
		// Registers the activity with the shared ActivityTaskManager singleton right after the
		// layout is set.
		ActivityTaskManager.getInstance().putActivity(this);

		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.yz_txt).setOnClickListener(this);
		findViewById(R.id.tjcl_btn).setOnClickListener(this);
		

		textView3 =  (TextView)findViewById(R.id.textView3);
		textView33 =  (TextView)findViewById(R.id.textView33);
		
		textView3.setOnClickListener(this);
		textView33.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_img: {
			finish();
		}
			break;
		case R.id.go_back_txt:
			finish();
			break;
		// Starts WDCWYZActivity and finishes this one, so tapping the two links back and forth
		// swaps screens instead of stacking them.
		case R.id.yz_txt:
		
			Intent intent = new Intent();
			intent.setClass(WDCWSZActivity.this, WDCWYZActivity.class);
			startActivity(intent);
			this.finish();
			break;
		// Each tap inflates a fresh activity_wdcw view and builds a new window around it. The
		// callback captures textView3, so the chosen time only lands in that field.
		case R.id.textView3:
			LayoutInflater inflater = LayoutInflater.from(this);
			View windowView = inflater.inflate(R.layout.activity_wdcw, null);
			TimeCWWindow timewindow = new TimeCWWindow(this, windowView, 1,
					new TimeCWWindow.OnPublicCommentClickListener() {

						@Override
						public void onClick(String time) {
							textView3.setText(time);
						}
					});
			timewindow.showAtLocation(windowView, Gravity.BOTTOM, 0, 0);
			break;
			
		// Works the same as the textView3 case, but the callback writes into textView33.
		case R.id.textView33:
			LayoutInflater inflater1 = LayoutInflater.from(this);
			View windowView1 = inflater1.inflate(R.layout.activity_wdcw, null);
			TimeCWWindow timewindow1 = new TimeCWWindow(this, windowView1, 1,
					new TimeCWWindow.OnPublicCommentClickListener() {

						@Override
						public void onClick(String time) {
							textView33.setText(time);
						}
					});
			timewindow1.showAtLocation(windowView1, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

}
