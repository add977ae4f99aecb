/*
 * Reads a QR code from a photo. When the screen opens, and again on each btn_scan tap, it asks the
 * camera app for a picture. The returned thumbnail goes through ZXing, and the text found, or a
 * fixed message, is shown in tv_result. The capture request and its result are matched by request
 * code 1001.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.galridor.utils.ActivityTaskManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * 扫一扫: the camera takes a picture and the QR code in it is read.
 */
public class ScannerActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView tv_result;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        ActivityTaskManager.getInstance().putActivity(this);
        tv_result = (TextView) findViewById(R.id.tv_result);
        findViewById(R.id.btn_scan).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
        // Opens the camera at once, so the user goes straight to taking a picture.
        scan();
    }

    private void scan() {
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture or a missing intent leaves the previous result text in place.
        if (requestCode == 1001 && resultCode == RESULT_OK && data != null) {
            // Without EXTRA_OUTPUT, the camera app returns only a small thumbnail Bitmap under the
            // "data" extra, and that thumbnail is what gets decoded.
            tv_result.setText(decode((Bitmap) data.getExtras().get("data")));
        }
    }

    private static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // The stride equals the width, so the ARGB rows are packed back to back; a 160x120
        // thumbnail fills 19200 ints.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            // RGBLuminanceSource turns the ARGB pixels into grey levels, HybridBinarizer
            // thresholds them into black and white, and QRCodeReader looks for one QR code in the
            // result.
            return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels)))).getText();
        } catch (ReaderException e) {
            return "未识别到二维码";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                scan();
                break;
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
