/*
 * Mirrors WDCWSZActivity with seven tappable time fields instead of two. Tapping any field
 * inflates an activity_wdcw view and wraps it in a TimeCWWindow shown with Gravity.BOTTOM. The
 * window's callback then writes the picked time string into the field that was tapped. The sz_txt
 * link swaps back to WDCWSZActivity, and both back controls finish the screen. The seven fields
 * are looked up once in onCreate and kept as fields so the anonymous callbacks can still reach
 * them after onCreate returns.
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

public class WDCWYZActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds one field per tappable time view. Each id must exist in activity_wdcwyz, because a
	 * missing one leaves its field null and the setOnClickListener call below then throws.
	 */
	private TextView textView3, textView33,textView333,textView3333,textView33333,textView333333,textView3333333;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wdcwyz);
		// Registers the activity with the shared ActivityTaskManager singleton, as WDCWSZActivity
		// does.
		ActivityTaskManager.getInstance().putActivity(this);

		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.sz_txt).setOnClickListener(this);
		findViewById(R.id.tjcl_btn).setOnClickListener(this);
		

		textView3 =  (TextView)findViewById(R.id.textView3);
		textView33 =  (TextView)findViewById(R.id.textView33);
		textView333 =  (TextView)findViewById(R.id.textView333);
		textView3333 =  (TextView)findViewById(R.id.textView3333);
		textView33333 =  (TextView)findViewById(R.id.textView33333);
		textView333333 =  (TextView)findViewById(R.id.textView333333);
		textView3333333 =  (TextView)findViewById(R.id.textView3333333);
		
		// All seven views share this activity as their listener, so onClick tells them apart only
		// by view id. Adding a field means adding a listener line here and a case below.
		textView3.setOnClickListener(this);
		textView33.setOnClickListener(this);
		textView333.setOnClickListener(this);
		textView3333.setOnClickListener(this);
		textView33333.setOnClickListener(this);
		textView333333.setOnClickListener(this);
		textView3333333.setOnClickListener(this);
		
		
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
		// Starts WDCWSZActivity and finishes this one, so moving between the two screens leaves
		// only one of them on the back stack.
		case R.id.sz_txt:
	
			Intent intent = new Intent();
			intent.setClass(WDCWYZActivity.this, WDCWSZActivity.class);
			startActivity(intent);
			this.finish();
			break;
		// Each case builds its own inflater, view and window. The local names are numbered because
		// all cases share one switch scope, where declaring the same name twice would not compile.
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
			
		// From here on each case repeats the same steps. Only the target field in the callback
		// changes, from textView333 through textView3333333.
		case R.id.textView333:
			LayoutInflater inflater2 = LayoutInflater.from(this);
			View windowView2 = inflater2.inflate(R.layout.activity_wdcw, null);
			TimeCWWindow timewindow2 = new TimeCWWindow(this, windowView2, 1,
					new TimeCWWindow.OnPublicCommentClickListener() {

						@Override
						public void onClick(String time) {
							textView333.setText(time);
						}
					});
			timewindow2.showAtLocation(windowView2, Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.textView3333:
			LayoutInflater inflater3 = LayoutInflater.from(this);
			View windowView3 = inflater3.inflate(R.layout.activity_wdcw, null);
			TimeCWWindow timewindow3 = new TimeCWWindow(this, windowView3, 1,
					new TimeCWWindow.OnPublicCommentClickListener() {

						@Override
						public void onClick(String time) {
							textView3333.setText(time);
						}
					});
			timewindow3.showAtLocation(windowView3, Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.textView33333:
			LayoutInflater inflater4 = LayoutInflater.from(this);
			View windowView4 = inflater4.inflate(R.layout.activity_wdcw, null);
			TimeCWWindow timewindow4 = new TimeCWWindow(this, windowView4, 1,
					new TimeCWWindow.OnPublicCommentClickListener() {

						@Override
						public void onClick(String time) {
							textView33333.setText(time);
						}
					});
			timewindow4.showAtLocation(windowView4, Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.textView333333:
			LayoutInflater inflater5 = LayoutInflater.from(this);
			View windowView5 = inflater5.inflate(R.layout.activity_wdcw, null);
			TimeCWWindow timewindow5= new TimeCWWindow(this, windowView5, 1,
					new TimeCWWindow.OnPublicCommentClickListener() {

						@Override
						public void onClick(String time) {
							textView333333.setText(time);
						}
					});
			timewindow5.showAtLocation(windowView5, Gravity.BOTTOM, 0, 0);
			break;
			
		case R.id.textView3333333:
			LayoutInflater inflater6 = LayoutInflater.from(this);
			View windowView6 = inflater6.inflate(R.layout.activity_wdcw, null);
			TimeCWWindow timewindow6 = new TimeCWWindow(this, windowView6, 1,
					new TimeCWWindow.OnPublicCommentClickListener() {

						@Override
						public void onClick(String time) {
							textView3333333.setText(time);
						}
					});
			timewindow6.showAtLocation(windowView6, Gravity.BOTTOM, 0, 0);
			break;
			
			
		default:
			break;
		}
	}

}
