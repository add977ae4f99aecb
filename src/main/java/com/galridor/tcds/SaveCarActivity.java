/*
 * A screen for choosing a parking area. Buttons A to D write the chosen area into tv_choosearea,
 * and Next opens ChooseStallSimulationActivity. onCreate also adds a transparent button at a fixed
 * position inside rl_area. getParkArea sends a QUERYGARAGEBYPARK request with the stored
 * credentials and the given park number; its callbacks do nothing.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.galridor.listener.RequestFinishListener;
import com.galridor.utils.ActivityTaskManager;
import com.galridor.utils.Constance;
import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;

public class SaveCarActivity extends AppCompatActivity implements View.OnClickListener{

    private TextView tv_choosearea;
    private RelativeLayout rl_area;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_appoint);
        ActivityTaskManager.getInstance().putActivity(this);
        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.btn_a).setOnClickListener(this);
        findViewById(R.id.btn_b).setOnClickListener(this);
        findViewById(R.id.btn_c).setOnClickListener(this);
        findViewById(R.id.btn_d).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);
        tv_choosearea = (TextView)findViewById(R.id.tv_choosearea);
        rl_area = (RelativeLayout)findViewById(R.id.rl_area);
        // Created in code, so it takes its id from R.id.btn_test before it is added to rl_area.
        // Its clicks go to its own listener, not to the activity's onClick.
        final Button btn = new Button(this);
        // setX and setY take pixels and place the button at 60, 90 within rl_area.
        btn.setX(60);
        btn.setY(90);
        btn.setBackgroundResource(R.color.transparent);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btn.setId(R.id.btn_test);
        rl_area.addView(btn);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_test:
                Tools.shortToast(this,"111112222233333");
                break;
            case R.id.go_back_img:
                finish();
                break;
            case R.id.btn_a:
                // Choosing an area only changes this label; the Next intent carries no extras.
                tv_choosearea.setText("A区");
                break;
            case R.id.btn_b:
                tv_choosearea.setText("B区");
                break;
            case R.id.btn_c:
                tv_choosearea.setText("C区");
                break;
            case R.id.btn_d:
                tv_choosearea.setText("D区");
                break;
            case R.id.btn_next:
                Intent intent = new Intent();
                intent.setClass(this,ChooseStallSimulationActivity.class);
                startActivity(intent);
                break;
        }
    }

    public void getParkArea(String parkNum){
        RequestParams params = new RequestParams();
        params.put("userNum", Tools.getString(this, "userNum"));
        params.put("token", Tools.getString(this,"token"));
        params.put("parkNum",parkNum);
        HttpUtils.AsyncHttpGet(new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {

            }

            @Override
            public void onFail(String json) {

            }
        }, Constance.QUERYGARAGEBYPARK,params);
    }
}
