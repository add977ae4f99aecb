/*
 * Lets the member edit nickname, introduction and sex and save them. The submit button rejects a
 * blank name and otherwise calls editData, which sends a GET with the member id and the three
 * values. On success the returned user info is parsed, stored locally through UserSaveUtil and
 * confirmed with a toast, and the screen finishes with result code 1002. On failure a toast shows
 * the server message or a generic error. A separate control opens EditPwdActivity.
 */
package com.galridor.tcds;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.UserInfoModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;
import com.galridor.utils.UserSaveUtil;

/**
 * 编辑资料界面
 */
public class EditDataActivity extends BaseActivity implements View.OnClickListener{
	/** 性别 0 男士 1 女士 */
	private int sex=0;
	/** 用户名 简介输入框 */
	private EditText edit_name,edit_intro;
	/** 性别选项 */
	private TextView sex_man, sex_woman;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xgzl);
		//将当前Activity加入到列表中
		ActivityTaskManager.getInstance().putActivity(this);
		initView();
	}

	/**
	 * 初始化视图
	 */
	public void initView(){
		edit_name = (EditText) findViewById(R.id.edit_name);
		edit_intro = (EditText) findViewById(R.id.edit_intro);
		sex_man = (TextView) findViewById(R.id.sex_man);
		sex_woman = (TextView) findViewById(R.id.sex_woman);
		// Both back controls only finish the screen, keeping the default result.
		findViewById(R.id.go_back_img).setOnClickListener(this);
		findViewById(R.id.go_back_txt).setOnClickListener(this);
		findViewById(R.id.tjcl_btn).setOnClickListener(this);
		findViewById(R.id.edit_pwd).setOnClickListener(this);
		findViewById(R.id.ll_sex_seleced).setOnClickListener(this);
	}

	/**
	 * Sends the name and resume exactly as typed, plus the current sex. The resume may be empty,
	 * because only the name is checked before this call.
	 */
	public void editData(String name, String resume){
		RequestParams params = new RequestParams();

		params.put("memberId", Tools.getString(getApplicationContext(), "id"));
		params.put("nickname", name);
		params.put("sex", sex);
		params.put("resume", resume);

		HttpUtils.AsyncHttpGet(new RequestFinishListener() {
			@Override
			public void onsuccess(String json) {
				Log.d("tag", json);
				// 转化为实体类对象
				UserInfoModel model = JsonUtils.shareJsonUtils().parseJson2Obj(json, UserInfoModel.class);
				// 保存我的信息
				UserSaveUtil.saveMyInfo(getApplicationContext(), model.getData());

    			Tools.shortToast(getApplicationContext(), "修改资料成功！");

				// Result 1002 lets the launching screen tell a saved edit apart from a plain back
				// press, which leaves the default cancelled result.
				setResult(1002);
				finish();
			}
			@Override
			public void onFail(String json) {
				if (json != null) {
					Tools.shortToast(getApplicationContext(), json);
				} else {
					Tools.shortToast(getApplicationContext(), "服务器异常");
				}
			}
		}, Constance.EDIT_DATA, params);
	}

	/**
	 * 点击事件
	 */
    @SuppressLint("NewApi")
	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.go_back_txt:
                finish();
                break;
            case R.id.edit_pwd:
                Intent intent = new Intent(getApplicationContext(), EditPwdActivity.class);
                startActivity(intent);
                break;
            case R.id.tjcl_btn:
                String name = edit_name.getText().toString();
                // A name that is empty or only whitespace is rejected; for example, "  " trims to
                // length 0. When the name passes, the untrimmed text is what gets sent.
                if(name == null || name.trim().length() <= 0) {
                	Toast.makeText(this, "用户名不能为空！", Toast.LENGTH_SHORT).show();
					return;
				}
                String intro= edit_intro.getText().toString();

                editData(name, intro);
                break;
            case R.id.ll_sex_seleced:
                // sex starts at 0 on every launch, because no saved value is loaded. Each tap
                // flips it between 0 and 1 and swaps both backgrounds so exactly one side shows
                // the selected style. A value other than 0 or 1 would match neither branch and
                // would not change.
                if (sex == 0) {
                    sex = 1;
                    // With sex now 1, the left item gets the unselected style and the right item
                    // the selected one.
                    sex_man.setBackground(getResources().getDrawable(R.drawable.sex_left_unstyle));
                    sex_woman.setBackground(getResources().getDrawable(R.drawable.sex_right_onstyle));
                } else if (sex == 1) {
                    sex = 0;
                    sex_man.setBackground(getResources().getDrawable(R.drawable.sex_left_onstyle));
                    sex_woman.setBackground(getResources().getDrawable(R.drawable.sex_right_unstyle));
                }
                break;
        }
	}
}
