package com.galridor.listener;

import android.content.Context;
import android.os.Handler;

/**
 * Shared instance that posts an empty message with what 0 to a handler.
 */
public class PushThread {
	private Handler mHandler;
	public PushCallback mCallback;
	public static Context mContext;
	public static PushThread mPushThread=null;
	public long time=0;
	
	/**
	 * Every call replaces the static mContext, but the single instance is created only on the
	 * first call.
	 */
	public static PushThread getInstance(Context context){
		mContext =context;
		if (mPushThread == null) {
			mPushThread=new PushThread();
		}
	   return 	mPushThread;
	}
	
	/**
	 * The handler must be set before the thread starts, because run() reads mHandler.
	 */
	public void startPush(Handler handler){
		mHandler=handler;
		thread.start();
	}
	
	Thread thread=new Thread(new Runnable() {
		@Override
		public void run() {
			// The message is sent only when more than 5000 ms have passed since time; with time
			// left at 0 this holds on every pass. The pass repeats every 5000 ms on the handler.
			if (System.currentTimeMillis()-time>5000) {
				mHandler.sendEmptyMessage(0);
			}
			mHandler.postDelayed(this, 5000);
		}
	});
}
