/*
 * Confirms a purchase whose price and area come from a ZFModel passed in the launching intent.
 * Tapping the bank label opens XZYHActivity, and the Uri it returns is written into xzyy_txt as
 * text. The pay button accepts only once that label holds a bank. It then shows a success toast
 * and closes the screen.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galridor.model.ZFModel;
import com.galridor.utils.ActivityTaskManager;

public class CPZFActivity extends BaseActivity implements View.OnClickListener {
    private TextView xzyy_txt;

    /**
     * Request code that onActivityResult matches to recognise the bank picker's reply.
     */
    private static final int REQUEST_CODE = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aczf);
        ActivityTaskManager.getInstance().putActivity(this);

        findViewById(R.id.go_back_img).setOnClickListener(this);
        findViewById(R.id.go_back_txt).setOnClickListener(this);
        findViewById(R.id.xzyy_txt).setOnClickListener(this);
        findViewById(R.id.ggzf_btn).setOnClickListener(this);

        //接收数据
        Bundle bundle = this.getIntent().getExtras();
        //接收ZFModel对象
        ZFModel model = (ZFModel) bundle.getSerializable("model");
        // The caller must supply extras holding a ZFModel under the key "model", since the bundle
        // and the model are both used without a null check.
        TextView textView = (TextView) findViewById(R.id.price);
        textView.setText(model.getPrice());
        TextView sazt = (TextView) findViewById(R.id.sazt);
        sazt.setText(model.getTfzt());

        xzyy_txt = (TextView) findViewById(R.id.xzyy_txt);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back_img:
                finish();
                break;
            case R.id.go_back_txt:
                finish();
                break;
            case R.id.xzyy_txt:
                Intent intent = new Intent();
                intent.setClass(this, XZYHActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;
            case R.id.ggzf_btn:
                String xzyh = xzyy_txt.getText().toString();
                // The label must hold more than one non-blank character. For example, an empty
                // label trims to length 0, so the choose-a-bank toast is shown and the screen
                // stays open.
                if (xzyh == null || xzyh.trim().length() <= 1) {
                    Toast.makeText(this, "请选择银行支付！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, "购买产品成功成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE:
                // Only an OK result updates the label; any other result keeps the previous text.
                // An OK reply is expected to carry a data Uri.
                if (resultCode == RESULT_OK) {
                    Uri uriData = data.getData();
                    xzyy_txt.setText(uriData.toString());
                }
                break;
            default:
                break;
        }
    }
}
