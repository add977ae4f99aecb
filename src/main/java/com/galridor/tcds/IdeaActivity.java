/*
 * Collects user feedback: nine check boxes act as tags and a text box holds the note. On submit,
 * onClick joins the texts of the checked boxes with "|" and requires both tags and note before
 * calling submitFeedback. submitFeedback posts them to Constance.FEEDBACK with the stored userNum
 * and token and a fixed image file as pic1. The callbacks answer only with toasts or a re-login
 * dialog.
 */
package com.galridor.tcds;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class IdeaActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText et_content;
    private List<CheckBox> btns = new ArrayList<>();
    /**
     * Matched by index to btns in initView, so the loop bound of 9 must equal this array's length.
     */
    private int[] btn = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9};
    /**
     * Gains one entry for every check change, whether on or off; only its emptiness is read, to
     * tell whether any box was ever touched.
     */
    private List<Boolean> btn_ischecked = new ArrayList<>();
    private String tags;

    private GridView noScrollgridview;

    public final static int PHOTOHRAPH = 1;
    public final static int PHOTOZOOM = 2;
    private Uri imageUrl;
    public final static int PHOTORESOULT = 3;

    public static final String IMAGE_UNSPECIFIED = "image/*";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idea);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.btn_submit).setOnClickListener(this);
        initView();
    }

    private void initView() {
        for (int i = 0; i < 9; i++) {
            btns.add((CheckBox) findViewById(btn[i]));
            btns.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    btn_ischecked.add(isChecked);
                }
            });
        }

        et_content = (EditText) findViewById(R.id.et_content);
    }

    private void submitFeedback() {
        // pic1 always refers to nopic.png in a ytParking folder on external storage.
        File chooseFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/ytParking",
                "nopic.png");
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this, "token"));
        params.put("tags", tags);
        params.put("note", et_content.getText().toString());
        try {
            // An empty file is created if none exists; if creating or attaching it throws, the
            // exception is logged and the request goes out without pic1.
            if (!chooseFile.exists()) {
                chooseFile.createNewFile();
            }
            params.put("pic1", chooseFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        HttpUtils.AsyncHttpPost(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                Log.d("debug", json);
                // Success only shows a toast; the screen stays open and the fields keep their
                // contents.
                Tools.shortToast(IdeaActivity.this, "反馈成功");
            }

            @Override
            public void onFail(String json) {
                Log.d("debug", String.valueOf(json));
                if (json != null) {
                    try {
                        JSONObject obj = new JSONObject(json);
                        switch (obj.getInt("ret")) {
                            case 100:
                                Tools.showDialog(IdeaActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 101:
                                Tools.showDialog(IdeaActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 102:
                                Tools.showDialog(IdeaActivity.this, "登录信息已过期，请重新登录");
                                break;
                            case 500:
                                Tools.shortToast(IdeaActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(IdeaActivity.this, "失败:" + obj.getString("msg") + obj.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("debug", "请求失败");
                    Tools.shortToast(IdeaActivity.this, "网络异常");
                }
            }
        }, Constance.FEEDBACK, params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.btn_submit:
                StringBuffer sbf = new StringBuffer();
                // An empty list means no box has changed state yet and gives the same toast as
                // having no tags. Checking and then unchecking passes this test, but the rebuilt
                // tags below come out empty.
                if (btn_ischecked.size() != 0) {
                    for (int i = 0; i < btns.size() ; i++) {
                        if (btns.get(i).isChecked()) {
                            sbf.append(btns.get(i).getText().toString());
                            sbf.append("|");
                        }
                    }
                    // The trailing separator is dropped: if the second and fifth boxes are checked
                    // with texts A and B, "A|B|" becomes "A|B". With none checked, tags is "".
                    tags = sbf.length() > 0 ? sbf.toString().substring(0, sbf.length() - 1) : "";
                    if (!TextUtils.isEmpty(tags)) {
                        // The note must also be non-empty before anything is sent.
                        if (!TextUtils.isEmpty(et_content.getText().toString())) {
                            submitFeedback();
                        } else {
                            Tools.shortToast(this, "请填写反馈内容");
                        }
                    } else {
                        Tools.shortToast(this, "请选择反馈标签");
                    }

                } else {
                    Tools.shortToast(this, "请选择反馈标签");
                }
                break;
        }
    }
}
