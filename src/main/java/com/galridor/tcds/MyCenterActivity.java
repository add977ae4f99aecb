/*
 * Shows the signed-in member's profile page as a fragment. Name, phone, balance and avatar come
 * from values stored through Tools, and the coupon count and balance are fetched from the server
 * when the view is created. Taps on the page's entries open other screens, each guarded by a check
 * that a member id is stored. The avatar flow runs camera or gallery, then the system crop action,
 * then a Base64 JPEG upload, with onActivityResult routing each step by request code while
 * imageUrl and photodata carry the image between steps.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.galridor.application.YTCApplication;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.ActionSheetDialog;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.ui.AlertDialog;
import com.galridor.ui.CircleImageView;
import com.galridor.ui.CustomProgressDialog;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;
import com.galridor.utils.UserSaveUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCenterActivity extends Fragment implements View.OnClickListener{
	private TextView my_name;
	private View mView;
	private TextView mPhone;
	private TextView my_coupon;
	private TextView my_money;
	private CircleImageView mHeadImg;
	/**
	 * Shared by the initial load and the avatar upload: started in onCreateView and uploadHead,
	 * stopped in the balance and upload callbacks.
	 */
	private CustomProgressDialog progressDialog = null;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Image location shared between steps: set to the camera output file before capture or to the
	 * gallery result, then passed to the crop action.
	 */
	private Uri imageUrl;
	private String headUrl;
	/**
	 * Cropped bitmap kept after encoding so the upload's success callback can show it without
	 * fetching headUrl.
	 */
	private Bitmap photodata;
	private static final String TAG = "MyCenterActivity";
	public static final int NONE = 0;
	/**
	 * Request codes for the avatar flow; onActivityResult matches them against the codes passed by
	 * showDialog and startPhotoZoom.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 从相册选择
	public static final int PHOTORESOULT = 3;// 结果
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_yhzx, null);  
		progressDialog = CustomProgressDialog.createDialog(getActivity());
		// Only getMyMoney's callbacks stop this dialog; the coupon-count request finishes without
		// touching it.
		progressDialog.startProgressDialog(progressDialog, getActivity());
		// Both requests are asynchronous and their callbacks write to my_coupon and my_money, so
		// they rely on initView having assigned those views by the time a reply is handled.
		getCouponCount();
		getMyMoney();
		initView();
		return mView;  
	}
	public void initView(){
		mView.findViewById(R.id.my_car).setOnClickListener(this);
		mView.findViewById(R.id.stop_record).setOnClickListener(this);
		mView.findViewById(R.id.my_stall).setOnClickListener(this);
		mView.findViewById(R.id.ll_money).setOnClickListener(this);
		mView.findViewById(R.id.ll_coupon).setOnClickListener(this);
		mView.findViewById(R.id.imageView331).setOnClickListener(this);
		mView.findViewById(R.id.icon_xiugai).setOnClickListener(this);
		my_name = (TextView)mView.findViewById(R.id.my_name);
		mHeadImg = (CircleImageView)mView.findViewById(R.id.image_head);
		mPhone = (TextView)mView.findViewById(R.id.my_phone);
		my_coupon = (TextView)mView.findViewById(R.id.my_coupon);
		my_money = (TextView)mView.findViewById(R.id.my_money);
		mHeadImg.setOnClickListener(this);
		setView();
	}
	/**
	 * Fills the header purely from stored strings, so it can be called again after those values
	 * change, as onActivityResult does after profile editing.
	 */
	public void setView() {
		my_name.setText(Tools.getString(getActivity(), "nickname"));
		mPhone.setText(Tools.strToPhone(Tools.getString(getActivity(), "phone")));
		Log.d(TAG, "headImg === "+ Tools.getString(getActivity(), "headImg"));
		my_money.setText(Tools.getString(getActivity(), "balance"));
		YTCApplication.imageLoader.displayImage(Tools.getString(getActivity(), "headImg"), mHeadImg, YTCApplication.options, null);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the code onClick uses to open EditDataActivity; result 1002 means the stored
		// profile should be shown again.
		if(requestCode == 1001 && resultCode == 1002){
			setView();
		}
		// 拍照返回后裁剪
		if (requestCode == PHOTOHRAPH && resultCode == Activity.RESULT_OK) 
		{
			// Checked before the null-data return because the camera writes to the EXTRA_OUTPUT
			// file set in showDialog and may return no Intent, so the saved imageUrl is cropped
			// instead of anything in data.
			startPhotoZoom(imageUrl);
		}
		// Gallery and crop results both need the returned Intent; without it nothing further runs.
		if (data == null)
			return;
		if (requestCode == PHOTOZOOM) 
		{
			
			// The picked image's Uri replaces imageUrl and goes to crop, which comes back with
			// PHOTORESOULT.
			imageUrl = data.getData();
			startPhotoZoom(imageUrl);
		}
		// 取得裁剪后的图片
		if (requestCode == PHOTORESOULT) 
		{
			Bundle extras = data.getExtras();
			if (extras != null) 
			{
				// The crop intent asked for return-data, so the 300x300 bitmap arrives in the
				// extras under "data".
				photodata = extras.getParcelable("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG at quality 80 shrinks the image before it is Base64-encoded into the pic
				// parameter.
				photodata.compress(Bitmap.CompressFormat.JPEG, 80, stream);
				// 将图片信息转为了字节存放在数组里
				byte[] buffer = stream.toByteArray();
				Log.e("upload",buffer.length+"");
				// 按照base64编码为字符串（android自带的算法）
				String photos = Base64.encodeToString(buffer, 0,
						buffer.length, Base64.DEFAULT);
				uploadHead(photos);
			}
		}
	}
	/**
	 * Sets the coupon count only when the reply's status is 200; other statuses and parse errors
	 * leave the text unchanged.
	 */
	public void getCouponCount(){
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getActivity(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d("debug", json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getInt("status") == 200){
						my_coupon.setText(jsonObject.getInt("data")+"");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail(String json) {
				Log.d("debug", "网络异常");
				
			}
		}, Constance.GET_COUPONCOUNT, params);
	}

	/**
	 * Shows the returned balance and saves it under "balance" so setView shows the same value next
	 * time; both callbacks close the progress dialog opened in onCreateView.
	 */
	public void getMyMoney(){
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getActivity(), "id"));
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			
			@Override
			public void onsuccess(String json) {
				Log.d("debug", json);
				try {
					JSONObject jsonObject = new JSONObject(json);
					if(jsonObject.getInt("status") == 200){
						my_money.setText(jsonObject.getString("data"));
						Tools.saveString(getActivity(), "balance", jsonObject.getString("data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				progressDialog.stopProgressDialog(progressDialog);
			}
			
			@Override
			public void onFail(String json) {
				progressDialog.stopProgressDialog(progressDialog);
				Log.d("debug", "网络异常");
			}
		}, Constance.GET_MYMONEY, params);
	}
	/**
	 * Posts the member id and Base64 image through a fresh AsyncHttpClient. On status 200 it shows
	 * the local cropped bitmap and stores the returned URL under "headImg", which setView later
	 * loads; other statuses show the server's msg text.
	 */
	public void uploadHead(String pic){
		progressDialog.startProgressDialog(progressDialog, getActivity());
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		params.put("memberId", Tools.getString(getActivity(), "id"));
		params.put("pic", pic);
		Log.d(TAG, Constance.HEAD_IMG+"?"+params);
		client.post(Constance.HEAD_IMG, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String body = new String(responseBody);
				Log.d(TAG, body);
				try {
					JSONObject obj = new JSONObject(body);
					if(obj.getInt("status") == 200){
						Tools.shortToast(getActivity(), "上传头像成功!");
						headUrl = obj.getString("data");
						Log.d(TAG, "imageUrl===="+headUrl);
						mHeadImg.setImageBitmap(photodata);
						Tools.saveString(getActivity(), "headImg", headUrl);
					}else{
						Tools.shortToast(getActivity(), obj.getString("msg"));
					}
					progressDialog.stopProgressDialog(progressDialog);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				progressDialog.stopProgressDialog(progressDialog);
				Tools.shortToast(getActivity(), "上传头像失败!");
			}
		});
	}
	/**
	 * Asks the system crop action for a 1:1 crop scaled to 300x300, returned inline in the result
	 * Intent under request code PHOTORESOULT.
	 */
	private void startPhotoZoom(Uri uri) 
	{
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
		intent.putExtra("scale", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}
	/**
	 * Action sheet offering camera capture (PHOTOHRAPH) or gallery pick (PHOTOZOOM); both results
	 * come back through onActivityResult.
	 */
	private void showDialog(){
		new ActionSheetDialog(this.getActivity())
		.builder()
		.setCancelable(true)
		.setCanceledOnTouchOutside(false)
		.addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						// 照相
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						imageUrl = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));  // 指定调用相机拍照后照片的储存路径
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);   //设定相机拍照后照片的储存路径
						startActivityForResult(intent, PHOTOHRAPH);
					}
				})
		.addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
				new ActionSheetDialog.OnSheetItemClickListener() {
					@Override
					public void onClick(int which) {
						Intent pickIntent = new Intent(Intent.ACTION_PICK,null);
						pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(pickIntent, PHOTOZOOM);
					}
				}).show();
	}
	/**
	 * Every entry except the logout icon first checks for a stored member id; an empty id shows
	 * Tools.showDialog and opens nothing.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.my_car:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			Intent intent = new Intent(getActivity(), MyCarActivity.class);
			startActivity(intent);
			break;
		case R.id.stop_record:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			Intent intentrecord = new Intent(getActivity(), MyOrderActivity.class);
			startActivity(intentrecord);
			break;
		case R.id.my_stall:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			Intent intentstall = new Intent(getActivity(), MyStallActivity.class);
			startActivity(intentstall);
			break;
		case R.id.image_head:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			showDialog();
			break;
		case R.id.icon_xiugai:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			Intent editIntent = new Intent(getActivity(), EditDataActivity.class);
			// Started for a result with 1001 so onActivityResult can refresh the header after
			// editing.
			startActivityForResult(editIntent, 1001);
			break;
		case R.id.ll_money:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			Intent rechargeIntent = new Intent(getActivity(), RechargeActivity.class);
			startActivity(rechargeIntent);
			break;
		case R.id.ll_coupon:
			if(Tools.getString(getActivity(), "id").equals("")){
				Tools.showDialog(getActivity());
				return;
			}
			Intent couponIntent = new Intent(getActivity(), MyCouponActivity.class);
			startActivity(couponIntent);
			break;
			
		// Logout after confirmation closes tracked activities, clears stored values, calls
		// UserSaveUtil.saveInfo and then opens LoginActivity, in that order.
		case R.id.imageView331:
			new AlertDialog(getActivity())
			.builder()
			.setTitle("提示")
			.setMsg("确认退出？")
			.setPositiveButton("", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivityTaskManager.getInstance().closeAllActivity();
					Tools.clear(getActivity());
					UserSaveUtil.saveInfo(getActivity());
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			})
			.setNegativeButton("", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			}).show();
			
			break;
		default:
			break;
		}
	}

}
