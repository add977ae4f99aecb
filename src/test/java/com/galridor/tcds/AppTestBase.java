package com.galridor.tcds;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.galridor.model.NearbyModel;
import com.galridor.stub.BackendServer;
import com.galridor.stub.Call;
import com.galridor.stub.Store;
import com.galridor.utils.Tools;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.function.Function;
import java.util.function.Supplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app on Robolectric against the backend stand-in, started once per sandbox on a free
 * port and set back to its seeded state before each test. The device stands in Shenzhen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";
    public static final String CAR = "粤B12345";

    protected static BackendServer server;
    private static String base;
    private static final List<ActivityController<?>> launched = new ArrayList<>();
    private static final List<Runnable> ownAnswers = new ArrayList<>();
    protected Application app;

    @Before
    public void setUpHost() throws Exception {
        if (server == null) {
            server = new BackendServer(Store.load());
            base = "http://127.0.0.1:" + server.start(0) + "/";
        } else {
            server.reset();
        }
        // a test in another graphics mode runs in another sandbox, with its own server
        System.setProperty("galridor.server", base);
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        feedLocation(22.5400, 114.0580);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The host's part: the device's location fix. */
    protected void feedLocation(double latitude, double longitude) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper until the condition holds (replies arrive on it from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static <T extends Activity> T launch(Class<T> screen) {
        return launch(screen, new Intent());
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), screen);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
        launched.add(controller);
        return controller.get();
    }

    /** Has the stand-in answer the path by the handler; the returned step (also run when the test ends) puts its own back. */
    @SuppressWarnings("unchecked")
    protected static Runnable answer(String path, Function<Call, Map<String, Object>> handler) throws Exception {
        Field field = BackendServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, Function<Call, Map<String, Object>>> routes = (Map<String, Function<Call, Map<String, Object>>>) field.get(server);
        Function<Call, Map<String, Object>> own = routes.put("/" + path, handler);
        ownAnswers.add(() -> routes.put("/" + path, own));
        return ownAnswers.get(ownAnswers.size() - 1);
    }

    /** Has the stand-in hold its reply to each path until the returned latch is counted down. */
    protected static CountDownLatch holding(Map<String, Object> reply, String... paths) throws Exception {
        CountDownLatch held = new CountDownLatch(1);
        for (String path : paths) {
            answer(path, call -> {
                try {
                    held.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return reply;
            });
        }
        return held;
    }

    /** Runs the step while the stand-in answers the path with the reply, until the screen shows the toast. */
    protected static <T> T failing(String path, Map<String, Object> reply, String toast, Supplier<T> step) throws Exception {
        Runnable back = answer(path, call -> reply);
        try {
            ShadowToast.reset();
            T result = step.get();
            waitForToast(toast);
            return result;
        } finally {
            back.run();
        }
    }

    /** When a test ends the host closes its screens, which stops their timers and threads, and puts the stand-in's answers back. */
    @After
    public void closeScreens() {
        ownAnswers.forEach(Runnable::run);
        ownAnswers.clear();
        for (ActivityController<?> controller : launched) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that is already gone
            }
        }
        launched.clear();
    }

    /** The next screen the activity started, waiting for it. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Logs the seeded user in through the log-in screen. */
    protected void logIn() {
        LoginActivity login = launch(LoginActivity.class);
        ((android.widget.EditText) login.findViewById(R.id.et_login_phone)).setText(PHONE);
        ((android.widget.EditText) login.findViewById(R.id.et_login_password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !Tools.getString(app, "token").isEmpty());
        nextStarted(login);
    }

    /** Presses the pay button with Alipay answering paid (only tests set it so) and waits for the answer. */
    protected static void paid(Activity screen, int button) {
        ShadowToast.reset();
        PayTask.nextResultStatus = "9000";
        try {
            screen.findViewById(button).performClick();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null || screen.isFinishing());
        } finally {
            PayTask.nextResultStatus = "6001";
        }
    }

    /** The seeded user's record on the server. */
    protected static Map<String, Object> user() {
        return server.store.first("user", "userNum", "U0001");
    }

    protected static Map<String, Object> record(Object... pairs) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            record.put((String) pairs[i], pairs[i + 1]);
        }
        return record;
    }

    /** The seeded user's car, as VehicleApi keeps it. */
    protected static void car() {
        server.store.table("vehicle").add(record("userNum", "U0001", "license", CAR, "carPlate", CAR,
                "vehicleType", "普通", "vehiclePic", "", "newEnergy", 0, "auditStatus", 2));
    }

    /** The screen that the first garage of park P001's garage list opens for the flag. */
    protected static <T extends Activity> T firstGarage(int flag, Class<T> screen) {
        return garage(0, flag, screen);
    }

    /** The screen that the garage at the position of park P001's garage list opens for the flag. */
    protected static <T extends Activity> T garage(int position, int flag, Class<T> screen) {
        NearbyModel.DataBean park = new NearbyModel.DataBean();
        park.setParkNum("P001");
        park.setParkName("福田中心停车场");
        ChooseAreaListActivity areas = launch(ChooseAreaListActivity.class, new Intent().putExtra("parkinfo", park).putExtra("flag", flag));
        ListView list = areas.findViewById(R.id.lv_parkarea);
        waitFor(() -> list.getAdapter() != null && list.getCount() > position);
        list.performItemClick(null, position, position);
        return launch(screen, nextStarted(areas));
    }

    /** Opens the coupon list from the screen, picks the first coupon and hands the choice back. */
    protected static void pickCoupon(Activity screen) {
        screen.findViewById(R.id.ll_coupon).performClick();
        Intent started = nextStarted(screen);
        ChooseCouponActivity choose = launch(ChooseCouponActivity.class, started);
        ListView list = choose.findViewById(R.id.lv_choosecoupon);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        shadowOf(screen).receiveResult(started, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The message line of the latest AlertDialogMsg. */
    protected static String dialogMsg() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || dialog.findViewById(R.id.tv_msg) == null ? "" : ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    /** Presses the positive button of the latest alert and lets the main looper run. */
    protected static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down from its first row (its top while it has none), far enough to refresh. */
    protected static void pull(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getChildAt(1);
        float x = 1, y = row == null ? 1 : row.getTop() + row.getHeight() / 2f, step = 40 * list.getResources().getDisplayMetrics().density;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + 10 * step, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Rows of a list, without an XListView's header and footer. */
    protected static int rows(ListView list) {
        if (list.getAdapter() instanceof HeaderViewListAdapter) {
            return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
        }
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** The row's views as the list's adapter binds them (an XListView's header left out). */
    protected static View row(ListView list, int i) {
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }
}
