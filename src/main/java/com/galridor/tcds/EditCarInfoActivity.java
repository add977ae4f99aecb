/*
 * Lets the user edit a vehicle's details and the owner's documents, then post them for
 * verification. Text fields are filled through an input dialog and action sheets. Four photos each
 * go through a camera or gallery pick, a square crop and a PNG save under the cache directory,
 * keyed by the slot codes 2000 to 5000. The PHOTOHRAPH and PHOTOZOOM fields carry the chosen slot
 * from onClick through showImgDialog and startPhotoZoom into onActivityResult, where the request
 * code decides both the stage and the target view. submitAudit turns the displayed labels into
 * numeric codes and attaches the saved PNG files; on success it deletes them and closes the
 * screen.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.ui.ActionSheetDialog;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no model object: the on-screen TextViews and ImageViews are the only record of what was
 * entered, and submitAudit reads them back directly.
 */
public class EditCarInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These views double as the form state; the submit check requires every one of them except the
     * plate to be non-empty.
     */
    private TextView tv_carplate,tv_carelec,tv_cartype,tv_carbrand,tv_carmodel,tv_carcardno,tv_motono,tv_membername,tv_membercardtype,tv_membercardno;//车辆信息：车牌，是否是新能源车，车型，品牌，型号，行驶证编号，发动机编号，车主姓名，车主证件类型，车主证件号
    /**
     * imageUrl is set in two places: the camera listener sets it before the shot, and
     * onActivityResult sets it from a gallery result. The camera path later reads it back to start
     * the crop.
     */
    private Uri imageUrl;//imageUrl用于拍照后的照片，photodata用于裁剪后的图片
    /**
     * Holds the last cropped bitmap; each crop result overwrites it, and it is also shown in the
     * matching ImageView.
     */
    private Bitmap photodata;
    //下面是展示给用户选择的照片
    private ImageView iv_carpic,iv_carcardpic,iv_membercardpic,iv_memberpic;
    //下面是拍照动态赋值,2000表示车,3000表示行驶证,4000表示车主证件,5000表示车主
    public int PHOTOHRAPH = 1;//拍照请求码,裁剪结果请求码为其值加10
    public int PHOTOZOOM = 2;//相册请求码,裁剪结果请求码为其值加10
    /**
     * MIME type given to the crop intent along with the image Uri.
     */
    public final static String IMAGE_UNSPECIFIED="image/*";
    public static final int  PHOTORESOULT = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_car_info);
        ActivityTaskManager.getInstance().putActivity(this);

        // The back arrow only finishes the activity; nothing entered is kept.
        findViewById(R.id.go_back_img).setOnClickListener(this);
        initView();
    }
    /**
     * Wires each editable row and the submit button to onClick and caches the views. It seeds
     * plate, type and new-energy flag from the launching Intent; the other fields start empty and
     * must be filled before submission.
     */
    private void initView(){
        findViewById(R.id.ll_cartype).setOnClickListener(this);
        findViewById(R.id.ll_carelec).setOnClickListener(this);
        findViewById(R.id.ll_carbrand).setOnClickListener(this);
        findViewById(R.id.ll_carmodel).setOnClickListener(this);
        findViewById(R.id.ll_carcardno).setOnClickListener(this);
        findViewById(R.id.ll_motono).setOnClickListener(this);
        findViewById(R.id.ll_membername).setOnClickListener(this);
        findViewById(R.id.ll_membercardtype).setOnClickListener(this);
        findViewById(R.id.ll_membercardno).setOnClickListener(this);
        findViewById(R.id.ll_carpic).setOnClickListener(this);
        findViewById(R.id.ll_carcardpic).setOnClickListener(this);
        findViewById(R.id.ll_membercardpic).setOnClickListener(this);
        findViewById(R.id.ll_memberpic).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);

        tv_carplate = (TextView) findViewById(R.id.tv_carplate);
        tv_carelec = (TextView) findViewById(R.id.tv_carelec);
        tv_cartype = (TextView) findViewById(R.id.tv_cartype);
        tv_carbrand = (TextView) findViewById(R.id.tv_carbrand);
        tv_carmodel = (TextView) findViewById(R.id.tv_carmodel);
        tv_carcardno = (TextView) findViewById(R.id.tv_carcardno);
        tv_motono = (TextView) findViewById(R.id.tv_motono);
        tv_membername = (TextView) findViewById(R.id.tv_membername);
        tv_membercardtype = (TextView) findViewById(R.id.tv_membercardtype);
        tv_membercardno = (TextView) findViewById(R.id.tv_membercardno);

        iv_carpic = (ImageView)findViewById(R.id.iv_carpic);
        iv_carcardpic = (ImageView)findViewById(R.id.iv_carcardpic);
        iv_membercardpic = (ImageView)findViewById(R.id.iv_membercardpic);
        iv_memberpic = (ImageView)findViewById(R.id.iv_memberpic);

        // A missing extra gives null, which TextView shows as empty. No plate row is wired to a
        // click handler, so the plate stays as passed in.
        tv_carplate.setText(getIntent().getStringExtra("carplate"));//显示现有车辆信息
        tv_cartype.setText(getIntent().getStringExtra("cartype"));
        // A missing extra defaults to 0, so 0 shows 否 (no), and 1 or any other value shows 是
        // (yes); submitAudit later maps 是 back to 1.
        int elec = getIntent().getIntExtra("carelec",0);
        String elecstr = (elec==0)?"否":"是";
        tv_carelec.setText(elecstr);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.ll_cartype:
                showCarTypeDialog();
                break;
            case R.id.ll_carelec:
                showElecDialog();
                break;
            case R.id.ll_carbrand:
                // Free-text fields share one input dialog; the second argument is its title, and
                // the given TextView receives the typed text.
                showAlertDialog(tv_carbrand,"车辆品牌");
                break;
            case R.id.ll_carmodel:
                showAlertDialog(tv_carmodel,"车辆型号");
                break;
            case R.id.ll_carcardno:
                showAlertDialog(tv_carcardno,"行驶证编号");
                break;
            case R.id.ll_motono:
                showAlertDialog(tv_motono,"发动机编号");
                break;
            case R.id.ll_membername:
                showAlertDialog(tv_membername,"车主姓名");
                break;
            case R.id.ll_membercardtype:
                showCardDialog();
                break;
            case R.id.ll_membercardno:
                showAlertDialog(tv_membercardno,"车主证件号");
                break;
            case R.id.ll_carpic:
                // Each photo row sets the camera code to the slot base and the gallery code to
                // base+1 before opening the sheet. The crop step adds 10, giving 2010 or 2011 for
                // this slot.
                PHOTOHRAPH = 2000;
                PHOTOZOOM = 2001;
                showImgDialog();
                break;
            case R.id.ll_carcardpic:
                PHOTOHRAPH = 3000;
                PHOTOZOOM = 3001;
                showImgDialog();
                break;
            case R.id.ll_membercardpic:
                PHOTOHRAPH = 4000;
                PHOTOZOOM = 4001;
                showImgDialog();
                break;
            case R.id.ll_memberpic:
                PHOTOHRAPH = 5000;
                PHOTOZOOM = 5001;
                showImgDialog();
                break;
            case R.id.btn_submit:
                // Checks run in a fixed order and stop at the first empty field, so one click
                // shows at most one toast; submitAudit runs only when every check passes.
                if (TextUtils.isEmpty(tv_cartype.getText().toString())) {
                    Tools.shortToast(this, "请选择车型");
                }else if (TextUtils.isEmpty(tv_carelec.getText().toString())){
                    Tools.shortToast(this, "请选择是否是新能源车");
                }else if (TextUtils.isEmpty(tv_carbrand.getText().toString())){
                    Tools.shortToast(this, "请输入车辆品牌");
                }else if (TextUtils.isEmpty(tv_carmodel.getText().toString())){
                    Tools.shortToast(this, "请输入辆型号");
                }else if (TextUtils.isEmpty(tv_carcardno.getText().toString())){
                    Tools.shortToast(this, "请输入行驶证编号");
                }else if (TextUtils.isEmpty(tv_motono.getText().toString())){
                    Tools.shortToast(this, "请输入发动机编号");
                }else if (TextUtils.isEmpty(tv_membername.getText().toString())){
                    Tools.shortToast(this, "请输入车主姓名");
                }else if (TextUtils.isEmpty(tv_membercardtype.getText().toString())){
                    Tools.shortToast(this, "请选择车主证件类型");
                }else if (TextUtils.isEmpty(tv_membercardno.getText().toString())){
                    Tools.shortToast(this, "请输入车主证件号码");
                }else if (iv_carpic.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.photo_mycar).getConstantState())){
                    Tools.shortToast(this, "请上传车辆照片");
                }else if (iv_carcardpic.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.photo_mycar).getConstantState())){
                    Tools.shortToast(this, "请上传行驶证照片");
                }else if (iv_membercardpic.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.photo_mycar).getConstantState())){
                    Tools.shortToast(this, "请上传车主身份证照片");
                }else if (iv_memberpic.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.photo_mycar).getConstantState())){
                    Tools.shortToast(this, "请上传手持证件照照片");
                }else{
                    submitAudit();
                }
                break;
            default:
                break;
        }
    }
    /**
     * Builds the form request from what the views display. Labels chosen from the sheets are
     * mapped to numeric codes, and photos are attached from the cache files written by
     * onActivityResult. The reply is handled by the listener passed to HttpUtils.
     */
    private void submitAudit(){
        RequestParams params = new RequestParams();
        // Credentials come from values stored through Tools, not from this screen.
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("license", tv_carplate.getText().toString());//车牌号

        // Only the exact label 是 sends 1; any other text, including 否, sends 0.
        if (tv_carelec.getText().toString().equals("是")){
            params.put("newEnergy", 1);//是否是新能源车
        }else {
            params.put("newEnergy", 0);
        }
        // Labels must match the strings set in showCarTypeDialog; e.g. SUV gives 2 and 其他 gives
        // 20. Text matching none of the four adds no vehicleType at all.
        if (tv_cartype.getText().toString().equals("普通")){
            params.put("vehicleType", 1);//车型
        }else if (tv_cartype.getText().toString().equals("SUV")){
            params.put("vehicleType", 2);//车型
        }else if (tv_cartype.getText().toString().equals("MPV")){
            params.put("vehicleType", 3);//车型
        }else if (tv_cartype.getText().toString().equals("其他")){
            params.put("vehicleType", 20);//车型
        }
        params.put("vehicleBrand", tv_carbrand.getText().toString());//车辆品牌
        params.put("vehicleModel", tv_carmodel.getText().toString());//车辆型号
        params.put("registrationNum", tv_carcardno.getText().toString());//行驶证编号
        params.put("engineNum", tv_motono.getText().toString());//发动机编号
        params.put("ownerName", tv_membername.getText().toString());//车主姓名
        // Same scheme for the owner's document type, using the labels from showCardDialog: 身份证
        // gives 0, 通行证 1, 军人证 3, 中国绿卡 4 and 其他 20. Unmatched text adds no certificateType.
        if (tv_membercardtype.getText().toString().equals("身份证")){
            params.put("certificateType", 0);//车主证件类型
        }else if (tv_membercardtype.getText().toString().equals("通行证")){
            params.put("certificateType", 1);//车主证件类型
        }else if (tv_membercardtype.getText().toString().equals("军人证")){
            params.put("certificateType", 3);//车主证件类型
        }else if (tv_membercardtype.getText().toString().equals("中国绿卡")){
            params.put("certificateType", 4);//车主证件类型
        }else if (tv_membercardtype.getText().toString().equals("其他")){
            params.put("certificateType", 20);//车主证件类型
        }
        params.put("certificateNum", tv_membercardno.getText().toString());//车主证件号
        //图片赋值
        try {
            // Each photo is sent only if its slot file exists. onActivityResult renames every crop
            // to <slot>.png, so 2000.png here is the latest car photo, whether it came from the
            // camera or the gallery.
            File drawablecar = new File(getCacheDir(), "ytParking/2000.png");
            if (drawablecar.exists()) {
                    params.put("vehiclePic", drawablecar);
            }
            File drawablecard = new File(getCacheDir(), "ytParking/3000.png");
            if (drawablecard.exists()) {
                params.put("registrationPic", drawablecard);
            }
            File drawablemember = new File(getCacheDir(), "ytParking/4000.png");
            if (drawablemember.exists()) {
                params.put("certificatePic", drawablemember);
            }
            File drawablehold = new File(getCacheDir(), "ytParking/5000.png");
            if (drawablehold.exists()) {
                params.put("ownerPic", drawablehold);
            }
        } catch (FileNotFoundException e) {
            // put with a File declares FileNotFoundException. It is only printed, and the request
            // still goes out with the parts added before it.
            e.printStackTrace();
        }
        // Posts to the verification endpoint named in Constance; the outcome arrives through one
        // of the two callbacks below.
        HttpUtils.AsyncHttpPost(new RequestFinishListener() {
            @Override
            public void onsuccess(String result) {
                Log.d("msg", result);
                Tools.shortToast(EditCarInfoActivity.this, "信息已提交成功，请等待审核");
                // The loop runs for 2000, 3000, 4000 and 5000, removing each slot's cropped PNG
                // and camera JPG so a later submission cannot pick up these photos.
                for (int code = 2000; code <= 5000; code += 1000) {
                    new File(getCacheDir(), "ytParking/" + code + ".png").delete();
                    new File(getExternalFilesDir(null), code + ".jpg").delete();
                }
                // Closes the screen only on success; a failure keeps it open with the entered
                // values.
                finish();
            }
            @Override
            public void onFail(String result) {
                // A null result is treated as a network failure. Otherwise the body is parsed as
                // JSON and its ret code picks the message.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        switch (jsonObject.getInt("ret")) {
                            // Codes 100 to 102 all mean the login has expired, and they show a
                            // dialog instead of a toast.
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(EditCarInfoActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 2:
                                Tools.shortToast(EditCarInfoActivity.this, "修改失败，是否新能源车辆参数有误");
                                break;
                            case 3:
                                Tools.shortToast(EditCarInfoActivity.this, "修改失败，是车辆类型参数有误");
                                break;
                            case 4:
                                Tools.shortToast(EditCarInfoActivity.this, "修改失败，证件类型参数有误");
                                break;
                            case 5:
                                Tools.shortToast(EditCarInfoActivity.this, "修改失败，车辆相片格式或大小不对");
                                break;
                            case 6:
                                Tools.shortToast(EditCarInfoActivity.this, "修改失败，车辆行驶证相片格式或大小不对");
                                break;
                            case 7:
                                Tools.shortToast(EditCarInfoActivity.this, "修改失败，车主证件相片格式或大小不对");
                                break;
                            case 8:
                                Tools.shortToast(EditCarInfoActivity.this, "修改失败，车主相片格式或大小不对");
                                break;
                            case 500:
                                Tools.shortToast(EditCarInfoActivity.this, "失败，系统错误");
                                break;
                            default:
                                // Unlisted codes show the server's msg followed directly by the
                                // numeric ret, e.g. msg X with ret 9 shows 失败:X9.
                                Tools.shortToast(EditCarInfoActivity.this, "失败:" + jsonObject.getString("msg") + jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        // Reached when the body is not JSON, or lacks ret (or msg in the default
                        // case); the user sees no message then.
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(EditCarInfoActivity.this, "网络异常");
                }
            }
        }, Constance.APPLYVEHICLEVERIFY, params);
    }
    /**
     * Drives the photo pipeline by request code, where x is the slot digit 2 to 5: x000 is a
     * camera shot, x001 a gallery pick, and x010 or x011 the crop of either. The first two stages
     * start a crop; the last saves and displays the bitmap.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.d("msg","--------"+requestCode);
        // Camera results come first and skip the null check below: a capture started with
        // EXTRA_OUTPUT may return no data Intent, so the photo is reached through the imageUrl
        // field instead. A cancelled shot is not cropped.
        if ((requestCode==2000||requestCode==3000||requestCode==4000||requestCode==5000) && resultCode==RESULT_OK){
            //拍照后启动裁剪
            startPhotoZoom(imageUrl,requestCode);
        }

        // Gallery and crop results need the returned Intent, so handling stops here when there is
        // none. This also ends a camera result with null data after its crop has already been
        // launched.
        if (data == null)
            return;
        // The picked image's Uri replaces imageUrl and is cropped under code base+11, e.g. 3001
        // leads to crop code 3011.
        if (requestCode==2001||requestCode==3001||requestCode==4001||requestCode==5001){
            //相册后启动裁剪
            imageUrl = data.getData();
            startPhotoZoom(imageUrl,requestCode);
        }
        // Crop results from both sources of a slot, e.g. 2010 from the camera and 2011 from the
        // gallery, are handled the same way.
        if (requestCode==2010||requestCode==2011||requestCode==3010||requestCode==3011||requestCode==4010||requestCode==4011||requestCode==5010||requestCode==5011){
            //拍照或相册后裁剪处理
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Because startPhotoZoom sets return-data, the crop result carries the image as
                // the data extra rather than as a file.
                photodata = extras.getParcelable("data");
                // The file is first written under the full crop code, e.g. ytParking/4011.png, and
                // renamed to the slot name below only after compression succeeds.
                File file = new File(getCacheDir().getAbsolutePath()+ "/ytParking" ,requestCode+".png");//剪切照片保存路径
                FileOutputStream fos = null;
                // Creates the ytParking folder in the cache dir on first use, so that opening the
                // stream does not fail for a missing parent.
                file.getParentFile().mkdirs();
                try {
                    fos = new FileOutputStream(file);
                    if (photodata != null) {
                        // PNG is lossless, so the quality value 50 does not change the output.
                        if (photodata.compress(Bitmap.CompressFormat.PNG, 50, fos)) {
                            fos.flush();
                            // The crop code picks both the preview and the slot file: 2010 or 2011
                            // goes to the car photo view and to 2000.png, which submitAudit sends
                            // as vehiclePic.
                            if (requestCode==2010||requestCode==2011){
                                iv_carpic.setImageBitmap(photodata);
                                file.renameTo(new File(file.getParent(), "2000.png"));
                            }else if ((requestCode==3010)||(requestCode==3011)){
                                // 3010 or 3011: registration card photo, saved as 3000.png and
                                // sent as registrationPic.
                                iv_carcardpic.setImageBitmap(photodata);
                                file.renameTo(new File(file.getParent(), "3000.png"));
                            }else if ((requestCode==4010)||(requestCode==4011)){
                                // 4010 or 4011: owner's document photo, saved as 4000.png and sent
                                // as certificatePic.
                                iv_membercardpic.setImageBitmap(photodata);
                                file.renameTo(new File(file.getParent(), "4000.png"));
                            }else if ((requestCode==5010)||(requestCode==5011)){
                                // 5010 or 5011: owner photo, saved as 5000.png and sent as
                                // ownerPic.
                                iv_memberpic.setImageBitmap(photodata);
                                file.renameTo(new File(file.getParent(), "5000.png"));
                            }
                        }
                    }

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Launches the crop action on the given image, asking for a 1:1, 300x300 result returned as a
     * bitmap extra. The request is tagged requestCode+10 so onActivityResult can tell which slot
     * and source it came from; e.g. 5001 becomes 5011.
     */
    private void startPhotoZoom(Uri uri,int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri,IMAGE_UNSPECIFIED);
        intent.putExtra("scale", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // outputX,outputY 是裁剪图片的宽高
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        //return-data这个属性决定我们要不要直接以Bitmap形式返回结果
        intent.putExtra("return-data", true);
        startActivityForResult(intent,(requestCode+10));
    }
    /**
     * Offers the camera or the gallery for the current slot. Both listeners read PHOTOHRAPH and
     * PHOTOZOOM when tapped, so they use the codes set in onClick just before.
     */
    private void showImgDialog() {
        new ActionSheetDialog(this, "")
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The shot is written to the app's own external files as e.g.
                                // "2000.jpg". Its Uri is kept in a field because the camera result
                                // does not return it.
                                imageUrl = Uri.fromFile(new File(getExternalFilesDir(null), PHOTOHRAPH+".jpg"));
                                camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUrl);
                                // The request code is the slot base, e.g. 4000, which
                                // onActivityResult matches before its null-data check.
                                startActivityForResult(camera, PHOTOHRAPH);
                            }
                        }).addSheetItem("从相册选择", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The gallery request uses base+1, and the picked image's Uri comes back
                        // as the result Intent's data.
                        Intent picture = new Intent(Intent.ACTION_PICK, null);
                        picture.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(picture, PHOTOZOOM);
                    }
                }).show();
    }
    /**
     * Opens a text-input dialog with the given title. Confirming copies the typed text into
     * textview, even empty text, which the submit check then rejects; cancelling leaves textview
     * unchanged.
     */
    private void showAlertDialog(final TextView textview, final String title){
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(EditCarInfoActivity.this).create();
        View v = LayoutInflater.from(this).inflate(R.layout.item_alert_dialog, null);
        dialog.setView(v);
        dialog.show();
        // The window content is replaced with the layout after show(), so the title, buttons and
        // edit box are looked up on the dialog afterwards, not on the inflated v.
        dialog.getWindow().setContentView(R.layout.item_alert_dialog);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        Button btnPositive = (Button) dialog.findViewById(R.id.btn_pos);
        Button btnNegative = (Button) dialog.findViewById(R.id.btn_neg);
        tv_title.setText(title);
        final EditText etContent = (EditText) dialog.findViewById(R.id.et_editname);
        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Overwrites any earlier value of the target field with the current input.
                textview.setText(etContent.getText().toString());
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
     * Each sheet item writes a fixed label into tv_cartype; these exact strings are what
     * submitAudit compares to choose vehicleType 1, 2, 3 or 20.
     */
    private void showCarTypeDialog() {
        new ActionSheetDialog(this, "")
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("普通", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_cartype.setText("普通");
                            }
                        }).addSheetItem("SUV", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_cartype.setText("SUV");
                    }
                }).addSheetItem("MPV", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_cartype.setText("MPV");
                    }
                }).addSheetItem("其他", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_cartype.setText("其他");
                    }
                }).show();
    }
    /**
     * Sets tv_carelec to 是 or 否, the two labels submitAudit turns into newEnergy 1 or 0.
     */
    private void showElecDialog() {
        new ActionSheetDialog(this, "")
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("是", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_carelec.setText("是");
                            }
                        }).addSheetItem("否", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_carelec.setText("否");
                    }
                }).show();
    }
    /**
     * Five fixed labels for the owner's document type. Each must stay identical to its comparison
     * in submitAudit, or no certificateType is sent.
     */
    private void showCardDialog() {
        new ActionSheetDialog(this, "")
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(false)
                .addSheetItem("身份证", ActionSheetDialog.SheetItemColor.Blue,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_membercardtype.setText("身份证");
                            }
                        }).addSheetItem("通行证", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_membercardtype.setText("通行证");
                    }
                }).addSheetItem("军人证", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_membercardtype.setText("军人证");
                    }
                }).addSheetItem("中国绿卡", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_membercardtype.setText("中国绿卡");
                    }
                }).addSheetItem("其他", ActionSheetDialog.SheetItemColor.Blue,
                new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        tv_membercardtype.setText("其他");
                    }
                }).show();
    }
}
