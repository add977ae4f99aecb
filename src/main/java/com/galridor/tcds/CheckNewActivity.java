/*
 * Asks the server whether a newer app version exists, offers an upgrade dialog, then downloads and
 * opens the new package. onCreate reads the installed version code and calls checkNew; its
 * response fills the new* fields and the label, then posts to updateHandler, which compares
 * version codes and shows either the dialog or a toast. Confirming the dialog runs downLoadApk,
 * which streams the package into the cache directory on a worker thread. down() then returns to
 * updateHandler to close the progress bar and open the installer through update().
 */
package com.galridor.tcds;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.AlertDialog;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *查询新版本
 */
public class CheckNewActivity extends AppCompatActivity implements View.OnClickListener{
	private TextView tv_currentcode,tv_newcode;
	private String newVerName,newSize,newModifyDee,newDownloadUrl;
	/**
	 * verCode is the installed version code; newVerCode comes from the server and is compared
	 * against it in isNeedUpdate.
	 */
	private int verCode,newVerCode,newForce;
	/**进度条*/
	ProgressDialog pBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_new);
		ActivityTaskManager.getInstance().putActivity(this);
		/*** 初始化控件 ***/
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.ll_checknew).setOnClickListener(this);
		verCode = Tools.softVersionCode(this);
		tv_currentcode = (TextView) findViewById(R.id.tv_currentcode);
		tv_newcode = (TextView) findViewById(R.id.tv_newcode);
		tv_currentcode.setText("V"+Tools.softVersionName(this));
		checkNew();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.go_back_img:		//返回
			finish();
			break;
			
		case R.id.ll_checknew:		//检测新版本
			// newVerName is null until a response arrives, so a tap before that always queries
			// again.
			if (!tv_newcode.getText().toString().equals(newVerName)) {
				checkNew();
			}else { 
				Tools.shortToast(this, "已是最新版本");
			}
			break;
		}
	}
	private void checkNew() {
		RequestParams params = new RequestParams();
		params.put("verCode", verCode);
		params.put("phoneType", "Android");
		params.put("appTag", "com.galridor.tcds");
		// onFail does nothing, and a parse error returns before the label and handler are touched,
		// so neither case shows a dialog or a toast.
		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				try {
					JSONObject data = new JSONObject(json).getJSONObject("data");
					newVerName = data.getString("verName");
					newVerCode = data.getInt("verCode");
					newForce = data.getInt("force");
					newSize = data.getString("size");
					newModifyDee = data.getString("modifyDec");
					newDownloadUrl = data.getString("downloadUrl");
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
				tv_newcode.setText("V"+newVerName);
				// The empty message makes updateHandler do the version comparison and show the
				// dialog or toast.
				updateHandler.sendEmptyMessage(0);
			}

			@Override
			public void onFail(String json) {
				
			}
		}, Constance.UPDATACHECK, params);
	}
	/**
	 * Shows a horizontal progress dialog, then a worker thread reads the url in 1024-byte chunks
	 * into ytc.apk in the cache directory; both max and progress are in KB, e.g. a 5242880-byte
	 * length gives max 5120.
	 */
	public void downLoadApk(Context context, final String url) {
		pBar = new ProgressDialog(this); // 进度条，在下载的时候实时更新进度
		pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pBar.setTitle("正在下载");
		pBar.setMessage("请稍候...");
		pBar.setCanceledOnTouchOutside(false);
		pBar.setProgress(0);
		pBar.show();
		new Thread() {
			@Override
			public void run() {
				FileOutputStream fos = null;
				HttpEntity entity = null;
				HttpClient hc = new DefaultHttpClient();
				HttpGet hg = new HttpGet(url);
				HttpResponse hr;
				try {
					hr = hc.execute(hg);
					// 获取下载文件的大小
					entity = hr.getEntity();
					// A length of -1 (unknown) gives a max of 0 after integer division.
					int totalSize = (int) entity.getContentLength();
					pBar.setMax(totalSize / 1024);
					InputStream is = entity.getContent();
					if (is != null) {
						File file = new File(getCacheDir(), "ytc.apk");
						fos = new FileOutputStream(file);
						// Readable by all users, because the file sits in the app's private cache
						// yet is opened by the installer from update().
						file.setReadable(true, false);
						byte[] b = new byte[1024];
						int ch = 0;
						int progress = 0;
						while ((ch = is.read(b)) != -1) {
							fos.write(b, 0, ch);
							progress = progress + ch;
							pBar.setProgress(progress / 1024);
						}
					}
					fos.flush();
					if (fos != null) {
						fos.close();
						fos = null;
					}
					// Reached only when no exception was thrown during the download and close.
					down();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler updateHandler = new Handler() {

		public void handleMessage(Message msg) {

			if (isNeedUpdate()) {
				showUpdateDialog();
			} else {
				Tools.shortToast(CheckNewActivity.this, "已是最新版本");
			}
		}
	};
	/**
	 * 判断版本是否更新
	 */
	private boolean isNeedUpdate() {
		// Only a strictly higher server version code counts; an equal one gets the "已是最新版本" toast.
		if (newVerCode > verCode) {
			return true;
		} else {
			return false;
		}
	}

	private void showUpdateDialog() {
		// The dialog cannot be cancelled; the positive button downloads only when external storage
		// reports MEDIA_MOUNTED, otherwise it shows a toast.
		new AlertDialog(this).builder().setTitle("请升级APP至版本V" + newVerName).setMsg2(newModifyDee).setCancelable(false).setPositiveButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String path = Environment.getExternalStorageState();
				if (path.equals(Environment.MEDIA_MOUNTED)) {
					downLoadApk(CheckNewActivity.this,newDownloadUrl);
				} else {
					Toast.makeText(CheckNewActivity.this, "SD卡不可用，请插入SD卡", Toast.LENGTH_SHORT).show();
				}
			}
		}).setNegativeButton("", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					}
		}).show();
	}

	void down() {
		// Posting to updateHandler moves the dialog dismissal and the installer launch off the
		// download thread onto the main thread.
		updateHandler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				update();
			}
		});
	}
	void update() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Opens the same cache file that downLoadApk wrote, with the Android package-archive MIME
		// type, so the system package installer can handle it.
		intent.setDataAndType(Uri.fromFile(new File(getCacheDir(), "ytc.apk")), "application/vnd.android.package-archive");
		startActivity(intent);
	}
}
