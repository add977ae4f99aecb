/*
 * Drives the account screens end to end against a local test server whose data store the tests
 * read and edit directly through server.store tables such as user, smsCode, coupon, userCoupon and
 * app. Each test launches screens, types into fields, clicks, and follows started intents with
 * nextStarted and receiveResult, then checks toasts, view text, saved preferences and server rows.
 * requestLines hooks the shared HTTP client so tests can assert that logins and password changes
 * send POSTs with no credentials in the request line. Server-dependent checks go through waitFor
 * or waitForToast, while local validation is asserted at once.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.galridor.utils.HttpUtils;
import com.galridor.utils.Tools;
import com.loopj.android.http.AsyncHttpClient;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, log in, passwords, personal center and profile, settings, the older profile editor. */
public class AccountTest extends AppTestBase {

    /**
     * Phone for the account the register tests create; the failed-registration test ends by
     * asserting it has no user row.
     */
    private static final String NEW_PHONE = "13900000002";

    /**
     * Sets text directly, without key events or focus changes.
     */
    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void opens(Activity screen, int id, Class<?> next) {
        screen.findViewById(id).performClick();
        assertEquals(next.getName(), nextStarted(screen).getComponent().getClassName());
    }

    private static String smsCode(String phone) {
        // Reads the code the server stored for this number, so the test types the real code
        // without an SMS; a missing row makes the get call fail.
        return (String) server.store.first("smsCode", "mobile", phone).get("code");
    }

    private static Map<String, Object> user(String phone) {
        return server.store.first("user", "mobile", phone);
    }

    /** Records the request lines the app sends from now on. */
    private static List<String> requestLines() throws Exception {
        // Reaches HttpUtils' private static client by name, so that field must keep its name and
        // type.
        Field field = HttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        DefaultHttpClient client = (DefaultHttpClient) ((AsyncHttpClient) field.get(null)).getHttpClient();
        // A thread-safe list, because the interceptor runs on the HTTP worker threads while the
        // test reads the list.
        List<String> lines = new CopyOnWriteArrayList<>();
        // Drops a recorder left by an earlier test on the same shared client, so lines are not
        // recorded twice or into a stale list.
        client.removeRequestInterceptorByClass(Recorder.class);
        client.addRequestInterceptor(new Recorder(lines));
        return lines;
    }

    private record Recorder(List<String> lines) implements HttpRequestInterceptor {
        public void process(HttpRequest request, HttpContext context) {
            // The request line holds method, URI with query string and protocol, so a parameter
            // sent in the URL shows up here while one in a POST body does not.
            lines.add(request.getRequestLine().toString());
        }
    }

    /** A small real PNG, 40 x 30. */
    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Encoded with ImageIO, so the bytes are a real PNG the app can decode; the 40 width is
        // what the avatar test checks.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void registerWithTheSmsCodeThenLogInWithTheNewAccount() throws Exception {
        List<String> sent = requestLines();
        LoginActivity login = launch(LoginActivity.class);
        login.findViewById(R.id.tv_register).performClick();
        Intent toRegister = nextStarted(login);
        RegisterActivity register = launch(RegisterActivity.class, toRegister);
        opens(register, R.id.tv_xieyi, ServerNoticeActivity.class);
        type(register, R.id.et_register_phone, NEW_PHONE);
        register.findViewById(R.id.btn_sendcode).performClick();
        waitForToast("验证码发送成功，请注意查收短信");
        type(register, R.id.et_register_password, "abcdef");
        // Typed only after the success toast, by which point the server has stored the code.
        type(register, R.id.et_register_code, smsCode(NEW_PHONE));
        ((CheckBox) register.findViewById(R.id.rb_xieyi)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitFor(register::isFinishing);
        // Compared with the same hex SHA-1 that Tools produces.
        assertEquals(Tools.sha1("abcdef"), user(NEW_PHONE).get("password"));

        // Hands register's result back to login by hand; login is expected to fill its phone field
        // from it.
        shadowOf(login).receiveResult(toRegister, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals(NEW_PHONE, text(login, R.id.et_login_phone));
        login.findViewById(R.id.btn_login).performClick();
        // Login counts as done once the saved userNum matches the server row; the request checks
        // run after it, so both POSTs are recorded.
        waitFor(() -> Tools.getString(app, "userNum").equals(user(NEW_PHONE).get("userNum")));
        assertTrue(sent.toString(), sent.stream().anyMatch(line -> line.startsWith("POST") && line.contains("user/register")));
        // Case-sensitive: password= or smsCode= in a line would mean credentials went into the
        // URL, as a GET would send them.
        assertTrue(sent.toString(), sent.stream().noneMatch(line -> line.contains("password=") || line.contains("smsCode=")));
    }

    @Test
    public void registerGivesTheMessageOfEachMistake() {
        RegisterActivity register = launch(RegisterActivity.class);
        // Validation order under test: empty phone, short password (the field is still empty),
        // unticked agreement, then two server refusals; the first three toasts are checked at
        // once, without waiting.
        register.findViewById(R.id.btn_sendcode).performClick();
        assertEquals("手机号码不能为空！", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_phone, NEW_PHONE);
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("密码不能少于6位!", ShadowToast.getTextOfLatestToast());
        type(register, R.id.et_register_password, "abcdef");
        type(register, R.id.et_register_code, "abc");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("请阅读并勾选用户使用协议", ShadowToast.getTextOfLatestToast());
        ((CheckBox) register.findViewById(R.id.rb_xieyi)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();
        waitForToast("注册失败，短信验证码不对");
        // The code is still wrong here, yet the expected toast is the duplicate-number one, so the
        // server must check the number first.
        type(register, R.id.et_register_phone, PHONE);
        register.findViewById(R.id.btn_register).performClick();
        waitForToast("注册失败，手机号码已被注册");
        assertNull(user(NEW_PHONE));
    }

    @Test
    public void logInStoresTheUserAndOpensHome() throws Exception {
        List<String> sent = requestLines();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_login_phone, PHONE);
        type(login, R.id.et_login_password, "654321");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("登录失败，用户密码不对");
        type(login, R.id.et_login_password, PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
        assertEquals(user(PHONE).get("token"), Tools.getString(app, "token"));
        assertEquals("1", Tools.getString(app, "id"));
        assertEquals("车主小王", Tools.getString(app, "nickName"));
        // A fresh MainActivity shows the stored balance with a ¥ prefix and one decimal.
        assertEquals("¥100.0", text(launch(MainActivity.class), R.id.tv_money));
        assertTrue(sent.toString(), sent.stream().anyMatch(line -> line.startsWith("POST") && line.contains("user/login")));
        assertTrue(sent.toString(), sent.stream().noneMatch(line -> line.contains("password=")));
    }

    @Test
    public void aForgottenPasswordIsResetWithTheSmsCode() throws Exception {
        List<String> sent = requestLines();
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_login_phone, PHONE);
        login.findViewById(R.id.tv_forgetpwd).performClick();
        // Only the login screen got the phone number, so the intent it starts must carry it to the
        // reset screen for the code request.
        Intent toForget = nextStarted(login);
        ForgetPasswordActivity forget = launch(ForgetPasswordActivity.class, toForget);
        forget.findViewById(R.id.btn_msgcode).performClick();
        waitForToast("验证码发送成功，请注意查收短信");
        type(forget, R.id.forgetpassword_tv_code, "abc");
        type(forget, R.id.forgetpassword_tv_password, "abcdef");
        type(forget, R.id.forgetpassword_tv_password2, "abcdef");
        forget.findViewById(R.id.btn_forgetpassword).performClick();
        waitForToast("密码重置失败，短信验证码不对");
        type(forget, R.id.forgetpassword_tv_code, smsCode(PHONE));
        forget.findViewById(R.id.btn_forgetpassword).performClick();
        waitFor(forget::isFinishing);
        assertEquals(Tools.sha1("abcdef"), user(PHONE).get("password"));
        // The capital P catches parameter names ending in Password, such as newPassword=, which a
        // lower-case check would miss.
        assertTrue(sent.toString(), sent.stream().noneMatch(line -> line.contains("Password=") || line.contains("smsCode=")));

        shadowOf(login).receiveResult(toForget, shadowOf(forget).getResultCode(), shadowOf(forget).getResultIntent());
        // Nothing is typed before this click, so the result from the reset screen has to fill
        // login's fields for the login to succeed.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !Tools.getString(app, "token").isEmpty());
    }

    @Test
    public void changingThePasswordNeedsTheOldOne() throws Exception {
        logIn();
        List<String> sent = requestLines();
        SettingActivity settings = launch(SettingActivity.class);
        settings.findViewById(R.id.ll_edit_pwd).performClick();
        EditPwdActivity edit = launch(EditPwdActivity.class, nextStarted(settings));
        type(edit, R.id.edit_et_oldpassword, "654321");
        type(edit, R.id.edit_et_newpassword, "abcdef");
        type(edit, R.id.edit_et_newpassword2, "abcdeg");
        edit.findViewById(R.id.edit_btn_ok).performClick();
        // The mismatch is caught locally, so the toast is checked at once; the wrong old password
        // needs the server and is awaited.
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.edit_et_newpassword2, "abcdef");
        edit.findViewById(R.id.edit_btn_ok).performClick();
        waitForToast("密码修改失败，旧密码错误");
        type(edit, R.id.edit_et_oldpassword, PASSWORD);
        edit.findViewById(R.id.edit_btn_ok).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertEquals(Tools.sha1("abcdef"), user(PHONE).get("password"));
        assertTrue(sent.toString(), sent.stream().noneMatch(line -> line.contains("Password=")));
    }

    @Test
    public void personalCenterShowsNameAvatarBalanceAndCouponsAndOpensItsEntries() throws Exception {
        logIn();
        byte[] head = png();
        // Serves the PNG bytes at images/head.png on the test server, and the user row's pic
        // points there under the app's image prefix.
        server.file("images/head.png", call -> head);
        user(PHONE).put("pic", System.getProperty("galridor.server") + "images/head.png");
        // 12345 in the row must show as 123.45 in the center, i.e. divided by 100.
        user(PHONE).put("balance", 12345);
        for (String couponNum : new String[]{"UC1", "UC2"}) {
            // Each coupon copies the first coupon row and is given userNum U0001 with status 0;
            // the center must then count 2.
            Map<String, Object> coupon = new LinkedHashMap<>(server.store.table("coupon").get(0));
            coupon.put("userNum", "U0001");
            coupon.put("couponNum", couponNum);
            coupon.put("status", 0);
            server.store.table("userCoupon").add(coupon);
        }
        MyCentetActivity center = launch(MyCentetActivity.class);
        assertEquals("车主小王", text(center, R.id.tv_nickmane));
        waitFor(() -> text(center, R.id.tv_money).equals("123.45") && text(center, R.id.mycenter_tv_coupon).equals("2"));
        ImageView avatar = center.findViewById(R.id.image_head);
        // A width of 40 proves the served PNG itself was decoded and set on the view.
        waitFor(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 40);

        // Each view id paired with the screen it must start; two ids lead to the wallet.
        Object[][] entries = {{R.id.tv_setting, SettingActivity.class}, {R.id.ll_personal, PersonalActivity.class},
                {R.id.ll_mywallet, MyWalletActivity.class}, {R.id.rl_mymoney, MyWalletActivity.class},
                {R.id.rl_coupon, CouponActivity.class}, {R.id.ll_mycar, MyCarActivity.class},
                {R.id.ll_myappoint, MyAppointActivity.class}, {R.id.ll_stopcardata, StopCarDataActivity.class},
                {R.id.ll_elecdata, StopChargeActivity.class}, {R.id.ll_rentdata, RentStallActivity.class},
                {R.id.ll_share, ShareActivity.class}};
        for (Object[] entry : entries) {
            opens(center, (Integer) entry[0], (Class<?>) entry[1]);
        }
    }

    @Test
    public void editTheProfileTheBirthdayAndTheAvatar() throws Exception {
        logIn();
        PersonalActivity personal = launch(PersonalActivity.class);
        assertEquals("男", text(personal, R.id.personal_tv_sex));
        personal.findViewById(R.id.ll_nikename).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((TextView) input.findViewById(R.id.et_editname)).setText("小李");
        input.findViewById(R.id.btn_pos).performClick();
        waitFor(() -> text(personal, R.id.personal_tv_nickname).equals("小李"));
        assertEquals("小李", user(PHONE).get("nickName"));

        personal.findViewById(R.id.ll_sex).performClick();
        AlertDialog sheet = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the sheet must display 女 and store sex 2 on the server.
        shadowOf(sheet.getListView()).performItemClick(1);
        waitFor(() -> text(personal, R.id.personal_tv_sex).equals("女"));
        assertEquals(2, user(PHONE).get("sex"));

        // the picker opens at the saved birthday, 1990-01-01; turning the year wheel down by 50 rows picks 1940, a year
        // whose two digits must read back into the last century
        personal.findViewById(R.id.ll_birthday).performClick();
        ViewGroup sheetView = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        View years = ((ViewGroup) sheetView.getChildAt(1)).getChildAt(0);
        // Runs pending layout so the wheel has a height before one row is taken as a fifth of it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        float row = years.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up all reuse time t, so no fling timing is involved; the confirm control
        // clicked next is the second child of the sheet's first child.
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, row * 50, 0));
        years.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, row * 50, 0));
        ((ViewGroup) sheetView.getChildAt(0)).getChildAt(1).performClick();
        String birthday = "1940-01-01";
        waitFor(() -> text(personal, R.id.tv_birthday).equals(birthday));
        assertEquals(birthday, user(PHONE).get("birthday"));

        // the gallery hands back a picture; the crop step hands back its bitmap
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.png");
        // Written to external storage so the gallery result below can point at a real file by its
        // file Uri.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            out.write(png());
        }
        ShadowActivity screen = shadowOf(personal);
        // Camera permission is granted up front so choosing item 0 goes straight to the capture
        // intent.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        personal.findViewById(R.id.ll_imghead).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent camera = screen.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        screen.receiveResult(camera, Activity.RESULT_CANCELED, null);
        // After the cancelled capture the next recorded start must have request code -1, so no
        // crop or upload request follows a cancel.
        assertEquals(-1, screen.getNextStartedActivityForResult().requestCode);
        personal.findViewById(R.id.ll_imghead).performClick();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(1);
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        // The crop request must be built on the picked file's Uri, and the bitmap it returns in
        // the data extra is what gets uploaded.
        assertEquals(Uri.fromFile(picked), crop.getData());
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", BitmapFactory.decodeFile(picked.getPath())));
        waitForToast("上传头像成功!");
        // The new picture URL is checked by its image prefix only.
        assertTrue(((String) user(PHONE).get("pic")).startsWith(System.getProperty("galridor.server") + "images/"));
    }

    @Test
    public void settingsSpeakHelpCheckTheVersionAndLogOut() {
        logIn();
        SettingActivity settings = launch(SettingActivity.class);
        ToggleButton voice = settings.findViewById(R.id.tb_yuyin);
        voice.performClick();
        assertTrue(voice.isChecked());
        // Turning voice on must speak the notice text through TextToSpeech.
        assertEquals("语音技术由科大讯飞提供", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        voice.performClick();
        assertFalse(voice.isChecked());
        settings.findViewById(R.id.ll_helpcenter).performClick();
        launch(HelpActivity.class, nextStarted(settings)).findViewById(R.id.btn_back).performClick();
        opens(settings, R.id.ll_aboutus, AboutUsActivity.class);
        opens(settings, R.id.ll_idea, IdeaActivity.class);
        opens(settings, R.id.ll_checknew, CheckNewActivity.class);

        // Confirming the dialog must both clear the saved userNum and remove the token from the
        // server row.
        settings.findViewById(R.id.btn_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
        assertEquals("", Tools.getString(app, "userNum"));
        assertNull(user(PHONE).get("token"));
    }

    @Test
    public void checkNewSaysCurrentOrDownloadsTheNewerVersion() {
        // verCode 1 is treated as current, 0 as older and still current, and 2 as newer; V1.0 and
        // V1.1 are the names the screen shows.
        server.store.table("app").get(0).put("verCode", 1);
        CheckNewActivity check = launch(CheckNewActivity.class);
        assertEquals("V1.0", text(check, R.id.tv_currentcode));
        waitForToast("已是最新版本");
        server.store.table("app").get(0).put("verCode", 0);
        // Resets the toast history so the second wait sees a new toast rather than the first one.
        ShadowToast.reset();
        check.findViewById(R.id.ll_checknew).performClick();
        waitForToast("已是最新版本");
        server.store.table("app").get(0).put("verCode", 2);
        check.findViewById(R.id.ll_checknew).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("V1.1", text(check, R.id.tv_newcode));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent install = nextStarted(check);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's file must hold the full 20480-byte download and sit outside
        // external storage.
        assertEquals(20480, new File(install.getData().getPath()).length());
        assertFalse(install.getData().getPath().startsWith(Environment.getExternalStorageDirectory().getPath()));
    }

    @Test
    public void checkNewOffersNothingWhenTheReplyLacksAField() throws Exception {
        // With force missing, the screen still parses the version name but must offer no update
        // dialog and leave the new-version text empty.
        server.store.table("app").get(0).remove("force");
        CheckNewActivity check = launch(CheckNewActivity.class);
        // Reads the private field newVerName by reflection to know the reply has been handled
        // before asserting that nothing appeared.
        Field offered = CheckNewActivity.class.getDeclaredField("newVerName");
        offered.setAccessible(true);
        waitFor(() -> {
            try {
                return "1.1".equals(offered.get(check));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // Drains the main looper so any dialog the reply would post has had its chance to show.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("", text(check, R.id.tv_newcode));
    }

    @Test
    public void olderEditDataSavesNameSexAndIntro() {
        logIn();
        EditDataActivity edit = launch(EditDataActivity.class);
        edit.findViewById(R.id.tjcl_btn).performClick();
        assertEquals("用户名不能为空！", ShadowToast.getTextOfLatestToast());
        opens(edit, R.id.edit_pwd, EditPwdActivity.class);
        type(edit, R.id.edit_name, "老王");
        type(edit, R.id.edit_intro, "爱停车");
        // One tap on the sex selector changes the value to 2.
        edit.findViewById(R.id.ll_sex_seleced).performClick();
        edit.findViewById(R.id.tjcl_btn).performClick();
        waitFor(edit::isFinishing);
        // Result code 1002 must be set on success, and the saved token must survive the save
        // unchanged.
        assertEquals(1002, shadowOf(edit).getResultCode());
        Map<String, Object> user = user(PHONE);
        assertEquals("老王", user.get("nickName"));
        assertEquals(2, user.get("sex"));
        assertEquals("爱停车", user.get("userSign"));
        assertEquals("老王", Tools.getString(app, "nickName"));
        assertEquals(user.get("token"), Tools.getString(app, "token"));
    }
}
