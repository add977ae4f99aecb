/*
 * Shows the user's profile and wallet summary and links to the related screens. onCreate asks for
 * external-storage permission on API 23 and above, fills the views in init from locally stored
 * values and a cached avatar file, then starts getUserInfo and getUserWalletInfo, whose responses
 * may arrive in either order. getUserInfo saves the profile and starts Task to download the
 * avatar; Task stores it in the shared bitmap field and signals handler, which shows it and writes
 * it to the file init reads next time. getUserWalletInfo refreshes balance and coupon count and
 * saves them under the keys MyWalletActivity also reads.
 */
package com.galridor.tcds;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.UserInfoModel;
import com.galridor.model.UserWalletModel;
import com.galridor.ui.CircleImageView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;
import com.galridor.utils.UserSaveUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCentetActivity extends Activity implements View.OnClickListener{

	private TextView tv_money;

	private TextView tv_coupon;

	private TextView tv_nickmane;

	private TextView tv_usersign;

	private CircleImageView image_head;

	/**
	 * Written by Task on a background thread and read by handler on the main thread once the 0x123
	 * message arrives.
	 */
	Bitmap bitmap = null;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on that
	 * thread and may update views.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 0x123){
				image_head.setImageBitmap(bitmap);
				// Saves to the same path init loads from, so the next visit shows this avatar
				// before the network answers.
				Tools.SaveImage(bitmap, Environment.getExternalStorageDirectory().getPath()+"/ytParking","HeadImage.png");
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_center);
		ActivityTaskManager.getInstance().putActivity(this);
		// Runtime permissions exist only from API 23; on older versions storage access is granted
		// at install time, so no request is made.
		if (Build.VERSION.SDK_INT >= 23) {
			//申请WRITE_EXTERNAL_STORAGE权限
			int checkPermissionWriteSD = ContextCompat.checkSelfPermission(MyCentetActivity.this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int checkPermissionReadSD = ContextCompat.checkSelfPermission(MyCentetActivity.this,
					Manifest.permission.READ_EXTERNAL_STORAGE);
			// If either permission is missing, both are requested, each under request code 2,
			// which onRequestPermissionsResult handles.
			if (checkPermissionWriteSD != PackageManager.PERMISSION_GRANTED || checkPermissionReadSD != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(MyCentetActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
				ActivityCompat.requestPermissions(MyCentetActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
			}
		}
		init();
		getUserInfo();
		getUserWalletInfo();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2:
				// Only the first result is checked; an empty grantResults array, which an
				// interrupted request can give, also leads to the toast.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				}else{
					Tools.shortToast(MyCentetActivity.this,"请允许权限");
				}
				break;
			default:
				break;
		}
	}

	private void init() {
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.tv_setting).setOnClickListener(this);
		findViewById(R.id.ll_personal).setOnClickListener(this);
		findViewById(R.id.ll_mywallet).setOnClickListener(this);
		findViewById(R.id.rl_mymoney).setOnClickListener(this);
		findViewById(R.id.rl_coupon).setOnClickListener(this);
		findViewById(R.id.ll_mycar).setOnClickListener(this);
		findViewById(R.id.ll_myappoint).setOnClickListener(this);
		findViewById(R.id.ll_stopcardata).setOnClickListener(this);
		findViewById(R.id.ll_elecdata).setOnClickListener(this);
		findViewById(R.id.ll_rentdata).setOnClickListener(this);
		findViewById(R.id.ll_share).setOnClickListener(this);
		image_head = (CircleImageView) findViewById(R.id.image_head);
		tv_nickmane = (TextView) findViewById(R.id.tv_nickmane);
		tv_nickmane.setText(Tools.getString(MyCentetActivity.this, "nickName"));
		tv_usersign = (TextView) findViewById(R.id.tv_usersign);
		tv_usersign.setText(Tools.getString(MyCentetActivity.this, "userSign"));
		tv_money = (TextView) findViewById(R.id.tv_money);
		// Stored integer divided by 100.0 for display, e.g. 1250 shows as "12.5" and 0 as "0.0".
		tv_money.setText(Tools.getInt(MyCentetActivity.this, "money")/100.0 + "");
		tv_coupon = (TextView) findViewById(R.id.mycenter_tv_coupon);
		tv_coupon.setText(Tools.getInt(MyCentetActivity.this, "couponNum") + "");
		// Shows the avatar cached by handler on an earlier visit; the downloaded copy replaces it
		// when Task finishes.
		image_head.setImageBitmap(Tools.getLoacalBitmap(Environment.getExternalStorageDirectory().getPath()+"/ytParking/HeadImage.png"));
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		params.put("token", Tools.getString(MyCentetActivity.this, "token"));
		params.put("userNum", Tools.getString(MyCentetActivity.this,"userNum"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				// Stores the profile through UserSaveUtil with the application context, then
				// downloads the picture at getPic() off the main thread.
				UserInfoModel userInfoModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, UserInfoModel.class);
				UserSaveUtil.saveMyInfo(MyCentetActivity.this.getApplicationContext(), userInfoModel.getData());
				new Task().execute(userInfoModel.getData().getPic());
			}

			@Override
			public void onFail(String json) {
				// A null body means a network error; ret 100 to 102 bring up the expired-login
				// dialog, 500 a system-error toast, and any other code the server's msg followed
				// by the code.
				if(json != null){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						int ret = jsonObject.getInt("ret");
						switch (ret) {
							case 100:
							case 101:
							case 102:
								Tools.showDialog(MyCentetActivity.this, "登录信息已过期，请重新登录");

								break;
							case 500:
								Tools.shortToast(MyCentetActivity.this, "失败，系统错误");
								break;
							default:
								Tools.shortToast(MyCentetActivity.this, "失败:" + jsonObject.getString("msg") + jsonObject.getInt("ret"));
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Tools.shortToast(MyCentetActivity.this,"网络异常");
				}
			}
		}, Constance.QUERYUSERINFO,params);

	}

	private void getUserWalletInfo() {
		RequestParams params = new RequestParams();
		params.put("token", Tools.getString(MyCentetActivity.this, "token"));
		params.put("userNum", Tools.getString(MyCentetActivity.this,"userNum"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				UserWalletModel userWalletModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, UserWalletModel.class);
				// Coupon count is the size of the returned coupon list; balance is scaled by 100.0
				// as in init.
				tv_coupon.setText(userWalletModel.getData().getUserCoupons().size()+"");
				tv_money.setText(userWalletModel.getData().getBalance()/100.0+"");
				// Saved under couponNum and money so that init and MyWalletActivity can show these
				// figures without a request of their own.
				Tools.saveInt(MyCentetActivity.this,"couponNum", userWalletModel.getData().getUserCoupons().size());
				Tools.saveInt(MyCentetActivity.this,"money", userWalletModel.getData().getBalance());
			}

			@Override
			public void onFail(String json) {
				// Same ret handling as in getUserInfo.
				if(json != null){
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(json);
						int ret = jsonObject.getInt("ret");
						switch (ret) {
							case 100:
							case 101:
							case 102:
								Tools.showDialog(MyCentetActivity.this, "登录信息已过期，请重新登录");

								break;
							case 500:
								Tools.shortToast(MyCentetActivity.this, "失败，系统错误");
								break;
							default:
								Tools.shortToast(MyCentetActivity.this, "失败:" + jsonObject.getString("msg") + jsonObject.getInt("ret"));
								break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Tools.shortToast(MyCentetActivity.this,"网络异常");
				}
			}
		}, Constance.QUERYUSERWALLET,params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_img://返回
			finish();
			break;
		case R.id.tv_setting:
			Intent settingIntent = new Intent();
			settingIntent.setClass(MyCentetActivity.this, SettingActivity.class);
			startActivity(settingIntent);
			break;
		case R.id.ll_personal://个人信息
			Intent intent = new Intent();
			intent.setClass(MyCentetActivity.this, PersonalActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mywallet:
			Intent walletIntent = new Intent();
			walletIntent.setClass(MyCentetActivity.this, MyWalletActivity.class);
			startActivity(walletIntent);
			break;
		// The balance row opens the same wallet screen as ll_mywallet.
		case R.id.rl_mymoney:
			Intent moneyIntent = new Intent();
			moneyIntent.setClass(MyCentetActivity.this, MyWalletActivity.class);
			startActivity(moneyIntent);
			break;
		case R.id.rl_coupon:
			Intent couponIntent = new Intent();
			couponIntent.setClass(MyCentetActivity.this, CouponActivity.class);
			startActivity(couponIntent);
			break;
		case R.id.ll_mycar:
			Intent carIntent = new Intent();
			carIntent.setClass(MyCentetActivity.this, MyCarActivity.class);
			startActivity(carIntent);
			break;
		case R.id.ll_myappoint:
			Intent appointIntent = new Intent();
			appointIntent.setClass(MyCentetActivity.this, MyAppointActivity.class);
			startActivity(appointIntent);
			break;
		case R.id.ll_stopcardata://停车数据
			 // Reuses the intent variable declared in the ll_personal case; a local declared in
			 // one case is in scope for the rest of the switch block, and it is assigned here
			 // before use.
			 intent = new Intent();
			intent.setClass(MyCentetActivity.this, StopCarDataActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_elecdata:
			Intent elecIntent = new Intent();
			elecIntent.setClass(MyCentetActivity.this, StopChargeActivity.class);
			startActivity(elecIntent);
			break;
		case R.id.ll_rentdata:
			Intent rentIntent = new Intent();
			rentIntent.setClass(MyCentetActivity.this, RentStallActivity.class);
			startActivity(rentIntent);
			break;
		case R.id.ll_share:
			Intent shareIntent = new Intent();
			shareIntent.setClass(MyCentetActivity.this, ShareActivity.class);
			startActivity(shareIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Downloads the avatar from the URL passed to execute; the image travels through the bitmap
	 * field because the AsyncTask result type is Void.
	 */
	class Task extends AsyncTask<String, Integer, Void> {

		@Override
		protected Void doInBackground(String... params) {
			bitmap = Tools.GetImageInputStream(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(Void result){
			super.onPostExecute(result);
			// onPostExecute already runs on the main thread; the message hands display and file
			// saving to handler.
			Message message = new Message();
            message.what = 0x123;
            handler.sendMessage(message);

		}

	}


}
