/*
 * Builds a platform AlertDialog with an EditText as its content. Its two buttons report to the
 * OnDialogClickCallBack: 确定 calls submit with the typed code, and 取消 calls onCanel.
 */
package com.galridor.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.galridor.listener.OnDialogClickCallBack;

/**
 * Asks for a coupon code; 确定 submits the typed code, 取消 cancels.
 */
public class CouponDialog extends android.app.AlertDialog {

    public CouponDialog(Context context, final OnDialogClickCallBack callBack) {
        super(context);
        final EditText et_code = new EditText(context);
        et_code.setHint("请输入优惠码");
        setTitle("兑换优惠券");
        setView(et_code);
        setButton(BUTTON_POSITIVE, "确定", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The code is trimmed first, so an empty or blank entry arrives as an empty
                // string.
                callBack.submit(et_code.getText().toString().trim());
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callBack.onCanel();
            }
        });
    }
}
