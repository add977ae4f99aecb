/*
 * Robolectric tests of storing and fetching cars through the garage screens, run against the
 * backend's berth, garage and stop records. Tests reach a state either through the screens or by
 * calling backend URLs directly as the logged-in user, as park does with a lower-then-confirm
 * pair, and they change store records mid-flow to provoke booking, distance, fault and lost-stall
 * replies. Garage screens poll with multi-second sleeps on background threads, so waitLong allows
 * 30 seconds while idling the main looper, and settle lets the first parallel replies land before
 * a stall is tapped. confirmParking holds the shared last steps of every store flow, from the
 * confirm screen to the return home.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galridor.stub.BackendServer;
import com.galridor.utils.Constance;
import com.galridor.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GarageTest extends AppTestBase {

    /**
     * Returns the first berth record with that id; tests put into it to change what the backend
     * reports next.
     */
    private static Map<String, Object> berth(String berthId) {
        return server.store.first("berth", "berthId", berthId);
    }

    /** Calls the stand-in as the logged-in user. */
    private void call(String url, String query) throws Exception {
        // The query appended must start with "&"; the token is read from app storage so the call
        // is made as the logged-in user, and the body is read to the end so the request completes
        // before the stream is closed.
        try (InputStream in = new URL(url + "?userNum=U0001&token=" + Tools.getString(app, "token") + query).openStream()) {
            in.readAllBytes();
        }
    }

    /** The car lowered into the berth and confirmed there, as the store flow does. */
    private void park(String berthId) throws Exception {
        // operate=1 lowers the berth before the stay is confirmed; the plate is URL-encoded as
        // UTF-8 so non-ASCII characters survive the query string.
        call(Constance.PUTDOWNGARAGE, "&operate=1&berthId=" + berthId);
        call(Constance.STOPCONFIRM, "&berthId=" + berthId + "&license=" + URLEncoder.encode(CAR, "UTF-8"));
    }

    /** The marker of the space on the garage picture, once the picture is loaded. */
    private static View marker(ChooseStallSimulationActivity sim, String space) {
        // The picture is loaded once six markers exist; a marker is matched by its text, and an
        // unknown space fails the test.
        ViewGroup markers = sim.findViewById(R.id.rl_stall_default);
        waitFor(() -> markers.getChildCount() == 6);
        for (int i = 0; i < markers.getChildCount(); i++) {
            if (((TextView) markers.getChildAt(i)).getText().toString().equals(space)) {
                return markers.getChildAt(i);
            }
        }
        throw new AssertionError("no marker " + space);
    }

    /** Like waitFor, for the garage polls, which sleep several seconds between calls. */
    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        // Each round idles the main looper so posted replies run, then sleeps 20 ms so background
        // threads can progress; the assertion fails once 30 000 ms have passed.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Lets the replies to a screen's parallel first calls (the operating distance) arrive. */
    private static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(getMainLooper()).idle();
    }

    private static Intent started(Activity screen) throws InterruptedException {
        // A one-slot array lets the lambda keep the intent, since getNextStartedActivity consumes
        // it and a second call would return the next one or null.
        Intent[] next = new Intent[1];
        waitLong(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Confirms the parking on the screen the garage led to and checks the car is parked there. */
    private static void confirmParking(Intent next, String berthId) throws InterruptedException {
        // The garage screen must pass the berth id it chose to the confirm screen.
        assertEquals(berthId, next.getStringExtra("berthid"));
        StopConfirmActivity confirm = launch(StopConfirmActivity.class, next);
        waitFor(() -> text(confirm, R.id.tv_carno).equals(CAR));
        confirm.findViewById(R.id.btn_ok).performClick();
        waitLong(() -> dialogMsg().equals("您的车辆存放成功！"));
        assertEquals(1, berth(berthId).get("isPlace"));
        assertEquals(CAR, berth(berthId).get("license"));
        assertEquals("U0001", berth(berthId).get("userNum"));
        // Three seconds of looper time let the delayed move back to MainActivity run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(MainActivity.class.getName(), nextStarted(confirm).getComponent().getClassName());
        assertTrue(confirm.isFinishing());
    }

    @Test
    public void storeACarInAFreeStallOfTheGaragePicture() throws Exception {
        car();
        logIn();
        ChooseStallSimulationActivity sim = firstGarage(2, ChooseStallSimulationActivity.class);
        waitFor(() -> sim.findViewById(R.id.rl_stall_default).getBackground() != null); // the garage's picture
        marker(sim, "101").performClick();
        yes();
        Intent next = started(sim);
        assertEquals(StopConfirmActivity.class.getName(), next.getComponent().getClassName());
        // The stall ids of the picture double as space numbers, so marker 101 leads to berth space
        // 101.
        assertEquals(101, next.getIntExtra("berthspace", 0));
        confirmParking(next, "G001-01");
    }

    @Test
    public void storeACarInAFreeStallOfACsGaragesGrid() throws Exception {
        car();
        logIn();
        ChooseStallSimulationActivity sim = garage(1, 2, ChooseStallSimulationActivity.class);
        // Stall buttons use the space number as their view id.
        waitFor(() -> sim.findViewById(102) != null);
        // Tapping before the operating-distance reply arrives would be judged without it.
        settle();
        sim.findViewById(102).performClick();
        yes();
        // This flow shows one more dialog whose OK must be pressed before the confirm screen
        // opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        confirmParking(started(sim), "G002-02");
    }

    @Test
    public void aLiftGarageStoresOnceTheCarIsOnTheLift() throws Exception {
        car();
        logIn();
        // Changing the garage class in the store switches G001 to the lift layout before the
        // screen loads it.
        server.store.first("garage", "garageNum", "G001").put("garageClass", "CS");
        ChooseStallSimulationActivity sim = firstGarage(2, ChooseStallSimulationActivity.class);
        sim.findViewById(R.id.iv_garagelist).performClick();
        ChooseStallListActivity list = launch(ChooseStallListActivity.class, nextStarted(sim));
        waitFor(() -> list.findViewById(102) != null);
        settle();
        list.findViewById(102).performClick();
        yes();
        confirmParking(started(list), "G001-02");
    }

    @Test
    public void pickUpACarFromTheStallListAndGoHome() throws Exception {
        logIn();
        // The car is put in G001-03 beforehand, which shows as space 201 in the list.
        park("G001-03");
        ChooseStallSimulationActivity sim = firstGarage(4, ChooseStallSimulationActivity.class);
        sim.findViewById(R.id.iv_garagelist).performClick();
        ChooseStallListActivity list = launch(ChooseStallListActivity.class, nextStarted(sim));
        waitFor(() -> list.findViewById(201) != null);
        settle();
        // Stall 101 is not tappable in this list while stall 201 is.
        assertFalse(list.findViewById(101).isEnabled());
        list.findViewById(201).performClick();
        yes();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitLong(() -> loading.findViewById(R.id.btn_ok).isShown());
        assertEquals("确定取车", text(loading.getWindow().getDecorView(), R.id.btn_ok));
        loading.findViewById(R.id.btn_ok).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(list).getComponent().getClassName());
        // Fetching frees the berth and leaves a stop record with the plate.
        assertEquals(0, berth("G001-03").get("isPlace"));
        assertEquals(CAR, server.store.table("stop").get(0).get("license"));
    }

    @Test
    public void pickUpOneOfMyParkedCarsFromMyList() throws Exception {
        logIn();
        park("G001-01");
        park("G003-02");
        GetCarActivity getCar = launch(GetCarActivity.class);
        waitFor(() -> text(getCar, R.id.tv_count).equals("(2)"));
        ListView list = getCar.findViewById(R.id.lv_getcar);
        // Position 0 is a header, so position 2 is the second parked car, the one in G003-02.
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("会展中心立体车库", text(row, R.id.item_getcar_tv_parkname));
        assertEquals("是", text(list.getAdapter().getView(1, null, list), R.id.item_getcar_tv_iselec));
        row.findViewById(R.id.item_getcar_btn_getcar).performClick();
        yes();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_stop) != null);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitLong(() -> loading.findViewById(R.id.btn_stop).isShown());
        assertTrue(loading.findViewById(R.id.btn_ok).isEnabled());
        assertEquals(0, berth("G003-02").get("isPlace"));
        // Only the fetched car's berth is freed; the other stays occupied.
        assertEquals(1, berth("G001-01").get("isPlace"));
        loading.findViewById(R.id.btn_ok).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(getCar).getComponent().getClassName());
    }

    @Test
    public void parkingRecordsListMyPastStaysNewestFirst() throws Exception {
        logIn();
        park("G001-01");
        park("G003-02");
        // operate=2 on both berths ends the two stays, which then become records.
        call(Constance.PUTDOWNGARAGE, "&operate=2&berthId=G001-01");
        call(Constance.PUTDOWNGARAGE, "&operate=2&berthId=G003-02");
        StopCarDataActivity records = launch(StopCarDataActivity.class);
        ListView list = records.findViewById(R.id.lv_mydata);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, rows(list));
        // Position 1 under the header holds the stay ended last, in G003-02 at space 102.
        View newest = list.getAdapter().getView(1, null, list);
        assertEquals("会展中心立体车库", text(newest, R.id.tv_parkname));
        assertEquals("102", text(newest, R.id.tv_stall));
        assertEquals(CAR, text(newest, R.id.tv_carplate));
        assertEquals("福田中心停车场", text(list.getAdapter().getView(2, null, list), R.id.tv_parkname));
    }

    @Test
    public void prototypeStallGridAndAreaChooser() {
        ChooseStallActivity grid = launch(ChooseStallActivity.class, new Intent().putExtra("parkNum", "G001"));
        assertEquals(6, ((ViewGroup) grid.findViewById(R.id.ll_stall_cs)).getChildCount());
        // The grid has six rows; stall 605 exists but 505 does not.
        assertTrue(grid.findViewById(605) != null && grid.findViewById(505) == null);
        grid.findViewById(302).performClick();
        assertEquals("302", text(grid, R.id.tv_choosearea));
        SaveCarActivity area = launch(SaveCarActivity.class);
        area.findViewById(R.id.btn_c).performClick();
        assertEquals("C区", text(area, R.id.tv_choosearea));
        area.findViewById(R.id.btn_next).performClick();
        assertEquals(ChooseStallSimulationActivity.class.getName(), nextStarted(area).getComponent().getClassName());
        assertFalse(launch(StopCarActivity.class).isFinishing());
    }

    @Test
    public void olderVersionFindsMyCarsStallAndPaysToLeave() throws Exception {
        logIn();
        park("G002-01");
        // The arrival is moved back 7 500 000 ms, that is 125 minutes, which the order screen
        // prices at 15.0.
        berth("G002-01").put("arriveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis() - 7500000));
        // Removing this berth changes the floors the stall screen builds, as the check on the top
        // floor below shows.
        server.store.table("berth").remove(berth("G001-06"));
        WYQCActivity mine = launch(WYQCActivity.class);
        ListView cars = mine.findViewById(R.id.wyqc_listview);
        waitFor(() -> cars.getAdapter() != null);
        View car = cars.getAdapter().getView(0, null, cars);
        assertEquals("车位所在：B101", text(car, R.id.wyqc_price));
        car.findViewById(R.id.qc_btn).performClick();
        ParkStallActivity stalls = launch(ParkStallActivity.class, nextStarted(mine));
        ViewGroup floors = stalls.findViewById(R.id.line_scroll);
        waitFor(() -> floors.getChildCount() == 3);
        assertEquals(2, ((GridView) floors.getChildAt(0)).getAdapter().getCount()); // area B's top floor, not A's
        GridView ground = (GridView) floors.getChildAt(2);
        ground.getAdapter().getView(0, null, ground).findViewById(R.id.rl_stall).performClick();
        OrderActivity order = launch(OrderActivity.class, nextStarted(stalls));
        waitFor(() -> text(order, R.id.order_price).equals("15.0元"));
        // Item 2 of the payment sheet fails and leaves the car in place; item 1 then succeeds.
        payBy(order, 2);
        waitForToast("支付失败");
        assertEquals(1, berth("G002-01").get("isPlace"));
        payBy(order, 1);
        waitForToast("取车成功");
        // The balance read here is the user record after the successful payment.
        assertEquals(8500, server.store.first("user", "userNum", "U0001").get("balance"));
        assertEquals(0, berth("G002-01").get("isPlace"));
    }

    /** Picks the item of the payment sheet. */
    private static void payBy(OrderActivity order, int item) {
        // The sheet is dismissed after the tap so it is not left open when the next payment opens
        // a new one.
        order.findViewById(R.id.btn_pay).performClick();
        android.app.AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        sheet.getListView().performItemClick(null, item, item);
        sheet.dismiss();
    }

    @Test
    public void confirmingNeedsAPlateAndALoweredStall() {
        logIn();
        Intent intent = new Intent().putExtra("parkname", "福田中心停车场").putExtra("garagename", "A区车库")
                .putExtra("berthspace", 102).putExtra("berthid", "G001-02").putExtra("garageNum", "G001")
                .putExtra("garageClass", "升降横移");
        StopConfirmActivity confirm = launch(StopConfirmActivity.class, intent);
        // With no car on the account the screen shows a toast at once and confirming without a
        // plate is refused.
        waitForToast("还没有车辆哦，请添加车辆");
        confirm.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialogMsg().equals("失败，车牌参数有误"));
        confirm.findViewById(R.id.ll_carno).performClick();
        // The plate comes back as if picked on the started screen, with result code 1002.
        shadowOf(confirm).receiveResult(nextStarted(confirm), 1002, new Intent().putExtra("carplate", CAR));
        confirm.findViewById(R.id.btn_ok).performClick();
        // The stall was never lowered, so the backend refuses the confirm and the berth stays
        // empty.
        waitFor(() -> dialogMsg().equals("车位无车，不能确定停车"));
        assertEquals(0, berth("G001-02").get("isPlace"));
    }

    @Test
    public void storingIsRefusedFarAwayAndInAStallBookedMeanwhile() {
        logIn();
        ChooseStallSimulationActivity sim = firstGarage(2, ChooseStallSimulationActivity.class);
        View free = marker(sim, "102");
        // The first location is too far from the garage; the second is near enough for the booking
        // check to be reached.
        feedLocation(22.5600, 114.0800);
        free.performClick();
        yes();
        waitForToast("距离停车场太远，请到停车场附近操作");
        feedLocation(22.5400, 114.0580);
        Map<String, Object> booked = berth("G001-02");
        booked.put("isBook", 1);
        booked.put("userNum", "U0002");
        free.performClick();
        yes();
        waitFor(() -> dialogMsg().equals("操作失败，车位被预约"));
        // Both refusals come before the stall is lowered, so no position status is written.
        assertNull(berth("G001-02").get("positionStatus"));
    }

    @Test
    public void aWideGaragesStallsKeepTheirStateAndAFailedDistanceIsTold() throws Exception {
        logIn();
        Map<String, Object> wide = new LinkedHashMap<>(berth("G001-02"));
        // The copied berth keeps G001-02's other fields but sits at space 310, floor 3, site 10
        // and is booked, widening the garage.
        wide.putAll(record("berthId", "G001-07", "space", 310, "floot", 3, "site", 10, "isBook", 1));
        server.store.table("berth").add(wide);
        ChooseStallSimulationActivity sim = firstGarage(2, ChooseStallSimulationActivity.class);
        settle();
        sim.findViewById(R.id.iv_garagelist).performClick();
        Intent open = nextStarted(sim);
        // The operating-distance call returns a 500 while the list launches; its message must be
        // shown, yet the stalls still load.
        ChooseStallListActivity list = failing("garage/queryOperatorDistance", BackendServer.fail(500, "系统错误"), "失败，系统错误",
                () -> launch(ChooseStallListActivity.class, open));
        waitFor(() -> list.findViewById(310) != null);
        assertEquals("310", ((TextView) list.findViewById(310)).getText().toString());
        assertFalse(list.findViewById(310).isEnabled()); // booked
        assertTrue(list.findViewById(102).isEnabled());
    }

    /** Lowers the stall of the first garage's stall list for the flag; the loading dialog, once it is lowered. */
    private static Dialog lower(int flag, int space, String berthId) throws Exception {
        ChooseStallSimulationActivity sim = firstGarage(flag, ChooseStallSimulationActivity.class);
        sim.findViewById(R.id.iv_garagelist).performClick();
        ChooseStallListActivity list = launch(ChooseStallListActivity.class, nextStarted(sim));
        waitFor(() -> list.findViewById(space) != null);
        settle();
        list.findViewById(space).performClick();
        yes();
        // Comparing on the constant treats a missing positionStatus as not yet lowered instead of
        // throwing.
        waitFor(() -> Integer.valueOf(2).equals(berth(berthId).get("positionStatus")));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aGarageFaultOrALostStallPollClosesTheStallListsLoadingDialog() throws Exception {
        logIn();
        park("G001-03");
        Dialog fetching = lower(4, 201, "G001-03");
        Map<String, Object> garage = server.store.first("garage", "garageNum", "G001");
        // A fault flag on the garage must end the poll and close the fetching dialog.
        garage.put("errCode", 1);
        waitLong(() -> dialogMsg().equals("车库故障，请联系管理员"));
        assertFalse(fetching.isShowing());
        garage.put("errCode", 0);
        Dialog storing = lower(2, 102, "G001-02");
        // Deleting the berth being lowered makes the next status poll fail, which must also close
        // the dialog.
        server.store.table("berth").remove(berth("G001-02"));
        waitLong(() -> dialogMsg().equals("车位状态查询失败"));
        assertFalse(storing.isShowing());
    }

    @Test
    public void leavingMyParkedCarsStopsTheirRefreshTimer() throws Exception {
        logIn();
        park("G001-01");
        ActivityController<GetCarActivity> controller = Robolectric.buildActivity(GetCarActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.lv_getcar);
        waitFor(() -> list.getAdapter() != null);
        int[] redraws = {0};
        ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                redraws[0]++;
            }
        });
        // One refresh proves the timer is running before the screen is destroyed.
        waitLong(() -> redraws[0] > 0);
        controller.pause().stop().destroy();
        redraws[0] = 0;
        // Real time is slept because the timer runs on its own thread; no refresh may arrive after
        // destroy.
        Thread.sleep(2500);
        shadowOf(getMainLooper()).idle();
        assertEquals(0, redraws[0]);
    }
}
