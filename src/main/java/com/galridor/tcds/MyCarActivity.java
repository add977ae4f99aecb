/*
 * Lists the signed-in user's vehicles. onCreate registers the screen with ActivityTaskManager,
 * wires the back and add buttons, and calls getCarList. getCarList sends userNum and token read
 * through Tools to Constance.QUERYVEHICLES and, on success, fills mListView through MyCarAdapter.
 * The add button opens AddCarActivity for a result, and onActivityResult clears myCarDatas and
 * fetches again, so the list is rebuilt from the server after an add.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.galridor.adapter.MyCarAdapter;
import com.galridor.listener.RequestFinishListener;
import com.galridor.model.MyCarModel;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.JsonUtils;
import com.galridor.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCarActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView mListView;

    /**
     * Backing list handed to MyCarAdapter; getCarList only appends to it, so any caller wanting a
     * fresh list must clear it first.
     */
    private List<MyCarModel.DataBean> myCarDatas = new ArrayList<>();

    private MyCarAdapter myCarAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_car);

        ActivityTaskManager.getInstance().putActivity(this);

        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.iv_addcar).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.mycar_list);

        getCarList();
    }

    private void getCarList() {
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(MyCarActivity.this, "userNum"));
        params.put("token", Tools.getString(MyCarActivity.this, "token"));
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                // The parsed data is appended and a new adapter is built and set on each
                // successful response, rather than notifying an existing one.
                MyCarModel myCarModel = JsonUtils.shareJsonUtils().parseJson2Obj(json, MyCarModel.class);
                myCarDatas.addAll(myCarModel.getData());
                myCarAdapter = new MyCarAdapter(MyCarActivity.this, myCarDatas);
                mListView.setAdapter(myCarAdapter);
            }

            @Override
            public void onFail(String json) {
                // A null body is treated as a network failure; otherwise the body's ret code picks
                // the message, e.g. ret 101 shows the expired-login dialog, while ret 7 with msg
                // "x" falls to default and toasts "失败:x7".
                if (json != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(json);
                        int ret = jsonObject.getInt("ret");
                        switch (ret) {
                            case 100:
                            case 101:
                            case 102:
                                Tools.showDialog(MyCarActivity.this, "登录信息已过期，请重新登录");

                                break;
                            case 500:
                                Tools.shortToast(MyCarActivity.this, "失败，系统错误");
                                break;
                            default:
                                Tools.shortToast(MyCarActivity.this, "失败:" + jsonObject.getString("msg") + jsonObject.getInt("ret"));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Tools.shortToast(MyCarActivity.this, "网络异常");
                }
            }
        }, Constance.QUERYVEHICLES, params);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 from the add button coming back with result code 1002 triggers a
        // reload; any other result leaves the list as it is.
        if (requestCode == 1001 && resultCode == 1002) {
            // Cleared first because getCarList appends; without it every reload would show the
            // existing cars twice.
            myCarDatas.clear();
            getCarList();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.iv_addcar:
                Intent intent = new Intent();
                intent.setClass(MyCarActivity.this, AddCarActivity.class);
                startActivityForResult(intent, 1001);
                break;
            default:
                break;
        }
    }
}
