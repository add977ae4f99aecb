/*
 * Shows and edits the signed-in user's profile: nickname, sex, birthday, signature, home and work
 * address, a read-only phone number and the avatar. init fills the views from values stored
 * through Tools, then builds the birthday picker. Each row click opens a text dialog, an action
 * sheet or the picker, and the chosen value goes to editData. editData sends the change with the
 * stored userNum and token, and only on success updates the view and the local store. The avatar
 * runs from camera or gallery to a crop request, then onActivityResult writes the cropped bitmap
 * to a PNG that uploadHead posts; onStart and onStop open and close an app-indexing view session
 * on the shared client.
 */
package com.galridor.tcds;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.ActionSheetDialog;
import com.galridor.ui.CircleImageView;
import com.galridor.ui.TimePickerView;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Built in onCreate, connected in onStart and disconnected in onStop, so it is only live while
     * the activity is started.
     */
    private GoogleApiClient client;
    private TextView nickName;
    private TextView userSign;
    private TextView tv_sex;
    private TextView tv_phoneno;
    private CircleImageView mHeadImg;
    private TextView tv_birthday;
    /**
     * Holds the last cropped bitmap taken from the crop result's extras before it is written to
     * disk and uploaded.
     */
    private Bitmap photodata;
    /**
     * Shared between the capture and result steps: startCamera sets it to the file the camera
     * writes, the gallery branch replaces it with the picked content Uri, and either is then
     * handed to the crop request.
     */
    private Uri imageUrl;

    /**
     * These three values are the request codes that tell onActivityResult which stage of the
     * avatar flow has returned.
     */
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2;// 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";
    private String headUrl;
    private TextView tv_homeaddress;
    private TextView tv_workaddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API)
                .build();
    }

    private void init() {
        setContentView(R.layout.activity_personal);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.ll_imghead).setOnClickListener(this);
        findViewById(R.id.ll_nikename).setOnClickListener(this);
        findViewById(R.id.ll_sex).setOnClickListener(this);
        findViewById(R.id.ll_birthday).setOnClickListener(this);
        findViewById(R.id.ll_usersign).setOnClickListener(this);
        findViewById(R.id.ll_homeaddress).setOnClickListener(this);
        findViewById(R.id.ll_workaddress).setOnClickListener(this);

        // 初始化控件对象
        nickName = (TextView) findViewById(R.id.personal_tv_nickname);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        userSign = (TextView) findViewById(R.id.personal_tv_usersign);
        tv_sex = (TextView) findViewById(R.id.personal_tv_sex);
        tv_phoneno = (TextView) findViewById(R.id.tv_phoneno);
        tv_homeaddress = (TextView) findViewById(R.id.tv_homeaddress);
        tv_workaddress = (TextView) findViewById(R.id.tv_workaddress);
        // 初始化图像对象
        mHeadImg = (CircleImageView) findViewById(R.id.personal_image_head);
        // 如果本地有图像，显示
        Bitmap bitmap = getLoacalBitmap("/sdcard/ytParking/HeadImage.png"); // 从本地取图片
        // getLoacalBitmap returns null when the file is missing or cannot be decoded, in which
        // case the image from the layout stays.
        if (bitmap != null) {
            mHeadImg.setImageBitmap(bitmap);
        }
        // 赋值操作
        nickName.setText(Tools.getString(PersonalActivity.this, "nickName"));
        // Sex is stored as an int: 1 and 2 pick the two labels and 0 shows the private label; any
        // other value has no branch and leaves the layout text as it is.
        switch (Tools.getInt(this, "sex")) {
            case 1:
                tv_sex.setText("男");
                break;
            case 2:
                tv_sex.setText("女");
                break;
            case 0:
                tv_sex.setText("保密");

        }
        userSign.setText(Tools.getString(this, "userSign"));
        tv_phoneno.setText(Tools.getString(this, "mobile"));
        tv_birthday.setText(Tools.getString(this, "birthday"));
        tv_homeaddress.setText(Tools.getString(this, "homeAddress"));
        tv_workaddress.setText(Tools.getString(this, "workAddress"));
        // This must run after the birthday text is set above, because setTimePick parses that text
        // to choose the picker's starting date.
        setTimePick();
    }

    private void setTimePick() {
        // 获取birthday 并赋值
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        // These defaults are passed to the picker only when parsing fails; a successful parse
        // overwrites all three.
        int year = 1990;
        int month = 1;
        int day = 1;
        try {
            // Uses the same yyyy-MM-dd pattern that getTime writes, so a saved birthday parses
            // back; an empty or malformed text falls to the catch and the picker opens at today.
            date = sf.parse(tv_birthday.getText().toString());
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            year = cal.get(Calendar.YEAR);
            // Calendar.MONTH is zero-based, so a stored "1990-03-15" gives month 2 here.
            month = cal.get(Calendar.MONTH);
            day = cal.get(Calendar.DAY_OF_MONTH);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // 时间选择器
        pvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY, year, month, day);
        // 控制时间范围
        Calendar calendar = Calendar.getInstance();
        pvTime.setRange(1900, calendar.get(Calendar.YEAR));//要在setTime 之前才有效果哦
        // date is still null when parsing failed, so the picker falls back to the current date.
        pvTime.setTime(date != null ? date : new Date());
        pvTime.setCyclic(false);
        pvTime.setCancelable(true);
        pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // getTime turns the picked date into text such as "1990-03-15", and editData
                // reshapes it before sending.
                editData("birthday", getTime(date));
            }
        });
    }

    private void showImgDialog() {
        new ActionSheetDialog(this, "").builder().setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // Request code 1 here is the one doNext checks; it is a permission request
                        // code, separate from the activity-result codes.
                        int checkPermissionCamera = ContextCompat.checkSelfPermission(PersonalActivity.this, Manifest.permission.CAMERA);
                        if (checkPermissionCamera != PackageManager.PERMISSION_GRANTED)
                            ActivityCompat.requestPermissions(PersonalActivity.this, new String[]{Manifest.permission.CAMERA}, 1);
                        else
                            startCamera();
                    }
                })
                .addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The picked image comes back to onActivityResult under PHOTOZOOM and goes
                        // straight on to cropping.
                        Intent intent = new Intent(Intent.ACTION_PICK, null);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                        PersonalActivity.this.startActivityForResult(intent, PHOTOZOOM);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        // Only the camera permission request uses code 1; an empty grantResults array counts as a
        // denial.
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startCamera();
            else {
                Tools.shortToast(this, "请在应用管理中打开“相机”访问权限！");
                // A denied camera permission closes the whole profile screen, not just the action
                // sheet.
                this.finish();
            }
        }
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 保存图像
        imageUrl = Uri.fromFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ytParking",
                String.valueOf(System.currentTimeMillis()) + ".jpg"));
        // 将拍照所得的相片保存到SD卡的ytParking目录
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
        // The camera writes the full image to imageUrl, and the result branch reads that field
        // back because it does not look at the returned intent for this code.
        startActivityForResult(intent, PHOTOHRAPH);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each stage starts the next: a successful camera shot and a gallery pick both go to the
        // crop request, and the crop result is saved and uploaded.
        super.onActivityResult(requestCode, resultCode, data);
        // 当选择拍照时调用
        if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK)
            startPhotoZoom(imageUrl);
        if (data != null) {
            if (requestCode == PHOTOZOOM) {
                // The gallery returns the chosen image as a content Uri in the intent data.
                imageUrl = data.getData();
                startPhotoZoom(imageUrl);
            }
            if (requestCode == PHOTORESOULT) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // Because the crop request asked for return-data, the cropped bitmap arrives
                    // in the extras under "data".
                    photodata = extras.getParcelable("data");
                    // A timestamped name gives each upload its own file in the app's folder on
                    // external storage.
                    File photoFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ytParking",
                            String.valueOf(System.currentTimeMillis()) + ".png");
                    // mkdirs creates the folder on first use and does nothing when it already
                    // exists.
                    photoFile.getParentFile().mkdirs();
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                        // PNG is lossless, so the quality value 50 has no effect; the upload
                        // starts only when compress reports success.
                        if (photodata != null)
                            if (photodata.compress(Bitmap.CompressFormat.PNG, 50, fileOutputStream)) {
                                fileOutputStream.flush();
                                uploadHead(photoFile, photodata);
                            }
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * The crop is locked to a 1:1 aspect and a 300 by 300 output, and its result returns under
     * PHOTORESOULT.
     */
    private void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是剪裁图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTORESOULT);
    }

    public void uploadHead(File pic, final Bitmap bm) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userNum", Tools.getString(PersonalActivity.this, "userNum"));
        requestParams.put("token", Tools.getString(PersonalActivity.this, "token"));
        try {
            // If the file cannot be opened, the exception is only logged and the request still
            // goes out without the picture part.
            requestParams.put("pic", pic);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        Log.d("TAG", Constance.UPLOADUSERPIC + requestParams);
        HttpUtils.AsyncHttpPost(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Tools.shortToast(PersonalActivity.this, "上传头像成功!");
                // The new avatar is shown only after the server confirms the upload, using the
                // bitmap passed in, not the saved file.
                mHeadImg.setImageBitmap(bm);
            }

            @Override
            public void onFail(String json) {
                // A null body is taken as a network failure; otherwise the body is parsed for its
                // ret code.
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // ret 2 means a bad image size or format, 100 to 102 an expired login, 500
                        // a server error, and any other code shows the server's msg with the code;
                        // a body that is not JSON or has no ret only logs.
                        switch (jsonObject.getInt("ret")) {
                            case 2:
                                Tools.shortToast(PersonalActivity.this, "上传头像失败，相片的大小或格式不对");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(PersonalActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(PersonalActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(PersonalActivity.this, "失败，" + jsonObject.getString("msg") + jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(PersonalActivity.this, "网络异常");
                }

            }
        }, Constance.UPLOADUSERPIC, requestParams);
    }

    /**
     * Only male (1) and female (2) are offered here; the label changes only after editData's
     * request succeeds.
     */
    private void showSexDialog() {
        new ActionSheetDialog(this, "").builder().setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("男", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        editData("sex", "1");
                    }
                })
                .addSheetItem("女", ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        editData("sex", "2");
                    }
                }).show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.go_back_txt:
                finish();
                break;
            case R.id.ll_imghead:
                showImgDialog();
                break;
            case R.id.ll_nikename:
                //弹出对话框
                showAlertDialog("nickName", "昵称");
                break;
            case R.id.ll_sex:
                showSexDialog();
                break;
            case R.id.ll_birthday:
                // pvTime is always built by init during onCreate, so it is set before any click
                // arrives.
                pvTime.show();
                break;
            case R.id.ll_usersign:
                showAlertDialog("userSign", "个性签名");
                break;
            case R.id.ll_homeaddress:
                showAlertDialog("homeAddress", "常用地址");
                break;
            case R.id.ll_workaddress:
                showAlertDialog("workAddress", "公司地址");
                break;
        }

    }

    /**
     * @param key
     * @param title
     */
    private void showAlertDialog(final String key, String title) {
        // Opens a one-field text editor titled with the given title, whose confirmed text is sent
        // under key.
        final AlertDialog dialog = new AlertDialog.Builder(PersonalActivity.this)
                .create();
        dialog.setView(LayoutInflater.from(PersonalActivity.this).inflate(R.layout.item_alert_dialog, null));
        dialog.show();
        // The custom layout is set only after show(), because showing the dialog installs its own
        // content, which would replace a layout set earlier.
        dialog.getWindow().setContentView(R.layout.item_alert_dialog);
        final TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        final Button btnPositive = (Button) dialog.findViewById(R.id.btn_pos);
        final Button btnNegative = (Button) dialog.findViewById(R.id.btn_neg);
        tv_title.setText(title);
        final EditText etContent = (EditText) dialog.findViewById(R.id.et_editname);
        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input sends nothing, but the dialog closes either way.
                if (!TextUtils.isEmpty(etContent.getText().toString()))
                    editData(key, etContent.getText().toString());
                dialog.dismiss();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    /**
     * 编辑数据
     *
     * @param key
     * @param value
     */
    private void editData(final String key, final String value) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("userNum", Tools.getString(PersonalActivity.this, "userNum"));
        requestParams.put("token", Tools.getString(PersonalActivity.this, "token"));
        // The server takes the birthday as six digits: "1990-03-15" loses its dashes to
        // "19900315", and substring(2) drops the century to give "900315".
        if (key.equals("birthday")) {
            String birthday = value.replace("-", "").substring(2);
            requestParams.put(key, birthday);
        } else
            requestParams.put(key, value);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.d("tag", json);
                Tools.shortToast(PersonalActivity.this, "修改成功");
                // key picks the view and stored entry to update, so the local copy changes only
                // for the fields listed here and only after success.
                switch (key) {
                    case "nickName":
                        nickName.setText(value);
                        Tools.saveString(PersonalActivity.this, key, value);
                        break;
                    case "userSign":
                        userSign.setText(value);
                        Tools.saveString(PersonalActivity.this, key, value);
                        break;
                    case "sex":
                        switch (value) {
                            case "1":
                                tv_sex.setText("男");
                                break;
                            case "2":
                                tv_sex.setText("女");
                                break;
                            case "0":
                                tv_sex.setText("保密");
                                break;
                        }
                        // Sex is saved as an int so that init's switch can read it back with
                        // Tools.getInt.
                        Tools.saveInt(PersonalActivity.this, key, Integer.parseInt(value));
                        break;
                    case "birthday":
                        // The view and store keep the yyyy-MM-dd form, not the six-digit form sent
                        // to the server, so setTimePick can parse it on the next launch.
                        tv_birthday.setText(value);
                        Tools.saveString(PersonalActivity.this, key, value);
                        break;
                    case "homeAddress":
                        tv_homeaddress.setText(value);
                        Tools.saveString(PersonalActivity.this, key, value);
                        break;
                    case "workAddress":
                        tv_workaddress.setText(value);
                        Tools.saveString(PersonalActivity.this, key, value);
                        break;
                }
            }

            @Override
            public void onFail(String json) {
                if (json != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        // For edits, ret 1 means the user does not exist and 2 a bad birthday
                        // format; the other codes match the upload handler.
                        switch (jsonObject.getInt("ret")) {
                            case 1:
                                Tools.shortToast(PersonalActivity.this, "修改失败，用户不存在");
                                break;
                            case 2:
                                Tools.shortToast(PersonalActivity.this, "修改失败，生日格式不对");
                                break;
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(PersonalActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(PersonalActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(PersonalActivity.this, "失败，" + jsonObject.getString("msg") + jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(getApplicationContext(), "网络异常");
                }
            }
        }, Constance.MODIFYUSERINFO, requestParams);
    }

    /**
     * 把date格式化成yyyy-MM-dd格式
     *
     * @param date
     * @return
     */
    public static String getTime(Date date) {//可根据需要自行截取数据显示
        // A new SimpleDateFormat is made on each call, so this static method shares no formatter
        // between callers.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * The birthday picker, created in setTimePick and shown from onClick.
     */
    TimePickerView pvTime;

    /**
     * 加载本地图片
     *
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Stays null when the file is missing, and BitmapFactory also returns null for data it
        // cannot decode, so callers must check for null.
        Bitmap bitmap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            bitmap = BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The client must be connected before the view action starts; onStop ends the same action
        // before disconnecting.
        client.connect();
        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Personal Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.galridor.tcds/http/host/path")
        );
        // Marks the start of a view of this page in app indexing; the action built in onStop has
        // the same title and URIs.
        AppIndex.AppIndexApi.start(client, viewAction);
    }

    @Override
    public void onStop() {
        super.onStop();

        Action viewAction = Action.newAction(
                Action.TYPE_VIEW,
                "Personal Page",
                Uri.parse("http://host/path"),
                Uri.parse("android-app://com.galridor.tcds/http/host/path")
        );
        AppIndex.AppIndexApi.end(client, viewAction);
        // Disconnect comes after end so the end call still has a connected client.
        client.disconnect();
    }
}
