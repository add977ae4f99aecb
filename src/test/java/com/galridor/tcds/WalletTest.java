/*
 * Robolectric tests of the wallet screens against the backend held as server, whose store tables
 * (user, recharge, bill) are seeded and read directly. A test mostly logs in, launches a screen,
 * clicks views by id, follows the intent the screen started into the next activity, and checks
 * texts, toasts, dialogs and the stored balance. The store keeps money in hundredths of a yuan
 * while screens show yuan: the logged-in balance 10000 shows as "100.0". Server answers arrive
 * asynchronously, so results are awaited with waitFor or waitForToast.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.galridor.listener.RequestFinishListener;
import com.galridor.pay.MyPay;
import com.galridor.stub.Ledger;
import com.galridor.utils.Tools;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class WalletTest extends AppTestBase {

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Checks that the last intent started from the screen targets the given activity, then
     * launches that activity with the same intent so its extras reach it.
     */
    private static <T extends Activity> T follow(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return launch(screen, next);
    }

    @Test
    public void walletShowsTheSavedFiguresAndOpensItsEntries() {
        logIn();
        // The coupon figure is taken from the saved int "couponNum", so setting 2 here is what
        // makes the wallet show "2".
        Tools.saveInt(app, "couponNum", 2);
        MyWalletActivity wallet = launch(MyWalletActivity.class);
        assertEquals("100.0", text(wallet, R.id.mywallet_tv_money));
        assertEquals("2", text(wallet, R.id.mywallet_tv_couponnum));
        click(wallet, R.id.tv_billlist);
        assertEquals(BalanceStatementActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
        click(wallet, R.id.ll_coupon);
        assertEquals(CouponActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
        click(wallet, R.id.ll_recharge);
        assertEquals(RechargePayActivity.class.getName(), nextStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void paidAlipayRechargeRaisesTheBalanceByTheChosenAmount() {
        logIn();
        MyWalletActivity wallet = launch(MyWalletActivity.class);
        click(wallet, R.id.ll_recharge);
        RechargePayActivity pay = follow(wallet, RechargePayActivity.class);
        // rb_5 picks 500 yuan; paid, it raises the stored 10000 by 50000 to the 60000 asserted
        // below.
        click(pay, R.id.rb_5);
        assertEquals("500", text(pay, R.id.tv_money));
        click(pay, R.id.ll_zhifubao);
        paid(pay, R.id.tv_recharge);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(60000, user().get("balance"));
    }

    @Test
    public void unpaidRechargesLeaveTheBalanceAsItWas() {
        logIn();
        RechargePayActivity pay = launch(RechargePayActivity.class);
        click(pay, R.id.tv_recharge); // WeChat, 50元: WeChat never pays
        // The first order is settled once it sits in the recharge table; the end of the test
        // checks that it was never marked paid.
        waitFor(() -> server.store.table("recharge").size() == 1);
        click(pay, R.id.ll_zhifubao);
        click(pay, R.id.tv_recharge);
        waitForToast("支付失败");
        RechargeDetailActivity older = launch(RechargeDetailActivity.class);
        click(older, R.id.ll_alipay);
        // Cleared so the next waitForToast cannot match the toast left by the first failure.
        ShadowToast.reset();
        click(older, R.id.btn_recharge);
        waitForToast("支付失败");
        // A failed payment keeps the older detail screen open, unlike
        // olderRechargeRecordsThePaidAmount, where a paid one finishes it.
        assertFalse(older.isFinishing());
        assertEquals(10000, user().get("balance"));
        // Neither failed order may carry payFlag 1.
        assertEquals(0, server.store.find("recharge", r -> r.get("payFlag").equals(1)).size());
    }

    @Test
    public void rechargeWithoutALoginAsksToLogIn() {
        RechargePayActivity pay = launch(RechargePayActivity.class);
        click(pay, R.id.tv_recharge);
        // The dialog appears only once the request is answered, hence the wait.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("登录信息已过期，请重新登录", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void billListShowsTheSpendingAndRechargesOfTheUser() {
        logIn();
        Map<String, Object> user = user();
        // Seeds two recharges (5000 and 2000), two spends (500 and 1250) and two type-3
        // withdrawals (1000 and 800): two spending rows and four recharge-page rows.
        Ledger.credit(server.store, user, 5000, "支付宝充值");
        Ledger.spend(server.store, user, 500, "预约停车");
        Ledger.spend(server.store, user, 1250, "停车费");
        Ledger.credit(server.store, user, 2000, "微信充值");
        Ledger.bill(server.store, user, 3, 1000, "提现到支付宝");
        Ledger.bill(server.store, user, 3, 800, "提现到支付宝");
        // Index 5 is the 800 withdrawal; its toBanlance time an hour ahead makes it show 审核中,
        // while the 1000 one shows 交易成功.
        server.store.table("bill").get(5).put("toBanlance", System.currentTimeMillis() + 3600000L); // still on its way
        MyWalletActivity wallet = launch(MyWalletActivity.class);
        click(wallet, R.id.tv_billlist);
        BalanceStatementActivity bills = follow(wallet, BalanceStatementActivity.class);
        ListView spending = bills.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.fragment_list);
        ListView recharges = bills.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fragment_list);
        // Position 0 is the header, so rows start at 1, newest first: the 1250 spend shows as
        // -12.5, before the 500 one at -5.0.
        waitFor(() -> spending.getCount() == 4 && recharges.getCount() == 6); // rows + header and footer
        assertEquals("停车费 -12.5", bill(spending, 1));
        assertEquals("预约停车 -5.0", bill(spending, 2));
        assertEquals("提现金额：-8.0 审核中", bill(recharges, 1));
        assertEquals("提现金额：-10.0 交易成功", bill(recharges, 2));
        assertEquals("充值金额：20.0 交易成功", bill(recharges, 3));
        assertEquals("充值金额：50.0 交易成功", bill(recharges, 4));

        // Clicking position 1 opens the detail of the 1250 spend, shown as 12.5.
        spending.performItemClick(spending.getAdapter().getView(1, null, spending), 1, 1);
        MyRaseDetailActivity detail = follow(bills, MyRaseDetailActivity.class);
        assertEquals("12.5", text(detail, R.id.tv_l_price));
        assertEquals("0小时0分钟", text(detail, R.id.tv_stop_time));
    }

    /**
     * Builds a fresh row view for the position and joins its address and money texts with one
     * space.
     */
    private static String bill(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return text(row, R.id.tv_address) + " " + text(row, R.id.tv_money);
    }

    @Test
    public void olderRechargeRecordsThePaidAmount() {
        logIn();
        RechargeActivity balance = launch(RechargeActivity.class);
        click(balance, R.id.btn_recharge);
        Intent next = nextStarted(balance);
        RechargeDetailActivity detail = launch(RechargeDetailActivity.class, next);
        click(detail, R.id.btn_recharge);
        assertEquals("请选择充值方式", ShadowToast.getTextOfLatestToast());
        // price1 adds 100 yuan: 10000 + 10000 = 20000, shown as 200.0 once the balance screen
        // hears back.
        click(detail, R.id.price1);
        click(detail, R.id.ll_alipay);
        paid(detail, R.id.btn_recharge);
        waitFor(detail::isFinishing);
        assertEquals(20000, user().get("balance"));
        // Robolectric does not hand a finished activity's result back by itself, so the detail
        // screen's result code is delivered to the balance screen here, and that is what refreshes
        // my_money.
        shadowOf(balance).receiveResult(next, shadowOf(detail).getResultCode(), null);
        assertEquals("200.0", text(balance, R.id.my_money));
    }

    /**
     * Empty strings leave a field blank, letting the validation test hit each missing field in
     * turn.
     */
    private static void fill(WithdrawActivity form, String account, String name, String money) {
        ((EditText) form.findViewById(R.id.et_alipay_accounts)).setText(account);
        ((EditText) form.findViewById(R.id.et_alipay_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_alipay_money)).setText(money);
        click(form, R.id.btn_queky);
    }

    @Test
    public void withdrawLowersTheBalanceAndShowsTheTransfer() {
        logIn();
        RechargeActivity balance = launch(RechargeActivity.class);
        click(balance, R.id.btn_withdraw);
        WithdrawActivity form = follow(balance, WithdrawActivity.class);
        // Withdrawing 30.5 yuan takes 3050 off 10000, leaving 6950.
        fill(form, "wang@example.com", "王小明", "30.5");
        ResultDetailsActivity result = follow(form, ResultDetailsActivity.class);
        assertEquals(6950, user().get("balance"));
        // The withdrawal's bill time is shown as its start, and that time plus two hours as its
        // expected arrival.
        long at = (Long) server.store.table("bill").get(0).get("time");
        assertEquals(Tools.Date2String(at, "MM-dd HH:mm"), text(result, R.id.tv_time));
        assertEquals(Tools.Date2String(at + 2 * 3600 * 1000, "MM-dd HH:mm"), text(result, R.id.tv_stop_time));
        // while the money is on its way, the form opens on it
        follow(launch(WithdrawActivity.class), ResultDetailsActivity.class);
    }

    @Test
    public void withdrawNeedsEveryFieldAndNoMoreThanTheBalance() {
        logIn();
        WithdrawActivity form = launch(WithdrawActivity.class);
        // The three blank-field messages come straight back, so they are read without waiting.
        fill(form, "", "", "");
        assertEquals("请输入支付宝帐号！", ShadowToast.getTextOfLatestToast());
        fill(form, "wang@example.com", "", "");
        assertEquals("请输入支付宝姓名！", ShadowToast.getTextOfLatestToast());
        fill(form, "wang@example.com", "王小明", "");
        assertEquals("请输入提现金额！", ShadowToast.getTextOfLatestToast());
        // 100.01 yuan is one hundredth over the 100.0 balance; that refusal comes from the server,
        // hence waitForToast and the unchanged 10000.
        fill(form, "wang@example.com", "王小明", "100.01");
        waitForToast("余额不足");
        assertEquals(10000, user().get("balance"));
    }

    @Test
    public void balancePaymentComparesTheBalanceInYuan() {
        logIn();
        final String[] answer = new String[1];
        RequestFinishListener listener = new RequestFinishListener() {
            @Override
            public void onsuccess(String json) {
                answer[0] = "paid";
            }

            @Override
            public void onFail(String json) {
                answer[0] = "refused";
            }
        };
        // 100.01 × 100 = 10001 exceeds the 10000 balance and is refused, while exactly 100.0 is
        // paid, so an equal amount passes.
        MyPay.getInstance().pay(100.01, app, listener);
        waitFor(() -> answer[0] != null);
        assertEquals("refused", answer[0]);
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        // Cleared so the wait below sees the second answer, not the first.
        answer[0] = null;
        MyPay.getInstance().pay(100.0, app, listener);
        waitFor(() -> answer[0] != null);
        assertEquals("paid", answer[0]);
    }

    /** The finger pulls the list down from its top, far enough to refresh, and the answer comes. */
    private static void pullDown(ListView list) {
        pull(list);
        // The dialog taken right after the pull stands for the refresh's progress; once it hides,
        // the answer has been handled.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void pullingTheBillListsRefreshesThemAndAFailedPullKeepsTheirRows() {
        logIn();
        Map<String, Object> user = user();
        BalanceStatementActivity bills = launch(BalanceStatementActivity.class);
        List<View> pages = List.of(bills.getSupportFragmentManager().getFragments().get(0).getView(),
                bills.getSupportFragmentManager().getFragments().get(1).getView());
        // Before any record exists, both pages show no_message.
        waitFor(() -> pages.stream().allMatch(page -> page.findViewById(R.id.no_message).getVisibility() == View.VISIBLE));
        for (int round = 1; round <= 3; round++) { // records; the member not found (a failure answered); more records
            user.put("id", round == 2 ? 2 : 1);
            if (round != 2) {
                Ledger.spend(server.store, user, 800, "停车费");
                Ledger.credit(server.store, user, 2000, "微信充值");
            }
            for (View page : pages) {
                ListView list = page.findViewById(R.id.fragment_list);
                pullDown(list);
                // Round 1 adds one row per page, round 2's failure keeps that row, and round 3
                // adds another, giving 2.
                assertEquals(round == 3 ? 2 : 1, rows(list));
                assertEquals(View.GONE, page.findViewById(R.id.no_message).getVisibility());
                // Position 0 is the refresh header; a first child of height 0 means it closed
                // after the pull.
                assertEquals(0, ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0).getLayoutParams().height); // refresh header closed
            }
        }
    }

    @Test
    public void billListsThatAnswerAfterTheScreenIsGoneCrashNothing() throws Exception {
        logIn();
        // Both bill endpoints hold their answer, an empty list with status 200, until the latch
        // counts down.
        CountDownLatch held = holding(Map.of("status", 200, "msg", "", "data", List.of()), "member/balanceConsumption", "member/rechergeRecored");
        BalanceStatementActivity bills = launch(BalanceStatementActivity.class);
        List<View> pages = List.of(bills.getSupportFragmentManager().getFragments().get(0).getView(),
                bills.getSupportFragmentManager().getFragments().get(1).getView());
        // The screens close before the answers are released, so the pages get their replies with
        // the activity gone and must still switch to no_message.
        closeScreens();
        held.countDown();
        waitFor(() -> pages.stream().allMatch(page -> page.findViewById(R.id.no_message).getVisibility() == View.VISIBLE));
    }
}
