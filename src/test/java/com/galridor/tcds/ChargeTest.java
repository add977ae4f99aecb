/*
 * Exercises starting, watching and stopping charges across the charge screens, backed by the stub
 * server's berth, charge, bill and user tables. park marks a berth as holding one of the user's
 * cars, and charging adds a running charge row (status 0) whose start time lies the given minutes
 * in the past, so the screens work out readings and costs from elapsed time. Tests click through
 * the screens, find the message dialogs by their text with shown and dialogMsg, and then check
 * what the stub recorded. Some tests hold the store's lock so a screen acts while a request is
 * still unanswered.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galridor.model.NearbyModel;
import com.galridor.stub.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChargeTest extends AppTestBase {

    /**
     * ARRIVED is written into each parked berth and expected back as the parking time the rows
     * show.
     */
    private static final String CAR2 = "粤B67890", ARRIVED = "2026-01-02 08:30:00";

    /** The user's car stored in the berth, as the garage leaves it. */
    private static void park(String berthId, String license) {
        // Changes the berth map in place, so the berth must already exist in the stub's table.
        Map<String, Object> berth = server.store.first("berth", "berthId", berthId);
        berth.put("isPlace", 1);
        berth.put("occupancyStatus", 1);
        berth.put("userNum", "U0001");
        berth.put("license", license);
        berth.put("arriveTime", ARRIVED);
    }

    /** A car parked in the berth whose charger has run for the given minutes. */
    private static Map<String, Object> charging(String berthId, String license, int minutes) {
        park(berthId, license);
        // Map.of gives an unmodifiable map, so it is copied into a LinkedHashMap so that later
        // puts, such as setting status to 1, work. The minutes are multiplied by a long to keep
        // the millisecond offset out of int range.
        Map<String, Object> charge = new LinkedHashMap<>(Map.of("userNum", "U0001", "berthId", berthId, "license", license,
                "startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - minutes * 60000L),
                "endTime", "", "status", 0));
        server.store.table("charge").add(charge);
        return charge;
    }

    private static List<Map<String, Object>> charges(int status) {
        // Status 0 is a running charge and 1 a stopped one, as the stop tests show.
        return server.store.find("charge", c -> c.get("status").equals(status));
    }

    /** The rows of a list once its adapter is set (an XListView's header row left out). */
    private static ListView rows(Activity screen, int id, int count) {
        ListView list = screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null);
        // Checks the count once, as soon as an adapter is set, so the caller must be sure the data
        // has arrived by then.
        assertEquals(count, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        return list;
    }

    private static String msg(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString();
    }

    /** The shown message dialog that says the text. */
    private static Dialog shown(String text) {
        // Searches every shown dialog, not only the latest, so a wait dialog can still be found
        // after others open. get() throws if no such dialog is shown.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_msg) != null && msg(d).equals(text)).findFirst().get();
    }

    /** The home screen's button, and the screen it opens. */
    private static <T extends Activity> T fromHome(int button, Class<T> screen) {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(button).performClick();
        // Launches the screen from the intent the home button started, so the extras it receives
        // are the ones the home screen sets.
        return launch(screen, nextStarted(main));
    }

    /** The confirmation the stall chooser opens for a charge (flag 5). */
    private static Intent confirmation(String berthId, int stall) {
        // The stall number and berth id say which charger the confirm screen asks to start.
        return new Intent().putExtra("parkaddress", "深圳市福田区福华路88号").putExtra("parkname", "福田中心停车场")
                .putExtra("parknum", "P001").putExtra("garagename", "A区车库").putExtra("stall", stall).putExtra("berthid", berthId);
    }

    @Test
    public void startChargingOneOfMyParkedCars() {
        logIn();
        park("G001-01", CAR);
        park("G003-04", CAR2);
        // G001-02 has no charger, so this third car is left out and the list holds 2 rows.
        park("G001-02", "粤B00001");
        StartChargeActivity start = fromHome(R.id.ll_startelec, StartChargeActivity.class);
        ListView list = rows(start, R.id.lv_startcharge, 2);
        View first = row(list, 0);
        assertEquals("福田中心停车场", text(first, R.id.tv_parkname));
        assertEquals(CAR, text(first, R.id.tv_carplate));
        assertEquals(ARRIVED, text(first, R.id.tv_parktime));
        assertEquals("会展中心立体车库", text(row(list, 1), R.id.tv_parkname));
        row(list, 1).findViewById(R.id.btn_start).performClick();
        // The wait dialog shows at once, and the same dialog later shows the answer.
        Dialog wait = shown("正在请求充电，请稍等...");
        row(list, 0); // the list binds a row again before the answer comes
        // The answer appears in the same dialog even though a row was bound again while the
        // request was open.
        waitFor(() -> msg(wait).equals("请求成功，您的车辆已开始充电"));
        assertEquals("G003-04", charges(0).get(0).get("berthId"));
        assertEquals(CAR2, charges(0).get(0).get("license"));
    }

    @Test
    public void chargeAStallChosenInTheGarageAndGoHome() {
        logIn();
        park("G001-01", CAR);
        NearbyModel.DataBean park = new NearbyModel.DataBean();
        park.setParkNum("P001");
        park.setParkName("福田中心停车场");
        // Flag 5 sends the garage chooser down the charge path, ending at the confirm screen.
        ChooseAreaListActivity areas = launch(ChooseAreaListActivity.class, new Intent().putExtra("parkinfo", park).putExtra("flag", 5));
        ListView garages = areas.findViewById(R.id.lv_parkarea);
        waitFor(() -> garages.getAdapter() != null && garages.getCount() > 0);
        garages.performItemClick(null, 0, 0);
        ChooseStallSimulationActivity picture = launch(ChooseStallSimulationActivity.class, nextStarted(areas));
        picture.findViewById(R.id.iv_garagelist).performClick();
        ChooseStallListActivity stalls = launch(ChooseStallListActivity.class, nextStarted(picture));
        // Stall views are added with their stall number as the view id once the list arrives.
        waitFor(() -> stalls.findViewById(101) != null);
        stalls.findViewById(101).performClick();
        yes();
        ConfirmChargeActivity confirm = launch(ConfirmChargeActivity.class, nextStarted(stalls));
        assertEquals("A区车库", text(confirm, R.id.tv_parkarea));
        assertEquals("101", text(confirm, R.id.tv_parkstall));
        // The wallet balance is shown in yuan, so 10000 in the store reads ¥100.0.
        assertEquals("¥100.0", text(confirm, R.id.tv_mymoney));
        confirm.findViewById(R.id.btn_start).performClick();
        waitFor(() -> dialogMsg().equals("您的车辆充电成功！"));
        assertEquals("G001-01", charges(0).get(0).get("berthId"));
        // Three seconds after success the screen opens the home screen and finishes.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void watchAChargeGrowAndStopItPayingFromTheWallet() {
        logIn();
        Map<String, Object> charge = charging("G001-01", CAR, 120);
        charging("G003-01", CAR2, 30);
        StopChargeActivity stop = fromHome(R.id.ll_stopelec, StopChargeActivity.class);
        ListView list = rows(stop, R.id.lv_stopcharge, 2);
        View first = row(list, 0);
        assertEquals(CAR, text(first, R.id.tv_carplate));
        // Per the stub, 120 minutes give a reading of 14 and 28 yuan, and 30 minutes give 3 and 6
        // yuan: 2 yuan per unit.
        assertEquals("14", text(first, R.id.tv_elec));
        assertEquals("28元", text(first, R.id.tv_elecmoney));
        assertTrue(text(first, R.id.tv_countdown).startsWith("02:00:0"));
        assertEquals("3", text(row(list, 1), R.id.tv_elec));
        assertEquals("6元", text(row(list, 1), R.id.tv_elecmoney));
        first.findViewById(R.id.btn_stopcharge).performClick();
        // The confirmation quotes the cost of the charge before anything is sent.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("此次充电费用28元"));
        Dialog wait;
        // Holding the store's lock keeps the answer back until row 1 has been bound again.
        synchronized (server.store) { // the list binds a row again before the answer comes
            yes();
            wait = shown("正在提交，请稍等");
            row(list, 1);
        }
        waitFor(() -> dialogMsg().equals("已停止充电！"));
        assertFalse(wait.isShowing());
        // The charge map is the same object held in the stub's table, so the stub's stop shows up
        // in it directly.
        assertEquals(1, charge.get("status"));
        assertFalse(charge.get("endTime").toString().isEmpty());
        // Money is kept in fen: the 2800 bill taken from 10000 leaves 7200.
        assertEquals(7200, user().get("balance"));
        Map<String, Object> bill = server.store.table("bill").get(0);
        assertEquals("充电费", bill.get("title"));
        assertEquals(2800, bill.get("money"));
        // Only the stopped charge changes; the other one keeps running.
        assertEquals(1, charges(0).size());
    }

    @Test
    public void chargingDataOfThePersonalCentreShowsTheRunningCharges() {
        logIn();
        // A stopped charge is not listed, so only the 45-minute one shows, with a reading of 5.
        charging("G001-01", CAR, 10).put("status", 1);
        charging("G001-04", CAR2, 45);
        MyCentetActivity centre = launch(MyCentetActivity.class);
        centre.findViewById(R.id.ll_elecdata).performClick();
        StopChargeActivity data = launch(StopChargeActivity.class, nextStarted(centre));
        View only = row(rows(data, R.id.lv_stopcharge, 1), 0);
        assertEquals(CAR2, text(only, R.id.tv_carplate));
        assertEquals("5", text(only, R.id.tv_elec));
    }

    @Test
    public void aChargeNeedsAChargerMyCarInItMoneyAndAFreeCharger() {
        logIn();
        park("G001-02", CAR);
        // G001-02 has no charger, so the connection fails first.
        ConfirmChargeActivity noCharger = launch(ConfirmChargeActivity.class, confirmation("G001-02", 102));
        noCharger.findViewById(R.id.btn_start).performClick();
        waitFor(() -> dialogMsg().equals("电桩连接失败"));
        ConfirmChargeActivity confirm = launch(ConfirmChargeActivity.class, confirmation("G001-01", 101));
        confirm.findViewById(R.id.btn_start).performClick();
        // The charger exists but its berth holds no car yet.
        waitFor(() -> dialogMsg().equals("车位无车，控制充电桩失败"));
        park("G001-01", CAR2);
        // 150 fen is below what the charge needs, so the request is refused and no charge row is
        // made.
        user().put("balance", 150);
        confirm.findViewById(R.id.btn_start).performClick();
        waitFor(() -> dialogMsg().equals("失败，帐户余额不足"));
        assertTrue(charges(0).isEmpty());
        user().put("balance", 10000);
        confirm.findViewById(R.id.btn_start).performClick();
        waitFor(() -> dialogMsg().equals("您的车辆充电成功！"));
        confirm.findViewById(R.id.btn_start).performClick();
        // A second start on a running charger is refused, so still only one charge runs.
        waitFor(() -> dialogMsg().equals("电桩充电中"));
        assertEquals(1, charges(0).size());
    }

    @Test
    public void aChargeGivesNoMoreThanTheBalancePaysAndStopsOnce() {
        logIn();
        // 1000 fen is 10 yuan. At 2 yuan per unit the charge stops at 5 units instead of the 14
        // that 120 minutes would give, and the balance goes to 0.
        user().put("balance", 1000);
        charging("G001-01", CAR, 120);
        StopChargeActivity stop = launch(StopChargeActivity.class);
        View row = row(rows(stop, R.id.lv_stopcharge, 1), 0);
        assertEquals("5", text(row, R.id.tv_elec));
        assertEquals("10元", text(row, R.id.tv_elecmoney));
        row.findViewById(R.id.btn_stopcharge).performClick();
        yes();
        waitFor(() -> dialogMsg().equals("已停止充电！"));
        assertEquals(0, user().get("balance"));
        row.findViewById(R.id.btn_stopcharge).performClick();
        yes();
        // Stopping again is refused and no second bill is made.
        waitFor(() -> dialogMsg().equals("失败，电桩当前没在充电中"));
        assertEquals(1, server.store.table("bill").size());
    }

    @Test
    public void olderVersionListsMyParkedCarsToChargeOrWash() {
        logIn();
        park("G001-01", CAR);
        park("G003-02", CAR2);
        // Both older screens list the same parked cars with a text prefix on each field.
        for (Class<? extends Activity> screen : List.of(CDActivity.class, XCActivity.class)) {
            Activity page = launch(screen);
            ListView list = rows(page, screen == CDActivity.class ? R.id.cd_listview : R.id.xc_listview, 2);
            View first = row(list, 0);
            assertEquals("车型：" + CAR, text(first, R.id.wyqc_cartype));
            assertEquals("地址：深圳市福田区福华路88号", text(first, R.id.wyqc_address));
            assertEquals("停车时间：" + ARRIVED, text(first, R.id.wyqc_time));
            assertEquals("车型：" + CAR2, text(row(list, 1), R.id.wyqc_cartype));
        }
    }

    @Test
    public void anAnswerWithoutACodeClosesTheWaitDialogWithAMessage() throws Exception {
        logIn();
        park("G001-01", CAR);
        charging("G003-01", CAR2, 30);
        // Answers carrying only msg and no code, so every screen must treat them as a failure and
        // close its wait dialog.
        answer("charger/startCharger", call -> Map.of("msg", "维护中"));
        answer("charger/stopCharger", call -> Map.of("msg", "维护中"));
        ConfirmChargeActivity confirm = launch(ConfirmChargeActivity.class, confirmation("G001-01", 101));
        confirm.findViewById(R.id.btn_start).performClick();
        Dialog wait = shown("正在提交充电，请稍等");
        waitForToast("失败，系统错误");
        assertFalse(wait.isShowing());
        StartChargeActivity start = launch(StartChargeActivity.class);
        // Resets the toasts so that the wait below sees this screen's toast, not the earlier one.
        ShadowToast.reset();
        row(rows(start, R.id.lv_startcharge, 1), 0).findViewById(R.id.btn_start).performClick();
        Dialog waitStart = shown("正在请求充电，请稍等...");
        waitForToast("失败，系统错误");
        assertFalse(waitStart.isShowing());
        StopChargeActivity stop = launch(StopChargeActivity.class);
        ShadowToast.reset();
        row(rows(stop, R.id.lv_stopcharge, 1), 0).findViewById(R.id.btn_stopcharge).performClick();
        yes();
        Dialog waitStop = shown("正在提交，请稍等");
        waitForToast("失败，系统错误");
        assertFalse(waitStop.isShowing());
    }

    @Test
    public void leavingTheChargeScreensStopsTheirTimers() throws Exception {
        logIn();
        park("G001-01", CAR);
        ActivityController<StartChargeActivity> screen = Robolectric.buildActivity(StartChargeActivity.class).setup();
        rows(screen.get(), R.id.lv_startcharge, 1);
        screen.get().findViewById(R.id.go_back_img).performClick();
        // After back and destroy, no message with what 1 may still be queued once the timer period
        // has passed.
        screen.pause().stop().destroy();
        Thread.sleep(1500);
        assertFalse(screen.get().handler.hasMessages(1));
        ActivityController<StartChargeActivity> early;
        // Destroys the screen while the stub is held, so its list arrives after it is gone, which
        // rows() then waits for.
        synchronized (server.store) { // left before its list arrives
            early = Robolectric.buildActivity(StartChargeActivity.class).setup().pause().stop().destroy();
        }
        rows(early.get(), R.id.lv_startcharge, 1);
        charging("G001-01", CAR, 30);
        ActivityController<StopChargeActivity> stop;
        synchronized (server.store) {
            stop = Robolectric.buildActivity(StopChargeActivity.class).setup().pause().stop().destroy();
        }
        rows(stop.get(), R.id.lv_stopcharge, 1);
        Thread.sleep(1500);
        // A stop screen destroyed before its list arrives must not leave message 1 queued either.
        assertFalse(stop.get().handler.hasMessages(1));
    }

    @Test
    public void moreOfMyParkedCarsLoadThePageAfter() throws Exception {
        logIn();
        for (int i = 0; i <= 100; i++) { // a full page of cars in berths without a charger, then one with
            // Copies a berth with no charger for the first 100 and the one with a charger for the
            // last, each under a new id, so the first page holds no chargeable car.
            Map<String, Object> berth = new LinkedHashMap<>(server.store.first("berth", "berthId", i < 100 ? "G001-02" : "G001-01"));
            berth.put("berthId", "B" + i);
            server.store.table("berth").add(berth);
            park("B" + i, i < 100 ? "粤B" + (20000 + i) : CAR);
        }
        StartChargeActivity start = launch(StartChargeActivity.class);
        // The first page has only cars without a charger, so the screen shows its empty message.
        waitFor(() -> text(start, R.id.no_messagetext).equals("您当前没有车辆可充电"));
        ListView list = start.findViewById(R.id.lv_startcharge);
        Supplier<Object> up = () -> {
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i <= 10; i++) { // the finger pulls the list up
                // Eleven events move the finger from y 400 up to y 100 in steps of 30, 10 ms
                // apart, starting with a down and ending with an up.
                list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 10, 400 - i * 30, 0));
            }
            return null;
        };
        failing("stop/queryCurrentStopInfo", BackendServer.fail(500, "系统错误"), "失败，系统错误", up); // the next pull asks for the same page
        up.get();
        waitFor(() -> rows(list) > 0);
        // The second page holds only the car in the berth with a charger.
        assertEquals(1, rows(list));
        assertEquals(CAR, text(row(list, 0), R.id.tv_carplate));
    }

    @Test
    public void reloadAfterANetworkFailureListsTheCharges() throws Exception {
        logIn();
        charging("G001-01", CAR, 30);
        // The failing answer stands in for a network failure. The returned Runnable puts the
        // normal answer back.
        Runnable back = answer("charger/queryChargeStatus", call -> {
            throw new IllegalStateException("no answer");
        });
        StopChargeActivity stop = launch(StopChargeActivity.class);
        View reload = stop.findViewById(R.id.btn_reload);
        waitFor(reload::isShown);
        // On failure the loading view is hidden and the reload button shows instead.
        assertFalse(stop.findViewById(R.id.rl_loading).isShown());
        back.run();
        reload.performClick();
        assertEquals(CAR, text(row(rows(stop, R.id.lv_stopcharge, 1), 0), R.id.tv_carplate));
        // After a successful reload the empty message stays hidden.
        assertFalse(stop.findViewById(R.id.no_message).isShown());
    }
}
