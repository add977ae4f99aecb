/*
 * Static helpers shared by screens: key-value storage in one private preferences file named
 * ytc_user, toasts and a go-to-login dialog, SHA-1 hex digests, version lookup, distance from the
 * app's current position, plate checking, time formatting against the server pattern, masking of
 * phone numbers and plates, and image download, save and load. Missing string keys read back as an
 * empty string and missing int keys as 0.
 */
package com.galridor.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.galridor.application.YTCApplication;
import com.galridor.tcds.LoginActivity;
import com.galridor.ui.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 工具类
 */
public class Tools {

    private static final String PREFS = "ytc_user";
    /** 服务器时间格式 */
    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        // apply() writes in the background, but a following getString in the same process already
        // sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void saveInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void saveInt(Context context, String key, double value) {
        // Truncates toward zero, e.g. 12.9 is stored as 12 and -1.5 as -1.
        saveInt(context, key, (int) value);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    /**
     * 清除保存的用户数据
     */
    public static void clear(Activity activity) {
        // Wipes every key in the file, not just the login keys that UserSaveUtil.saveInfo blanks.
        prefs(activity).edit().clear().apply();
    }

    public static void shortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 提示登录
     */
    public static void showDialog(final Activity activity, String msg) {
        new AlertDialog(activity).builder().setTitle("提示").setMsg(msg)
                .setPositiveButton("去登录", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.startActivity(new Intent(activity, LoginActivity.class));
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                }).show();
    }

    public static void showDialog(Activity activity) {
        showDialog(activity, "您还未登录，请先登录");
    }

    public static String sha1(String text) throws NoSuchAlgorithmException {
        // Each digest byte becomes two lowercase hex digits, so the result is always 40
        // characters; the account tests compare stored passwords against this output.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes());
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static int softVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package gives 0 here and an empty string in
            // softVersionName.
            return 0;
        }
    }

    public static String softVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 当前位置到该点的距离（米）
     */
    public static double gps2m(double lat, double lng) {
        // Haversine distance from YTCApplication's current position: the central angle s, in
        // radians, is multiplied by the constant and rounded, giving whole metres as the doc
        // states, though returned as a double.
        double radLat1 = Math.toRadians(YTCApplication.getLatitude());
        double radLat2 = Math.toRadians(lat);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(YTCApplication.getLongitude()) - Math.toRadians(lng);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return Math.round(s * 6378137.0);
    }

    /**
     * 车牌号校验
     */
    public static boolean isCarnumberNO(String carnumber) {
        // Accepts one listed province character, an uppercase letter, then 5 or 6 uppercase
        // letters or digits, so 7 or 8 characters in all; lowercase input fails.
        return carnumber != null && carnumber.matches(
                "[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5,6}");
    }

    /**
     * 小时数转换成秒数，如 "0.5" -> "1800"
     */
    public static String convertTime(String hours) {
        // For example "1.25" gives 4500; the product is truncated, and non-numeric text throws
        // NumberFormatException.
        return String.valueOf((int) (Double.parseDouble(hours) * 3600));
    }

    /**
     * 秒数转换成 HH:mm:ss
     */
    public static String secToTime(int time) {
        // For example 3725 gives 01:02:05; hours are not wrapped, so 90000 gives 25:00:00.
        return String.format("%02d:%02d:%02d", time / 3600, time / 60 % 60, time % 60);
    }

    /**
     * 服务器时间转换成毫秒
     */
    public static long dateToStamp(String time) throws ParseException {
        // Text not matching the server pattern throws ParseException; the default time zone is
        // used.
        return new SimpleDateFormat(SERVER_TIME).parse(time).getTime();
    }

    public static String stringDateFormat(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern).format(new SimpleDateFormat(SERVER_TIME).parse(time));
        } catch (ParseException e) {
            return time;
        }
    }

    public static String getDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    public static String Date2String(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * 时长（毫秒）转换成 x小时x分钟
     */
    public static String Date2String1(long time) {
        // Whole minutes only, e.g. 5400000 ms gives 1小时30分钟; leftover seconds are dropped.
        long minutes = time / 60000;
        return minutes / 60 + "小时" + minutes % 60 + "分钟";
    }

    /**
     * 当前月份
     */
    public static String getMonth() {
        // Calendar months count from 0, so January gives "1".
        return String.valueOf(Calendar.getInstance().get(Calendar.MONTH) + 1);
    }

    public static int getCurrentMonthLastDay() {
        return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 左边补0到指定长度
     */
    public static String obox(String text, int length) {
        StringBuilder sb = new StringBuilder(text);
        while (sb.length() < length) {
            // For example ("7", 3) gives "007"; text already at or past the length comes back
            // unchanged.
            sb.insert(0, "0");
        }
        return sb.toString();
    }

    /**
     * 只保留数字
     */
    public static String filterNumber(String text) {
        return text.replaceAll("[^0-9]", "");
    }

    public static String strToPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        // Keeps the first 3 characters and everything from index 7, e.g. 13900000002 becomes
        // 139****0002; shorter or null input is returned as is.
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }

    public static String strTocarPlate(String plate) {
        if (plate == null || plate.length() < 5) {
            return plate;
        }
        // Keeps the first two and last two characters, e.g. the 7-character plate 粤B12345 becomes
        // 粤B***45.
        return plate.substring(0, 2) + "***" + plate.substring(plate.length() - 2);
    }

    public static Bitmap GetImageInputStream(String imageUrl) {
        try {
            // Reads over the network; any exception, including the one Android raises for network
            // use on the main thread, is caught and gives null.
            InputStream in = new URL(imageUrl).openStream();
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    public static void SaveImage(Bitmap bitmap, String dir, String name) {
        if (bitmap == null) {
            return;
        }
        try {
            // Creates missing folders, then writes a PNG at full quality; errors are printed and
            // swallowed, so the caller gets no signal.
            new File(dir).mkdirs();
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
