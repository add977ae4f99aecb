/*
 * Robolectric tests that drive the stall-contract, renewal, sublet, income and whole-rent screens
 * and check both what the screens show and what the test backend's `server.store` tables hold
 * afterwards. Most tests log in, set up contracts with `sign`, which calls the backend over HTTP
 * the way the screens do, and then launch a screen with the intent that the previous screen
 * started. The helpers `turn`, `pickDate`, `pickHours` and `pickHour` work date and hour wheels by
 * dispatching touch drags. Money in the store is in cents, while the screens show yuan.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;

import com.galridor.model.ZFModel;
import com.galridor.stub.BackendServer;
import com.galridor.utils.Constance;
import com.galridor.utils.Tools;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StallRentTest extends AppTestBase {

    /**
     * Read once when the class loads, so every test and every expected date string uses the same
     * day.
     */
    static final LocalDate TODAY = LocalDate.now();
    static final int Y = TODAY.getYear();
    /**
     * Removing the dashes from ISO yyyy-MM-dd gives the yyyyMMdd form that `sign` and the direct
     * backend calls take.
     */
    static final String DAY = TODAY.toString().replace("-", "");

    private Map<String, Object> stall(String berthId) {
        // The first row of the "resered" table with this berthId is the contract row whose begin,
        // end and sublet fields the tests check.
        return server.store.first("resered", "berthId", berthId);
    }

    /** A call of the logged-in user to the stand-in, as the screens make it. */
    private JSONObject call(String url, String query) throws Exception {
        // Every call carries the fixed userNum U0001 and the token that logging in saved, so the
        // query passed in must not start with '&'.
        try (InputStream in = new URL(url + "?userNum=U0001&token=" + Tools.getString(app, "token") + "&" + query).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
    }

    /** Signs the berth from day to day (yyyyMMdd) and pays from the wallet. */
    private void sign(String berthId, String from, String to) throws Exception {
        // The wallet is raised first so that paying for a contract of any length cannot fail for
        // lack of money.
        user().put("balance", 10000000);
        // Appending 000000 and 235959 makes the contract span whole days, so "from" to "to" covers
        // both days completely.
        JSONObject order = call(Constance.APPLYRESEREDBERTH, "beginTime=" + from + "000000&endTime=" + to + "235959&license="
                + URLEncoder.encode(CAR, "UTF-8") + "&berthId=" + berthId + "&signType=1").getJSONObject("data");
        // The fee and order number come from the apply reply, so the payment always matches what
        // the backend priced; payType 0 is the wallet.
        call(Constance.PAYRESEREDFEE, "orderNum=" + order.getString("orderSn") + "&payFee=" + order.getInt("fee") + "&payType=0");
        // The balance is reset to 10000 whatever the fee was, which is why later tests can assert
        // a balance of 10000 after a payment that did not use the wallet.
        user().put("balance", 10000);
    }

    /** Turns a wheel by some rows (positive: later choices; a large negative count: to its top). */
    private static void turn(View wheel, int rows) {
        // Runs pending main-looper work before the wheel's height is read, because the row size
        // depends on it.
        shadowOf(getMainLooper()).idle();
        // A wheel shows five rows, so one row is a fifth of its height; for example, a 500 px
        // wheel has 100 px rows.
        float row = wheel.getHeight() / 5f;
        long t = SystemClock.uptimeMillis();
        // The drag starts at y = 0 and ends at -rows × row, so a positive count drags upward,
        // which brings later choices into view. With 100 px rows and rows = 3, the finger moves to
        // y = -300.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 0, 0));
        // Every event uses the same timestamp, so the wheel sees a drag with no elapsed time
        // between its events.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, -rows * row, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, -rows * row, 0));
    }

    /** Picks a day in the date picker that the field opens (it opens at today's year). */
    private static void pickDate(Activity screen, int field, int year, int month, int day) {
        screen.findViewById(field).performClick();
        // The dialog content's first child is the sheet. Its child 1 holds the three wheels (year,
        // month, day), and child 0 is a header whose child 1 is the confirm button clicked at the
        // end.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) sheet.getChildAt(1);
        // The year wheel opens at today's year, so it is turned by the year difference alone; for
        // example, Y + 1 turns it one row.
        turn(wheels.getChildAt(0), year - Y);
        // The month and day wheels are first dragged past their top (12 and 31 rows) so that the
        // next turn counts from January or the 1st. March is then two more rows, and day 31 is
        // thirty rows.
        turn(wheels.getChildAt(1), -12);
        turn(wheels.getChildAt(1), month - 1);
        turn(wheels.getChildAt(2), -31);
        turn(wheels.getChildAt(2), day - 1);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
    }

    /** The stall list with its rows once they have come. */
    private RentStallActivity stalls(Intent intent, int count) {
        RentStallActivity screen = launch(RentStallActivity.class, intent);
        ListView list = screen.findViewById(R.id.rent_stall);
        // Header and footer views are subtracted, so `count` is the number of stall rows alone.
        waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == count);
        return screen;
    }

    /**
     * Delegates to the inherited `row(ListView, int)` for the stall list of this screen.
     */
    private static View row(Activity screen, int i) {
        return row((ListView) screen.findViewById(R.id.rent_stall), i);
    }

    private int space(String berthId) {
        // The stall number that the forms, extras and expected texts use comes from the berth
        // table rather than being fixed here.
        return (Integer) server.store.first("berth", "berthId", berthId).get("space");
    }

    /** The signing form as the stall chooser opens it for a berth of park P001's garage A. */
    private RentActivity signForm(String berthId) {
        // Flag 1 opens the form as a new contract; the tests expect the title "签约车位". Flag 2 is
        // what the renew button sends, and that form shows "续约车位".
        return launch(RentActivity.class, new Intent().putExtra("parkaddress", "深圳市福田区福华路88号")
                .putExtra("parkname", "福田中心停车场").putExtra("parknum", "P001").putExtra("garagename", "A区车库")
                .putExtra("stall", space(berthId)).putExtra("berthid", berthId).putExtra("flag", 1));
    }

    private RentPayActivity confirm(RentActivity form) {
        // Clicking confirm makes the form start the pay screen, and the started intent is launched
        // as it is, with all its extras.
        form.findViewById(R.id.btn_confirmrent).performClick();
        return launch(RentPayActivity.class, nextStarted(form));
    }


    @Test
    public void myStallsShowContractAndSubletAndLeadToSignRenewSublet() throws Exception {
        logIn();
        sign("G001-02", DAY, (Y + 2) + "1231");
        sign("G002-03", DAY, (Y + 1) + "1231");
        // The sublet end (Y+1)0630235959 is what the second row later shows as (Y+1)/06/30.
        call(Constance.RENTRESEREDBERTH, "berthId=G002-03&beginTime=" + DAY + "000000&endTime=" + (Y + 1) + "0630235959&rentPeriod=08:00:00~18:00:00");
        RentStallActivity screen = stalls(new Intent().putExtra("flag", 3), 2);

        View first = row(screen, 0), second = row(screen, 1);
        // The list shows dates as yyyy/MM/dd, so the dashes of ISO form are swapped for slashes.
        String today = TODAY.toString().replace("-", "/");
        assertEquals("福田中心停车场", text(first, R.id.tv_parkname));
        assertEquals("A区车库", text(first, R.id.tv_parkarea));
        assertEquals("" + space("G001-02"), text(first, R.id.tv_parkstall));
        assertEquals(CAR, text(first, R.id.tv_carno));
        assertEquals(today + " 至 " + (Y + 2) + "/12/31", text(first, R.id.tv_renttime));
        assertEquals("转租", text(first, R.id.btn_zhuanzu));
        assertEquals("B区车库", text(second, R.id.tv_parkarea));
        assertEquals(today + " 至 " + (Y + 1) + "/06/30", text(second, R.id.tv_zhuanzudate));
        assertEquals("08:00:00~18:00:00", text(second, R.id.tv_zhuanzutime));
        assertEquals("已转租", text(second, R.id.btn_zhuanzu));
        // Clicking the sublet button of a row that is already sublet only shows a toast and starts
        // no screen.
        second.findViewById(R.id.btn_zhuanzu).performClick();
        assertEquals("该车位已转租", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.tv_sginrent).performClick();
        Intent next = nextStarted(screen);
        assertEquals(NearbyActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("flag", 0));
        assertEquals("签约专用车位", next.getStringExtra("title"));
        first.findViewById(R.id.btn_xuyue).performClick();
        next = nextStarted(screen);
        assertEquals(RentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("flag", 0));
        first.findViewById(R.id.btn_zhuanzu).performClick();
        next = nextStarted(screen);
        assertEquals(RentReseredActivity.class.getName(), next.getComponent().getClassName());
        // The sublet form is handed the row's own data object, whose berthId ties it to G001-02.
        assertEquals("G001-02", ((com.galridor.model.RentStallModel.DataBean) next.getSerializableExtra("rentInfo")).getBerthId());
    }

    @Test
    public void rentRecordsOfThePersonalCentreAreTheStallList() throws Exception {
        logIn();
        sign("G001-02", DAY, (Y + 1) + "1231");
        // The rent-records entry of the personal centre must start the stall list, and that
        // intent, launched, lists the one signed contract.
        MyCentetActivity centre = launch(MyCentetActivity.class);
        centre.findViewById(R.id.ll_rentdata).performClick();
        Intent next = nextStarted(centre);
        assertEquals(RentStallActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("福田中心停车场", text(row(stalls(next, 1), 0), R.id.tv_parkname));
    }

    @Test
    public void signForThreeMonthsWithACouponFromTheWallet() {
        car();
        // The coupon row belongs to U0001, the user that `call` and the screens act for, and its
        // end time lies far in the future.
        server.store.table("userCoupon").add(record("userNum", "U0001", "couponNum", "UC1", "couponId", "C001",
                "couponName", "通用停车券", "type", 0, "money", 500, "startTime", "2026-01-01 00:00:00",
                "endTime", "2099-12-31 23:59:59", "status", 0));
        logIn();
        user().put("balance", 100000);
        RentActivity form = signForm("G001-02");
        // Waiting for the plate keeps date picking from starting before the form has loaded the
        // user's car.
        waitFor(() -> text(form, R.id.tv_rentcarno).equals(CAR));
        assertEquals("签约车位", text(form, R.id.tv_title));
        pickDate(form, R.id.ll_starttime, Y + 1, 1, 1);
        pickDate(form, R.id.ll_endtime, Y + 1, 3, 31);
        assertEquals((Y + 1) + "/03/31", text(form, R.id.tv_rentendtime));

        RentPayActivity pay = confirm(form);
        assertEquals("【签约】", text(pay, R.id.tv_renttype));
        assertEquals("￥900.0", text(pay, R.id.tv_rentfee));
        assertEquals("福田中心停车场A区车库" + space("G001-02"), text(pay, R.id.tv_parkname));
        pickCoupon(pay);
        assertEquals(" 确认支付￥895.0", text(pay, R.id.btn_ok));
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("签约成功");
        assertEquals(RentStallActivity.class.getName(), nextStarted(pay).getComponent().getClassName());

        assertEquals(10500, user().get("balance"));
        assertEquals(1, server.store.first("userCoupon", "couponNum", "UC1").get("status"));
        assertEquals(1, server.store.first("berth", "berthId", "G001-02").get("reserved"));
        // The chosen days are stored as whole days: 00:00:00 on the start day and 23:59:59 on the
        // end day.
        assertEquals((Y + 1) + "-01-01 00:00:00", stall("G001-02").get("beginTime"));
        assertEquals((Y + 1) + "-03-31 23:59:59", stall("G001-02").get("endTime"));
    }

    @Test
    public void renewFromTheWalletWhileAlipayAndWechatLeaveItUnpaid() throws Exception {
        car();
        logIn();
        sign("G001-02", DAY, (Y + 1) + "0331");
        RentStallActivity list = stalls(new Intent(), 1);
        row(list, 0).findViewById(R.id.btn_xuyue).performClick();
        RentActivity form = launch(RentActivity.class, nextStarted(list));
        assertEquals("续约车位", text(form, R.id.tv_title));
        assertEquals((Y + 1) + "/03/31", text(form, R.id.tv_starttime));
        pickDate(form, R.id.ll_endtime, Y + 1, 6, 30);

        // the months from the old end
        RentPayActivity pay = confirm(form);
        // The pay screen marks the order as a renewal rather than a new contract.
        assertEquals("【续约】", text(pay, R.id.tv_renttype));
        assertEquals("￥900.0", text(pay, R.id.tv_rentfee));
        pay.findViewById(R.id.ll_zhifubao).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("支付失败");
        // Clears the toasts recorded so far, so a later toast check cannot match the Alipay
        // failure.
        ShadowToast.reset();
        pay.findViewById(R.id.ll_weixin).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        // WeChat is handed the request and pays nothing
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The WeChat attempt leaves the contract end where it was.
        assertEquals((Y + 1) + "-03-31 23:59:59", stall("G001-02").get("endTime"));

        user().put("balance", 100000);
        pay.findViewById(R.id.ll_qianbao).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitForToast("续约成功");
        assertEquals(10000, user().get("balance"));
        assertEquals((Y + 1) + "-06-30 23:59:59", stall("G001-02").get("endTime"));
    }

    @Test
    public void aContractPaidWithAlipayIsSigned() {
        car();
        logIn();
        RentActivity form = signForm("G001-02");
        waitFor(() -> text(form, R.id.tv_rentcarno).equals(CAR));
        pickDate(form, R.id.ll_endtime, Y + 1, 1, 1);
        RentPayActivity pay = confirm(form);
        pay.findViewById(R.id.ll_zhifubao).performClick();
        paid(pay, R.id.btn_ok);
        waitForToast("支付成功");
        assertEquals(1, server.store.first("berth", "berthId", "G001-02").get("reserved"));
        // One end day picked as (Y+1)/01/01 is stored up to 23:59:59 of that day.
        assertEquals((Y + 1) + "-01-01 23:59:59", stall("G001-02").get("endTime"));
        assertEquals(10000, user().get("balance"));
    }

    @Test
    public void signingRefusesBadDatesNoCarATakenStallAndAShortWallet() throws Exception {
        logIn();
        RentActivity form = signForm("G001-03");
        waitForToast("还没有车辆哦，请添加车辆");
        // Before any date is picked, confirming is refused by the form with the toast on the next
        // line, before any request is made.
        form.findViewById(R.id.btn_confirmrent).performClick();
        assertEquals("结束时间不得小于或等于开始时间", ShadowToast.getTextOfLatestToast());
        pickDate(form, R.id.ll_endtime, Y + 1, 1, 1);
        form.findViewById(R.id.btn_confirmrent).performClick();
        waitFor(() -> dialogMsg().equals("签约失败，车牌号码不可为空"));

        car();
        // Signing G001-02 first makes it the taken stall, and `sign` leaves the wallet at 10000
        // cents, which is too little for the next contract.
        sign("G001-02", DAY, (Y + 1) + "1231");
        RentActivity taken = signForm("G001-02");
        waitFor(() -> text(taken, R.id.tv_rentcarno).equals(CAR));
        pickDate(taken, R.id.ll_endtime, Y + 1, 1, 1);
        taken.findViewById(R.id.btn_confirmrent).performClick();
        waitForToast("失败，车位已被签约9");

        RentActivity free = signForm("G001-03");
        waitFor(() -> text(free, R.id.tv_rentcarno).equals(CAR));
        pickDate(free, R.id.ll_endtime, Y + 1, 1, 1);
        RentPayActivity pay = confirm(free);
        pay.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> dialogMsg().equals("签约失败，帐户余额不足"));
        // A refused payment leaves the berth unreserved.
        assertEquals(0, server.store.first("berth", "berthId", "G001-03").get("reserved"));

        // a reply the form cannot read closes the wait and says so
        RentActivity unread = signForm("G001-03");
        // Each fresh form is waited on for the plate, as with the others, before its dates are
        // picked.
        waitFor(() -> text(unread, R.id.tv_rentcarno).equals(CAR));
        pickDate(unread, R.id.ll_endtime, Y + 1, 1, 1);
        // The apply endpoint is made to answer with an error in the older reply format; clicking
        // confirm must then produce the "网络异常" message.
        failing("resered/applyReseredBerth", BackendServer.failOld(500, "系统错误"), "网络异常", () -> unread.findViewById(R.id.btn_confirmrent).performClick());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private RentReseredActivity subletForm(String berthId) {
        // The stall list must hold exactly one contract, and its sublet button opens the sublet
        // form.
        RentStallActivity list = stalls(new Intent(), 1);
        row(list, 0).findViewById(R.id.btn_zhuanzu).performClick();
        RentReseredActivity form = launch(RentReseredActivity.class, nextStarted(list));
        // Berths starting with G001 are in garage A and the rest, as used here, in garage B.
        assertEquals(berthId.startsWith("G001") ? "A区车库" : "B区车库", text(form, R.id.tv_garagename));
        return form;
    }

    private static void pickHours(Activity form, int from, int to) {
        // Both hour wheels start at 00:00, so turning them by 8 and 18 rows gives 08:00 and 18:00.
        form.findViewById(R.id.ll_renttime).performClick();
        turn(form.findViewById(R.id.pv_start), from);
        turn(form.findViewById(R.id.pv_endtv), to);
        form.findViewById(R.id.picker_yes1).performClick();
    }

    @Test
    public void subletForADateRangeAndHours() throws Exception {
        logIn();
        sign("G001-02", DAY, (Y + 2) + "1231");
        RentReseredActivity form = subletForm("G001-02");
        pickDate(form, R.id.ll_endtime, Y + 1, 6, 30);
        pickHours(form, 8, 18);
        assertEquals("08:00", text(form, R.id.tv_rentstarthour));
        assertEquals("18:00", text(form, R.id.tv_rentendhour));
        form.findViewById(R.id.btn_ok).performClick();
        waitForToast("转租成功");
        assertEquals(RentStallActivity.class.getName(), nextStarted(form).getComponent().getClassName());
        Map<String, Object> stall = stall("G001-02");
        assertEquals(1, stall.get("rentFlag"));
        assertEquals(TODAY + " 00:00:00", stall.get("rentBeginTime"));
        assertEquals((Y + 1) + "-06-30 23:59:59", stall.get("rentEndTime"));
        assertEquals("08:00:00~18:00:00", stall.get("rentPeriod"));
    }

    @Test
    public void subletRefusesAnEndBeforeTheStartNoHoursAndDaysOutsideTheContract() throws Exception {
        logIn();
        sign("G002-01", DAY, (Y + 1) + "0101");
        RentReseredActivity form = subletForm("G002-01");
        pickDate(form, R.id.ll_starttime, Y + 1, 1, 1);
        form.findViewById(R.id.btn_ok).performClick();
        assertEquals("结束时间不得小于或等于开始时间", ShadowToast.getTextOfLatestToast());
        // an end one day after the start is taken
        pickDate(form, R.id.ll_endtime, Y + 1, 1, 2);
        form.findViewById(R.id.btn_ok).performClick();
        waitForToast("转租时段为空或格式有误");
        pickHours(form, 8, 18);
        form.findViewById(R.id.btn_ok).performClick();
        waitForToast("转租失败，转租时间超出专用车位的时间段内");
        // None of the refusals marks the stall as sublet.
        assertEquals(0, stall("G002-01").get("rentFlag"));

        // the older copy of the form, opened as the stall list opens the form, names the stall
        RentStallActivity list = stalls(new Intent(), 1);
        row(list, 0).findViewById(R.id.btn_zhuanzu).performClick();
        // The older sublet screen accepts the same intent the list starts, and with no times
        // chosen the backend refuses it.
        SubletActivity older = launch(SubletActivity.class, nextStarted(list));
        older.findViewById(R.id.btn_ok).performClick();
        waitForToast("转租失败，转租的开始或截止时间为空或格式有误");
    }

    @Test
    public void olderMyStallsSubletOnAndOffOncePerDay() throws Exception {
        logIn();
        sign("G001-02", DAY, (Y + 1) + "1231");
        MyStallActivity screen = launch(MyStallActivity.class);
        ListView list = screen.findViewById(R.id.wdcw_list);
        waitFor(() -> list.getCount() == 1);
        // Rows are built straight from the adapter, so their texts can be read without laying the
        // list out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("A区车库" + space("G001-02"), text(row, R.id.wdcw_stall));
        assertEquals(CAR, text(row, R.id.wdcw_carplate));
        String[] labels = {"已转租", "转租"};
        for (int i = 0; i < 3; i++) {
            // The row is rebuilt on every pass so that the click goes to a view bound to the
            // current data.
            list.getAdapter().getView(0, null, list).findViewById(R.id.isSublet).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            if (i == 2) {
                waitForToast("24小时之内只能转租一次");
            } else {
                String label = labels[i];
                // The condition also holds up when the list has no adapter set, while the label is
                // checked on a freshly built row.
                waitFor(() -> list.getAdapter() != null && text(list.getAdapter().getView(0, null, list), R.id.isSublet).equals(label));
                assertEquals(1 - i, stall("G001-02").get("rentFlag"));
            }
        }
    }

    @Test
    public void olderSubleaseIncomeByMonth() throws Exception {
        logIn();
        sign("G001-02", DAY, (Y + 1) + "1231");
        LocalDate first = TODAY.withDayOfMonth(1), before = first.minusMonths(1);
        long[] days = {ms(first), ms(first), ms(first.plusDays(1)), ms(before)};
        int[] fees = {500, 800, 300, 1200};
        for (int i = 0; i < days.length; i++) {
            // Each record runs from 01:00 to 02:00 of its day, and plates end in the record's
            // index.
            server.store.table("subleaseIncome").add(record("spaceId", "G001-02", "carPlate", "粤B6543" + i,
                    "inTime", days[i] + 3600000L, "outTime", days[i] + 7200000L, "parkFee", fees[i]));
        }
        SubleaseIncomeActivity screen = launch(SubleaseIncomeActivity.class, new Intent().putExtra("spaceId", "G001-02"));
        waitFor(() -> text(screen, R.id.tv_month_count).equals("本月总转租次数：3"));
        assertEquals("总收益：16.0", text(screen, R.id.tv_month_money));
        ExpandableListView groups = screen.findViewById(R.id.el_sublea);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // The three records of this month fall on two days, so there are two groups, and group 1
        // is the 1st of the month.
        assertEquals(2, adapter.getGroupCount());
        View day = adapter.getGroupView(1, true, null, groups);
        assertEquals(first.getMonthValue() + "月1日", text(day, R.id.tv_day));
        assertEquals("转租次数：2", text(day, R.id.tv_count));
        // The 1st has two sublets: 500 + 800 = 1300 cents = 13.0.
        assertEquals("转租收益13.0元", text(day, R.id.tv_money));
        View sublet = adapter.getChildView(1, 1, true, null, groups);
        // Child 1 of that day is record 1 (plate ending 31, fee 800). Its plate is shown with the
        // middle digits masked.
        assertEquals("车牌号：粤B***31", text(sublet, R.id.tv_carPlate));
        assertEquals("收益：8.0元", text(sublet, R.id.tv_child_money));

        screen.findViewById(R.id.account_detailed).performClick();
        GridView months = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popu_gv);
        // Grid items are months from January, so month m is position m − 1.
        months.performItemClick(null, before.getMonthValue() - 1, 0);
        waitFor(() -> text(screen, R.id.tv_month_count).equals("本月总转租次数：1"));
        assertEquals("总收益：12.0", text(screen, R.id.tv_month_money));
        screen.findViewById(R.id.account_detailed).performClick();
        months = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.popu_gv);
        months.performItemClick(null, before.minusMonths(1).getMonthValue() - 1, 0);
        // Two months back there are no records, so the screen shows its no-income message.
        waitFor(() -> text(screen, R.id.no_message_content).equals("您的车位暂时没有收益"));
    }

    private static long ms(LocalDate day) {
        // Midnight at the start of the day in the JVM's zone, in epoch milliseconds, matching how
        // the income times above are built.
        return day.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    @Test
    public void olderWholeRentForTheChosenMonthsFromTheWallet() {
        car();
        logIn();
        user().put("balance", 200000);
        CWZZActivity screen = launch(CWZZActivity.class, wholeRent("G001-02", space("G001-02")));
        waitFor(() -> text(screen, R.id.price).equals("300.0元") && text(screen, R.id.car_plate).equals(CAR));
        assertEquals("车主小王", text(screen, R.id.tfcd_txt));
        screen.findViewById(R.id.kssj).performClick();
        AlertDialog months = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(months.getListView()).performItemClick(2);
        assertEquals("1800.0元", text(screen, R.id.price));
        screen.findViewById(R.id.ggzf_btn).performClick();
        // The payment choices come in a new dialog, so the wait is for a dialog other than the
        // month list.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != months);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);
        waitForToast("整租成功");
        Intent next = nextStarted(screen);
        assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));

        assertEquals(20000, user().get("balance"));
        // Six months from today end the day before the same date six months on, at 23:59:59.
        assertEquals(TODAY.plusMonths(6).minusDays(1) + " 23:59:59", stall("G001-02").get("endTime"));
        assertEquals(1800.0, server.store.table("wholeRent").get(0).get("rentMoney"));

        // the car rents one stall in a park
        CWZZActivity again = launch(CWZZActivity.class, wholeRent("G001-03", space("G001-03")));
        waitFor(() -> text(again, R.id.car_plate).equals(CAR));
        again.findViewById(R.id.ggzf_btn).performClick();
        waitForToast("该车辆在本停车场已整租车位");
    }

    /** The whole-rent screen as the stall grid opens it. */
    private static Intent wholeRent(String berthId, int space) {
        // The screen reads its model, park and berth from the bundle under these keys; the price
        // field holds "40", while the screen later shows 300.0元 per month.
        ZFModel model = new ZFModel();
        model.setStarttime("3");
        model.setTfzt("A");
        model.setGmyp("" + space);
        model.setPrice("40");
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putString("parkId", "P001");
        bundle.putString("parkSpaceId", berthId);
        return new Intent().putExtras(bundle);
    }

    /** Opens the hour popup of a field, turns it and confirms. */
    private void pickHour(Activity screen, int field, int hour) {
        screen.findViewById(field).performClick();
        // The hour popup's content has its wheel as child 0 of child 1, and its confirm button as
        // child 1 of child 0.
        ViewGroup sheet = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        turn(((ViewGroup) sheet.getChildAt(1)).getChildAt(0), hour);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
    }

    @Test
    public void olderRentTimeSettingsTakeHoursFromThePopup() {
        WDCWSZActivity two = launch(WDCWSZActivity.class);
        pickHour(two, R.id.textView33, 9);
        assertEquals("09:00", text(two, R.id.textView33));
        two.findViewById(R.id.yz_txt).performClick();
        Intent next = nextStarted(two);
        assertEquals(WDCWYZActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(two.isFinishing());

        WDCWYZActivity seven = launch(WDCWYZActivity.class, next);
        pickHour(seven, R.id.textView3333333, 22);
        assertEquals("22:00", text(seven, R.id.textView3333333));
        seven.findViewById(R.id.sz_txt).performClick();
        assertEquals(WDCWSZActivity.class.getName(), nextStarted(seven).getComponent().getClassName());
    }
}
