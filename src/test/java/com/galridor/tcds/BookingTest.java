/*
 * Drives the booking, payment and order-list screens end to end on Robolectric against the
 * BackendServer: each test seeds store tables, presses views, then checks both the screens and the
 * server's records. Private helpers build on the base class's launch, waitFor and nextStarted: a
 * screen is launched, the main looper runs until the server's reply is bound, and the started
 * intent is launched as the next screen. Some helpers break the user's record or stop the server
 * to make a refresh fail, then restore it, so later steps see the restored state. Book() needs
 * logIn() first, since it reads the saved token.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galridor.model.ZFModel;
import com.galridor.stub.BackendServer;
import com.galridor.utils.Constance;
import com.galridor.utils.Tools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.sql.Timestamp;
import java.net.URLEncoder;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class BookingTest extends AppTestBase {

    /** The seeded user's car and a 5 yuan general coupon, as VehicleApi and CouponApi keep them. */
    private void carAndCoupon() {
        car();
        // The coupon's money is in hundredths of a yuan: 500 is shown on the form as 5.0元优惠券.
        server.store.table("userCoupon").add(record("userNum", "U0001", "couponNum", "UC1", "couponId", "C001",
                "couponName", "通用停车券", "type", 0, "money", 500, "startTime", "2026-01-01 00:00:00",
                "endTime", "2027-12-31 23:59:59", "status", 0));
    }

    /** Books a berth of the garage for the car through the stand-in, as the form does. */
    private void book(String garage) throws Exception {
        // The token is read from the app's saved preferences, so this only works after logIn(); an
        // empty token would send an unauthenticated booking.
        String query = "?userNum=U0001&token=" + Tools.getString(app, "token") + "&garage=" + garage
                + "&holdTime=30&charger=0&license=" + URLEncoder.encode(CAR, "UTF-8");
        // Reading the whole body makes the call block until the server has answered, so the new
        // order and booked berth exist before the next line runs.
        try (InputStream in = new URL(Constance.BOOKBERTH + query).openStream()) {
            in.readAllBytes();
        }
    }

    /** Turns the hold-time wheel by some rows, then presses the button (确定 or 取消). */
    private void turnWheel(SubmitAppointActivity form, int rows, int button) {
        // Opens the hold-time picker; the idle lets it lay out so the wheel has a real height to
        // measure.
        form.findViewById(R.id.ll_appointtime).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        View wheel = form.findViewById(R.id.pickerscrlllview);
        // Treats the wheel as five rows tall, so one row is a fifth of its height.
        float row = wheel.getHeight() / 5f;
        // Presses on the fifth row (index 4) and drags up by the given rows: with rows = 1 the
        // finger moves from 4*row to 3*row, one step on.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 4 * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, (4 - rows) * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, (4 - rows) * row, 0));
        // The button decides whether the turned value is kept (picker_yes1) or dropped
        // (picker_no).
        form.findViewById(button).performClick();
    }

    /**
     * Opens the booking form for flag 1 and submits it unchanged, then launches the pay screen it
     * started.
     */
    private AppointPayActivity bookedPayScreen() {
        SubmitAppointActivity form = firstGarage(1, SubmitAppointActivity.class);
        // Submitting before the car arrives gives the wrong-plate dialog (see the next test), so
        // the form must show the plate first.
        waitFor(() -> text(form, R.id.tv_carno).equals(CAR));
        form.findViewById(R.id.btn_submit).performClick();
        return launch(AppointPayActivity.class, nextStarted(form));
    }

    @Test
    public void bookWithChargerAndCouponThenPayFromWallet() {
        carAndCoupon();
        logIn();
        SubmitAppointActivity form = firstGarage(1, SubmitAppointActivity.class);
        waitFor(() -> text(form, R.id.tv_carno).equals(CAR));
        // One row confirmed, then two rows cancelled: the cancel leaves the confirmed 1.0 in
        // place.
        turnWheel(form, 1, R.id.picker_yes1);
        turnWheel(form, 2, R.id.picker_no);
        assertEquals("1.0", text(form, R.id.tv_appointtime));
        form.findViewById(R.id.rb_yes).performClick();
        pickCoupon(form);
        assertEquals("5.0元优惠券", text(form, R.id.tv_coupon));
        form.findViewById(R.id.btn_submit).performClick();

        AppointPayActivity pay = launch(AppointPayActivity.class, nextStarted(form));
        Map<String, Object> order = server.store.table("order").get(0);
        // With a charger and the asserted hold time the fee is 700; less the 500 coupon this
        // leaves 200, which the pay button shows as ￥2.0.
        assertEquals(700, order.get("fee"));
        assertEquals(1, server.store.first("berth", "berthId", order.get("berthId")).get("charger"));
        assertEquals(1, server.store.first("berth", "berthId", order.get("berthId")).get("isBook"));
        assertEquals("1.0", text(pay, R.id.tv_appointtime));
        assertEquals("确认支付 ￥2.0", text(pay, R.id.btn_ok));
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("预约成功");
        // A wallet payment goes straight to the current-bookings screen.
        assertEquals(CurrentAppotionActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        assertEquals(9800, user().get("balance"));
        assertEquals(1, order.get("payFlag"));
        // Status 1 marks the coupon as used by this payment.
        assertEquals(1, server.store.first("userCoupon", "couponNum", "UC1").get("status"));
    }

    @Test
    public void noCarOrNoChargerBerthGivesTheFormsMessages() {
        logIn();
        SubmitAppointActivity form = firstGarage(1, SubmitAppointActivity.class);
        // With no car seeded the form only toasts; submitting anyway is refused with the plate
        // message.
        waitForToast("还没有车辆哦，请添加车辆");
        form.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogMsg().equals("预约失败，车牌号码有误"));

        carAndCoupon();
        // With G001-01 and G001-04 marked booked and a charger asked for, the server finds no
        // berth, and no order is written.
        server.store.first("berth", "berthId", "G001-01").put("isBook", 1);
        server.store.first("berth", "berthId", "G001-04").put("isBook", 1);
        SubmitAppointActivity again = firstGarage(1, SubmitAppointActivity.class);
        waitFor(() -> text(again, R.id.tv_carno).equals(CAR));
        again.findViewById(R.id.rb_yes).performClick();
        again.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> dialogMsg().equals("预约失败，无车位可预约"));
        assertEquals(0, server.store.table("order").size());
    }

    @Test
    public void onlyAPaymentThatGoesThroughPaysTheBooking() {
        carAndCoupon();
        logIn();
        AppointPayActivity pay = bookedPayScreen();
        Map<String, Object> order = server.store.table("order").get(0);
        // No coupon was picked here, so the 450 fee shows in full as ￥4.5.
        assertEquals("确认支付 ￥4.5", text(pay, R.id.btn_ok));
        pay.findViewById(R.id.rb_zhifubao).performClick();
        // PayTask answers unpaid unless paid() sets it, so this Alipay attempt toasts 支付失败.
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("支付失败");
        // Cleared so the later toast wait can't match this failure's text.
        ShadowToast.reset();
        pay.findViewById(R.id.rb_weixin).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        // WeChat is handed the request and pays nothing
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // A balance of 100 is below the 450 fee, so the wallet payment is refused and neither the
        // order nor the balance changes.
        user().put("balance", 100);
        pay.findViewById(R.id.rb_qianbao).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialogMsg().equals("预约失败，帐户余额不足"));
        assertEquals(0, order.get("payFlag"));
        assertEquals(100, user().get("balance"));

        pay.findViewById(R.id.rb_zhifubao).performClick();
        // Only this Alipay attempt, answered as paid, sets the order's payFlag.
        paid(pay, R.id.btn_ok);
        waitForToast("支付成功");
        assertEquals(1, order.get("payFlag"));
    }

    @Test
    public void myBookingsPageAndCancelFreesTheBerth() throws Exception {
        carAndCoupon();
        logIn();
        // Twelve bookings across two garages: one more than the first page's ten.
        for (int i = 0; i < 12; i++) {
            book(i < 6 ? "G001" : "G002");
        }
        MyAppointActivity mine = launch(MyAppointActivity.class);
        ListView list = mine.findViewById(R.id.lv_myappoint);
        // The first page holds ten rows; the header count shows (10).
        waitFor(() -> rows(list) == 10);
        assertEquals("(10)", text(mine, R.id.tv_current));
        ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitFor(() -> rows(list) == 12);

        // Adapter position 1 is the first booking, since position 0 is the XListView header.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(CAR, ((TextView) row.findViewById(R.id.tv_carplate1)).getText().toString());
        row.findViewById(R.id.btn_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("成功");
        Map<String, Object> order = server.store.table("order").get(0);
        assertEquals(2, order.get("status"));
        // Cancelling sets the order's status to 2 and frees its berth (isBook back to 0).
        assertEquals(0, server.store.first("berth", "berthId", order.get("berthId")).get("isBook"));
    }

    @Test
    public void currentBookingsAndHistoryByMonth() throws Exception {
        carAndCoupon();
        logIn();
        book("G001");
        book("G003");
        // The pattern has a fixed hour, so both timestamps fall at 10:00 on the first of their
        // month.
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd 10:00:00");
        Calendar month = Calendar.getInstance();
        // Moving to the first day keeps the one-month step inside the earlier month whatever
        // today's date is.
        month.set(Calendar.DAY_OF_MONTH, 1);
        String thisMonth = time.format(month.getTime());
        month.add(Calendar.MONTH, -1);
        String lastMonth = time.format(month.getTime());
        // YY1 is this month's finished order (status 2, finishType 3), shown in history as 用户取消;
        // YY2 is last month's, shown as 已完成.
        server.store.table("order").add(record("orderSn", "YY1", "userNum", "U0001", "berthId", "G001-05", "garageNum", "G001",
                "parkNum", "P001", "license", CAR, "createTime", thisMonth, "fee", 450, "payFlag", 1, "status", 2, "finishType", 3));
        server.store.table("order").add(record("orderSn", "YY2", "userNum", "U0001", "berthId", "G001-06", "garageNum", "G001",
                "parkNum", "P001", "license", CAR, "createTime", lastMonth, "fee", 450, "payFlag", 1, "status", 1));

        CurrentAppotionActivity current = launch(CurrentAppotionActivity.class);
        // Only the two booked orders count as current; both screens show (2).
        waitFor(() -> text(current, R.id.tv_current).equals("(2)"));
        assertEquals(2, rows(current.findViewById(R.id.lv_currentappoint)));
        AppointGetCarActivity getCar = launch(AppointGetCarActivity.class);
        waitFor(() -> text(getCar, R.id.tv_current).equals("(2)"));

        AppointHistoryActivity history = launch(AppointHistoryActivity.class);
        ListView list = history.findViewById(R.id.lv_myappoint);
        waitFor(() -> list.getAdapter() != null);
        // This month's history holds just YY1; the two open bookings are not in it.
        assertEquals(1, rows(list));
        assertEquals("用户取消", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status)).getText().toString());
        history.findViewById(R.id.tv_lastmonth).performClick();
        waitFor(() -> rows(list) == 1 && ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_status))
                .getText().toString().equals("已完成"));
        // After add(-1) the calendar holds last month; Calendar.MONTH counts from zero, so +1
        // gives the label's month number.
        assertEquals((month.get(Calendar.MONTH) + 1) + "月", text(history, R.id.tv_currentmonth));
    }

    @Test
    public void storeTheCarIntoTheBookedBerth() throws Exception {
        carAndCoupon();
        logIn();
        book("G001");
        CurrentAppotionActivity current = launch(CurrentAppotionActivity.class);
        ListView list = current.findViewById(R.id.lv_currentappoint);
        waitFor(() -> rows(list) == 1);
        // Presses 一键存车 on the first row (position 1, after the header) and confirms the alert.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server sets positionStatus to 2 once the berth is lowered; only then does the screen
        // start StopConfirmActivity with that berth.
        waitFor(() -> Integer.valueOf(2).equals(server.store.first("berth", "berthId", "G001-01").get("positionStatus")));
        Intent next = nextStarted(current);
        assertEquals(StopConfirmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("G001-01", next.getStringExtra("berthid"));
        assertEquals(2, server.store.first("berth", "berthId", "G001-01").get("positionStatus"));
    }

    /** Picks the item of the payment sheet YYTCActivity shows. */
    private static void payBy(YYTCActivity reserve, int item) {
        // Submitting shows the payment choices as an alert list.
        reserve.findViewById(R.id.tjcl_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        android.app.AlertDialog sheet = ShadowAlertDialog.getLatestAlertDialog();
        sheet.getListView().performItemClick(null, item, item);
        // Dismissing the sheet lets the next call wait for a fresh sheet to show instead of
        // matching this one.
        sheet.dismiss();
    }

    @Test
    public void olderReservationPaysFromTheWalletOnce() {
        carAndCoupon();
        logIn();
        Intent intent = new Intent().putExtra("parkName", "福田中心停车场").putExtra("parkId", "P001").putExtra("validDate", 180);
        YYTCActivity reserve = launch(YYTCActivity.class, intent);
        waitFor(() -> text(reserve, R.id.wdcl_txt).equals(CAR));
        // Items 2 and 0 both fail and write no reservation; only item 1, the wallet, books.
        payBy(reserve, 2);
        waitForToast("支付失败");
        ShadowToast.reset();
        payBy(reserve, 0);
        waitForToast("支付失败");
        assertEquals(0, server.store.table("reservation").size());
        payBy(reserve, 1);
        waitForToast("预约成功");
        assertEquals(MyOrderActivity.class.getName(), nextStarted(reserve).getComponent().getClassName());
        assertEquals(9999, user().get("balance"));
        assertEquals(CAR, server.store.table("reservation").get(0).get("appointCarPlate"));

        // A second reservation for the same car at the same park is refused before any payment
        // sheet opens.
        YYTCActivity again = launch(YYTCActivity.class, intent);
        waitFor(() -> text(again, R.id.wdcl_txt).equals(CAR));
        again.findViewById(R.id.tjcl_btn).performClick();
        waitForToast("此车在停车场中已预约");
    }

    @Test
    public void bankPaymentScreensNeedABank() {
        ZFModel model = new ZFModel();
        model.setStarttime("3");
        model.setPrice("40");
        Intent intent = new Intent().putExtra("model", model);
        YYZFActivity yyzf = launch(YYZFActivity.class, intent);
        assertEquals("40", text(yyzf, R.id.price));
        yyzf.findViewById(R.id.ggzf_btn).performClick();
        // These screens toast straight from the click, so no looper wait is needed before reading
        // the toast.
        assertEquals("请选择银行支付！", ShadowToast.getTextOfLatestToast());
        chooseBank(yyzf);
        // The bank row (gsxx_layout) picked in chooseBank shows as 中国工商银行.
        assertEquals("中国工商银行", text(yyzf, R.id.xzyy_txt));
        yyzf.findViewById(R.id.ggzf_btn).performClick();
        assertEquals("预约停车成功！", ShadowToast.getTextOfLatestToast());

        CPZFActivity cpzf = launch(CPZFActivity.class, intent);
        chooseBank(cpzf);
        cpzf.findViewById(R.id.ggzf_btn).performClick();
        assertEquals("购买产品成功成功！", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Picks a bank on XZYHActivity and delivers its result back to the screen, as pickCoupon does
     * for coupons.
     */
    private static void chooseBank(Activity screen) {
        screen.findViewById(R.id.xzyy_txt).performClick();
        Intent started = nextStarted(screen);
        XZYHActivity banks = launch(XZYHActivity.class, started);
        banks.findViewById(R.id.gsxx_layout).performClick();
        shadowOf(screen).receiveResult(started, shadowOf(banks).getResultCode(), shadowOf(banks).getResultIntent());
    }

    /** The list's footer (查看更多), which loads the next page while paging is on. */
    private static View more(ListView list) {
        // The adapter's last item is the footer; its first child is the clickable part.
        return ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
    }

    /** Of 12 items: a refused refresh ends its pull, no page 2 replaces the list, the next pull refreshes. */
    private static void failedRefreshThenPages(ListView list, String key, BooleanSupplier failed) {
        waitFor(() -> rows(list) == 10);
        // Overwriting the key on the user's record makes the server refuse the next request; the
        // old value is kept to restore it.
        Object value = user().put(key, "gone");
        // Clears earlier alerts so a predicate waiting for an alert sees only one raised by this
        // refresh.
        ShadowAlertDialog.reset();
        pull(list);
        waitFor(failed);
        user().put(key, value);
        // Asks for page 2 and pulls straight after it, so the refresh must win and the list must
        // not end up as page 2 alone.
        more(list).performClick();
        pull(list);
        // Waits until the refresh has finished, that is until the footer shows again or the row
        // count has changed.
        waitFor(() -> more(list).getVisibility() == View.VISIBLE || rows(list) != 10);
        more(list).performClick();
        waitFor(() -> rows(list) == 12);
    }

    private static ListView listOf(MyOrderActivity screen, int page) {
        // The pager's two fragments are added after the screen starts; index 0 holds bookings,
        // index 1 whole rents.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() == 2);
        Fragment fragment = screen.getSupportFragmentManager().getFragments().get(page);
        return fragment.getView().findViewById(R.id.fragment_list);
    }

    @Test
    public void olderOrderListsEndAFailedPullAndRentsEndThreeMonthsOn() throws Exception {
        logIn();
        for (int i = 0; i < 12; i++) {
            // Twelve reservations with falling appointTime, so the first page of ten is full and
            // one more page remains.
            server.store.table("reservation").add(record("memberId", 1, "orderId", "YY" + i, "parkId", "P001", "appointTime", 99L - i, "type", 1));
        }
        // The rent's end is three months after orderTime, with the day clamped to the end of the
        // shorter month, as the end line asserted below shows.
        server.store.table("wholeRent").add(record("memberId", 1, "parkId", "P001", "orderTime", Timestamp.valueOf("2025-11-30 08:00:00").getTime()));
        MyOrderActivity screen = launch(MyOrderActivity.class);
        ListView bookings = listOf(screen, 0);
        ListView rents = listOf(screen, 1);
        failedRefreshThenPages(bookings, "id", () -> ((View) bookings.getParent()).findViewById(R.id.no_message).isShown());
        assertEquals("结束时间：2026-02-28", text(row(rents, 0), R.id.order_time));

        // no reply at all: the pull ends too, and the next one fetches a new rent
        int port = URI.create(System.getProperty("galridor.server")).getPort();
        // With the server stopped the pull gets no reply at all, and the list's empty view shows
        // the load-failed text.
        server.stop();
        try {
            pull(rents);
            waitFor(() -> "加载失败。。。点击重新加载".equals(text((View) rents.getParent(), R.id.no_message_content)));
        } finally {
            // Restarted in finally because the server is shared by every later test in this
            // sandbox.
            server.start(port);
        }
        // A second rent, added after the failure, must appear on the next pull, showing the failed
        // pull did not block later ones.
        server.store.table("wholeRent").add(record("memberId", 1, "parkId", "P001", "orderTime", 0L));
        pull(rents);
        waitFor(() -> rows(rents) == 2);
    }

    @Test
    public void myBookingsAndHistoryEndAFailedPull() throws Exception {
        carAndCoupon();
        logIn();
        for (int i = 0; i < 12; i++) {
            book(i < 6 ? "G001" : "G002");
            // Twelve finished orders next to twelve bookings, so both my bookings and the history
            // have a full first page and a second.
            server.store.table("order").add(record("orderSn", "YY" + i, "userNum", "U0001", "berthId", "G001-05", "garageNum", "G001",
                    "parkNum", "P001", "license", CAR, "createTime", BackendServer.now(), "fee", 450, "payFlag", 1, "status", 2));
        }
        MyAppointActivity mine = launch(MyAppointActivity.class);
        // Breaking the token makes these screens raise an alert, which is what the predicate waits
        // for.
        failedRefreshThenPages(mine.findViewById(R.id.lv_myappoint), "token", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AppointHistoryActivity history = launch(AppointHistoryActivity.class);
        failedRefreshThenPages(history.findViewById(R.id.lv_myappoint), "token", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }

    /** Presses 一键存车 on my one current booking and waits until its berth is lowered; the loading dialog. */
    private static Dialog storeBooked(ListView list, String berthId) {
        // Expects exactly one current booking at adapter position 1 (after the header).
        waitFor(() -> rows(list) == 1);
        list.getAdapter().getView(1, null, list).findViewById(R.id.btn_save).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Integer.valueOf(2).equals(server.store.first("berth", "berthId", berthId).get("positionStatus")));
        // The latest dialog after confirming is the loading dialog, returned so the caller can
        // check it closes.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aBookingsCountdownAndItsLoadingDialogEnd() throws Exception {
        carAndCoupon();
        logIn();
        book("G001");
        // Built directly, not through launch, so the test itself destroys it below and
        // closeScreens does not.
        ActivityController<CurrentAppotionActivity> screen = Robolectric.buildActivity(CurrentAppotionActivity.class).setup();
        ListView list = screen.get().findViewById(R.id.lv_currentappoint);
        waitFor(() -> rows(list) == 1 && list.getChildCount() > 1);
        TextView shown = list.getChildAt(1).findViewById(R.id.tv_countdown);
        // A row view taken from the adapter but never attached: its countdown stays empty, while
        // the shown row's fills in after two seconds.
        TextView redrawn = list.getAdapter().getView(1, null, list).findViewById(R.id.tv_countdown); // never shown
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("", shown.getText().toString());
        assertEquals("", redrawn.getText().toString());

        // a garage fault, then a berth poll that fails, close the loading dialog
        Dialog loading = storeBooked(list, "G001-01");
        Map<String, Object> garage = server.store.first("garage", "garageNum", "G001");
        // Setting the garage's errCode makes the next poll report a fault; the fault dialog
        // replaces the loading dialog.
        garage.put("errCode", 1);
        waitFor(() -> dialogMsg().equals("车库故障，请联系管理员"));
        assertFalse(loading.isShowing());
        garage.put("errCode", 0);
        Map<String, Object> berth = server.store.first("berth", "berthId", "G001-01");
        // Removing positionStatus lets storeBooked wait for the server to set it again on the
        // second store.
        berth.remove("positionStatus");
        Dialog again = storeBooked(list, "G001-01");
        // Removing the berth makes the next poll fail with the empty-berth-ID toast, which must
        // also close the loading dialog.
        server.store.table("berth").remove(berth);
        waitForToast("失败，车位 ID 不可为空");
        assertFalse(again.isShowing());

        // After destroy the countdown text stays frozen for two more seconds, showing its timer
        // has stopped.
        screen.pause().stop().destroy();
        String last = shown.getText().toString();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(last, shown.getText().toString());
    }
}
