/*
 * Robolectric tests of the home screen, run against a backend whose rows each test edits through
 * server.store before launching a screen. Most tests open MainActivity, advance the paused main
 * looper so delayed work runs, then poll with waitFor until the replies have reached the views.
 * The update tests hold the store's monitor while launching, so any server code that locks the
 * same object waits until launch returns. They also read the private newVerName field by
 * reflection to know when the version reply has been handled. Screens a click starts are checked
 * through the intents that nextStarted takes off the activity.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.galridor.model.NearbyModel;
import com.galridor.ui.AlertDialogLoading;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

    /** Opens the home screen and lets its 3 s location wait pass. */
    private MainActivity home() {
        MainActivity main = launch(MainActivity.class);
        // Under Robolectric's paused looper, tasks posted with a delay run only when the test
        // moves the clock forward, as idleFor does here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return main;
    }

    @Test
    public void showsTheNearestParkTheUsersBalanceAndTheBanner() {
        logIn();
        MainActivity main = home();
        // The park name is the sign that the nearby-park reply has been shown; the title and
        // counts below are asserted without a wait, so they rely on being set by then.
        waitFor(() -> text(main, R.id.tv_parkname).equals("会展中心立体车库"));
        assertEquals("您附近有2家停车场（2）家立体车库", text(main, R.id.tv_title));
        // The regex accepts any whole distance from 400 to 499 metres printed with a trailing .0,
        // such as 445.0m on the map card, so the exact figure is not pinned.
        assertTrue(text(main, R.id.tv_parkdistance).matches("4\\d\\d\\.0m"));
        assertEquals("12", text(main, R.id.tv_parkstall_count));
        assertEquals("12", text(main, R.id.tv_parkstall_free));
        assertEquals("4", text(main, R.id.tv_parkstall_elec));
        // The balance gets its own wait, since it may arrive after the park reply.
        waitFor(() -> text(main, R.id.tv_money).equals("¥100.0"));

        android.support.v4.view.ViewPager banner = main.findViewById(R.id.view_pager);
        // The page is read before the clock moves; four seconds later it must be exactly one page
        // further, so a banner that did not turn, or turned twice in that span, fails.
        int page = banner.getCurrentItem();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(page + 1, banner.getCurrentItem());
    }

    @Test
    public void withoutALocationFixTheCardSaysNoPark() {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A null last-known GPS fix leaves the screen with no position when its 3 s wait ends.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        MainActivity main = home();
        assertEquals("附近没有停车场", text(main, R.id.tv_parkname));
        assertEquals("当前环境无法定位，停车场加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndDownloadsIt() {
        // the reply waits until the window has its focus, as on a device
        synchronized (server.store) {
            launch(MainActivity.class);
        }
        // The dialog is polled for, as it appears only after the version reply has been handled.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请升级APP至版本V1.1", shadowOf(dialog).getTitle().toString());
        // Pressing the positive button starts the download, whose outcome is seen only through the
        // toast awaited below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the stand-in's package is not signed like this app, so the app refuses to install it
        waitForToast("安装包校验失败，请重新下载");
    }

    @Test
    public void theSameOrAnOlderVersionOffersNothing() throws Exception {
        // newVerName is private, so reflection reads it; it takes the server's verName once the
        // reply is parsed, which tells the loop that a missing dialog is not just a late one.
        Field offered = MainActivity.class.getDeclaredField("newVerName");
        offered.setAccessible(true);
        // The loop covers an equal and a lower version code; the seeded row, offering 1.1, does
        // bring up a dialog in aNewerVersionOffersTheUpdateAndDownloadsIt.
        for (int verCode : new int[]{1, 0}) {
            // The seeded app row is edited in place, so the second pass overwrites the first
            // pass's values.
            server.store.table("app").get(0).put("verCode", verCode);
            // Each pass gets its own verName, 0.1 or 0.0, so the wait below cannot be satisfied by
            // an earlier reply.
            server.store.table("app").get(0).put("verName", "0." + verCode);
            MainActivity main;
            synchronized (server.store) {
                main = launch(MainActivity.class);
            }
            waitFor(() -> ("0." + verCode).equals(get(offered, main)));
            // idle() runs whatever the reply posted, such as showing a dialog, before the null
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
    }

    @Test
    public void aReplyLackingAFieldOffersNothing() throws Exception {
        Field offered = MainActivity.class.getDeclaredField("newVerName");
        offered.setAccessible(true);
        // Dropping force leaves verName 1.1 in the reply, a version that does offer an update when
        // every field is present.
        server.store.table("app").get(0).remove("force");
        MainActivity main;
        synchronized (server.store) {
            main = launch(MainActivity.class);
        }
        // Waiting for 1.1 proves the reply was parsed as far as the name, even though no dialog
        // follows.
        waitFor(() -> "1.1".equals(get(offered, main)));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void bothLocationPermissionsAreAskedInOneRequest() {
        // With both denied, the screen has to ask for them on launch.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = launch(MainActivity.class);
        // List.of compares in order: coarse must come before fine, and both must be in the last
        // single request.
        assertEquals(List.of(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION),
                List.of(shadowOf(main).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void theLoadingDialogShowsTheButtonsThatWereSet() {
        MainActivity main = launch(MainActivity.class);
        // ok, cancel, stop
        boolean[][] sets = {{true, false, false}, {false, true, false}, {true, false, true}, {false, true, true}};
        for (boolean[] set : sets) {
            AlertDialogLoading loading = new AlertDialogLoading(main).builder();
            // Empty labels and no-op listeners are enough, because only visibility is checked.
            if (set[0]) loading.setOkButton("", v -> { });
            if (set[1]) loading.setCancelButton("", v -> { });
            if (set[2]) loading.setStopButton("", v -> { });
            loading.show();
            Dialog shown = ShadowDialog.getLatestDialog();
            int[] buttons = {R.id.btn_ok, R.id.btn_cancel, R.id.btn_stop};
            for (int i = 0; i < 3; i++) {
                // Visibility must match the flag both ways: a set button is VISIBLE and an unset
                // one is not.
                assertEquals(set[i], shown.findViewById(buttons[i]).getVisibility() == View.VISIBLE);
            }
            // Dismissing before the next pass keeps each check on the dialog that pass showed.
            shown.dismiss();
        }
    }

    /**
     * Turns the checked IllegalAccessException into an AssertionError, so the read can sit inside
     * a lambda that has no throws clause.
     */
    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void guardedEntriesAskToLogInFirst() {
        MainActivity main = home();
        for (int id : new int[]{R.id.img_center, R.id.iv_message, R.id.ll_appoint, R.id.ll_savecar, R.id.ll_startelec,
                R.id.ll_getcar, R.id.ll_stopelec, R.id.ll_main_blance, R.id.btn_charge, R.id.ll_rentstall}) {
            // The reset means getLatestAlertDialog returns only a dialog from this click; a click
            // that shows none leaves null and fails the check below.
            ShadowAlertDialog.reset();
            main.findViewById(id).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("您还未登录，请先登录", shadowOf(dialog).getMessage().toString());
        }
        // One check at the end is enough, because no guarded entry may start a screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void loggedInEntriesOpenTheirScreens() {
        logIn();
        MainActivity main = home();
        // Waiting for the park name makes sure the nearest park is known, since the store and
        // pick-up entries below pass it on.
        waitFor(() -> text(main, R.id.tv_parkname).equals("会展中心立体车库"));
        Object[][] entries = {
                {R.id.img_center, MyCentetActivity.class}, {R.id.iv_message, MessageActivity.class},
                {R.id.ll_appoint, NearbyActivity.class}, {R.id.ll_nearby, NearbyActivity.class},
                {R.id.btn_parkinfo, ParkInfoActivity.class}, {R.id.ll_startelec, StartChargeActivity.class},
                {R.id.ll_stopelec, StopChargeActivity.class}, {R.id.ll_main_blance, MyWalletActivity.class},
                {R.id.btn_charge, RechargePayActivity.class}, {R.id.ll_rentstall, RentStallActivity.class},
                {R.id.iv_scanner, ScannerActivity.class}};
        // nextStarted takes each started intent in turn, so every click is matched only against
        // the screen it started.
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            assertEquals(((Class<?>) entry[1]).getName(), nextStarted(main).getComponent().getClassName());
        }
        // no booking and no parked car: store and pick up lead to the nearest park's garages
        main.findViewById(R.id.ll_savecar).performClick();
        // The store entry opens the garage chooser with flag 2 and pick-up with flag 4, both
        // carrying the nearest park, P002, in parkinfo.
        Intent store = nextStarted(main);
        assertEquals(ChooseAreaSimulationActivity.class.getName(), store.getComponent().getClassName());
        assertEquals(2, store.getIntExtra("flag", 0));
        assertEquals("P002", ((NearbyModel.DataBean) store.getSerializableExtra("parkinfo")).getParkNum());
        main.findViewById(R.id.ll_getcar).performClick();
        assertEquals(4, nextStarted(main).getIntExtra("flag", 0));

        // Map.of takes at most ten pairs, and these are ten, so status and useElec are added with
        // putAll next; the LinkedHashMap copy is needed because a Map.of result cannot be changed.
        server.store.table("order").add(new java.util.LinkedHashMap<>(Map.of("orderSn", "O1", "userNum", "U0001",
                "berthId", "G003-01", "garageNum", "G003", "parkNum", "P002", "license", "粤B12345", "createTime",
                "2026-12-17 10:00:00", "willArriveTime", "2026-12-17 10:30:00", "fee", 200, "payFlag", 1)));
        // get(0) assumes this order is the table's only row.
        server.store.table("order").get(0).putAll(Map.of("status", 0, "useElec", 0));
        // With this order on file for U0001, the same tap now opens CurrentAppotionActivity
        // instead of the garage chooser.
        main.findViewById(R.id.ll_savecar).performClick();
        assertEquals(CurrentAppotionActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void theScannerReadsTheQrCodeTheCameraTook() throws Exception {
        ScannerActivity scanner = launch(ScannerActivity.class);
        // Launching the scanner starts a camera capture at once; its intent is kept so it can be
        // answered.
        Intent camera = nextStarted(scanner);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The UTF-8 hint keeps the Chinese park name intact through encoding.
        BitMatrix code = new QRCodeWriter().encode("P002 会展中心立体车库", BarcodeFormat.QR_CODE, 200, 200,
                Map.of(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Each module of the 200 by 200 matrix becomes one black or white pixel, giving a photo
        // the decoder can read.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                photo.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The bitmap goes back in the data extra, where a capture intent without an output URI
        // returns its thumbnail.
        shadowOf(scanner).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        assertEquals("P002 会展中心立体车库", text(scanner, R.id.tv_result));
    }

    @Test
    public void naviLeadsFromTheDeviceToTheNearestPark() throws Exception {
        MainActivity main = home();
        waitFor(() -> text(main, R.id.tv_parkname).equals("会展中心立体车库"));
        main.findViewById(R.id.btn_navi).performClick();
        Intent navi = nextStarted(main);
        assertEquals(NavigationActivity.NaviWay.DRIVE, navi.getSerializableExtra("NAVI_WAY"));
        // NAVI_DATA is a JSON array of points: index 0 starts at latitude 22.5400 and index 2 ends
        // at 22.5360, the same start and end as ParkTest's expected route; index 1 is not checked.
        JSONArray route = new JSONArray(navi.getStringExtra("NAVI_DATA"));
        assertEquals(22.5400, route.getJSONObject(0).getDouble("latitude"), 1e-6);
        assertEquals(22.5360, route.getJSONObject(2).getDouble("latitude"), 1e-6);
        NavigationActivity screen = launch(NavigationActivity.class, navi);
        // (?s) lets . match across the line breaks of the multi-line route text; the distance must
        // be from 440 to 449 metres, such as the 443 that ParkTest expects.
        assertTrue(((TextView) screen.findViewById(R.id.tv_route)).getText().toString().matches("(?s).*44\\d米.*"));
    }
}
