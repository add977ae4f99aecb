/*
 * Robolectric tests that drive the coupon screens after logIn and check list rows, toasts, stored
 * records and activity results. giveCoupon seeds the backend's userCoupon table by copying a
 * catalog coupon, and several tests edit server.store between clicks to provoke sold-out,
 * repeat-claim or empty-page replies. tab waits for a fragment to get a view before returning its
 * list, because fragments inflate after the activity starts. more reaches the footer line of a
 * paged list, and editText digs the input field out of a dialog's view tree.
 */
package com.galridor.tcds;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/** My coupons by type, claiming offers, choosing one for a payment, the older coupon screen. */
public class CouponTest extends AppTestBase {

    /**
     * Copies the catalog record into a new LinkedHashMap so the owner, number and status set here
     * do not alter the catalog row itself; the copy is appended to userCoupon for user U0001.
     */
    private void giveCoupon(String couponNum, String couponId) {
        Map<String, Object> coupon = new LinkedHashMap<>(server.store.first("coupon", "couponId", couponId));
        coupon.put("userNum", "U0001");
        coupon.put("couponNum", couponNum);
        coupon.put("status", 0);
        server.store.table("userCoupon").add(coupon);
    }

    /**
     * Polls until some fragment of the type has a view, then returns the list with the given id
     * from the first fragment of that type; an AssertionError naming the type is thrown if none is
     * found.
     */
    private static ListView tab(CouponActivity screen, Class<? extends Fragment> type, int id) {
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    return true;
                }
            }
            return false;
        });
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (ListView) f.getView().findViewById(id);
            }
        }
        throw new AssertionError(type);
    }

    /** The "查看更多" line at the foot of an XListView. */
    private static TextView more(ListView list) {
        // The footer is the last adapter position, count - 1; a HeaderViewListAdapter hands back
        // the footer view itself there, so the TextView returned is the one on screen and can be
        // clicked or checked for visibility.
        return (TextView) ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);
    }

    /**
     * Depth-first search returning the first EditText met, or null; a leaf that is not a ViewGroup
     * ends the loop at once.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void myCouponsShowInTheTabOfTheirType() {
        logIn();
        giveCoupon("UC1", "C001");
        giveCoupon("UC2", "C002");
        giveCoupon("UC3", "C003");
        giveCoupon("UC4", "C004");
        CouponActivity screen = launch(CouponActivity.class);
        // Of the four coupons given, two land in the general tab, one in the wash tab and one in
        // the charging tab.
        ListView common = tab(screen, CouponCommonFragment.class, R.id.fragment_couponcommon);
        assertEquals(2, rows(common));
        assertEquals("通用停车券", text(row(common, 0), R.id.item_coupon_tv_couponname));
        assertEquals("新用户停车券", text(row(common, 1), R.id.item_coupon_tv_couponname));
        assertEquals("通用优惠券", text(row(common, 1), R.id.item_coupon_tv_coupontype));
        assertEquals("2026-01-01 00:00:00至2027-12-31 23:59:59", text(row(common, 0), R.id.item_coupon_tv_coupontime));
        // A pull refresh must replace the rows, not append them, so the count stays at 2.
        pull(common);
        assertEquals(2, rows(common));
        ListView wash = tab(screen, CouponWashFragment.class, R.id.fragment_couponwash);
        assertEquals(1, rows(wash));
        assertEquals("洗车优惠券", text(row(wash, 0), R.id.item_coupon_tv_coupontype));
        // The wash tab is looked up without a click, but the third tab's fragment is only looked
        // up after its title is clicked.
        screen.findViewById(R.id.coupon_tv_title3).performClick();
        ListView elec = tab(screen, CouponElecFragment.class, R.id.fragment_couponelec);
        assertEquals(1, rows(elec));
        assertEquals("充电券", text(row(elec, 0), R.id.item_coupon_tv_couponname));

        screen.findViewById(R.id.coupon_iv_couponinfo).performClick();
        CouponInfoActivity info = launch(CouponInfoActivity.class, nextStarted(screen));
        info.findViewById(R.id.btn_back).performClick();
        assertTrue(info.isFinishing());
    }

    @Test
    public void claimedOfferAppearsAmongMineAndCannotBeClaimedTwice() {
        logIn();
        CouponActivity mine = launch(CouponActivity.class);
        mine.findViewById(R.id.coupon_tv_morecoupon).performClick();
        MoreCouponActivity more = launch(MoreCouponActivity.class, nextStarted(mine));
        ListView offers = (ListView) more.findViewById(R.id.fragment_list);
        // Four offers are in the catalog; the last one has none left.
        waitFor(() -> rows(offers) == 4);
        assertEquals("剩20张", text(row(offers, 0), R.id.tv_couponnum));
        assertEquals("剩0张", text(row(offers, 3), R.id.tv_couponnum));
        assertFalse(row(offers, 3).findViewById(R.id.btn_couponget).hasOnClickListeners());
        // Position getHeaderViewsCount() is the first offer, which has 20 left; rebuilding it from
        // the sold-out row as convertView checks that the adapter resets the button background
        // instead of keeping the sold-out one.
        View reused = offers.getAdapter().getView(offers.getHeaderViewsCount(), row(offers, 3), offers);
        assertNotEquals(R.drawable.btn_yiqiangguang, shadowOf(reused.findViewById(R.id.btn_couponget).getBackground()).getCreatedFromResId());

        row(offers, 0).findViewById(R.id.btn_couponget).performClick();
        waitForToast("抢到优惠券啦");
        // A successful claim lowers the catalog's remaining count from 20 to 19.
        assertEquals(19, server.store.first("coupon", "couponId", "C001").get("remain"));
        row(offers, 0).findViewById(R.id.btn_couponget).performClick();
        waitForToast("失败:已经领取过该优惠券4");
        // Only the store is changed here, so the row still shows stock while the backend refuses
        // the claim.
        server.store.first("coupon", "couponId", "C002").put("remain", 0);
        row(offers, 1).findViewById(R.id.btn_couponget).performClick();
        waitForToast("获取优惠券失败，优惠券已经发完");

        CouponActivity again = launch(CouponActivity.class);
        ListView common = tab(again, CouponCommonFragment.class, R.id.fragment_couponcommon);
        assertEquals(1, rows(common));
        assertEquals("通用停车券", text(row(common, 0), R.id.item_coupon_tv_couponname));
        // Only the first claim succeeded, so exactly one user coupon exists.
        assertEquals(1, server.store.table("userCoupon").size());
        ListView wash = tab(again, CouponWashFragment.class, R.id.fragment_couponwash);
        pull(wash);
        assertEquals(0, rows(wash));
    }

    @Test
    public void offersPullAfterFailedLoadsAndPageWithoutRepeats() {
        logIn();
        // A token the backend does not recognise makes each offer query fail; the old token is
        // kept to put back later.
        Object token = user().put("token", "elsewhere");
        MoreCouponActivity more = launch(MoreCouponActivity.class);
        ListView offers = (ListView) more.findViewById(R.id.fragment_list);
        waitForToast("查询优惠券失败，系统错误");
        // Clearing the recorded toasts means the next wait can only be met by a toast raised by
        // the pull.
        ShadowToast.reset();
        pull(offers);
        waitForToast("查询优惠券失败，系统错误");

        user().put("token", token);
        // Seven copies of C001 are added with ids C015 to C021 (i = 5 gives "C0" + 15), making 11
        // offers: a first page of 10 and a second page that must add exactly the one remaining
        // row.
        for (int i = 5; i <= 11; i++) {
            Map<String, Object> offer = new LinkedHashMap<>(server.store.first("coupon", "couponId", "C001"));
            offer.put("couponId", "C0" + (10 + i));
            server.store.table("coupon").add(offer);
        }
        pull(offers);
        waitFor(() -> rows(offers) == 10);
        more(offers).performClick();
        waitFor(() -> rows(offers) == 11);
    }

    @Test
    public void chosenGeneralCouponReturnsToThePayment() {
        logIn();
        // Two coupons are given but only one row is listed.
        giveCoupon("UC1", "C002");
        giveCoupon("UC2", "C001");
        ChooseCouponActivity choose = launch(ChooseCouponActivity.class);
        ListView list = (ListView) choose.findViewById(R.id.lv_choosecoupon);
        waitFor(() -> rows(list) == 1);
        list.performItemClick(row(list, 0), 0, 0);
        // The chosen coupon comes back with result code 1003, its user-coupon number and its money
        // as a string.
        assertEquals(1003, shadowOf(choose).getResultCode());
        Intent result = shadowOf(choose).getResultIntent();
        assertEquals("UC2", result.getExtras().getString("couponNum"));
        assertEquals("500", result.getExtras().getString("money"));

        ChooseCouponActivity back = launch(ChooseCouponActivity.class);
        back.findViewById(R.id.go_back_img).performClick();
        // Leaving by the back button still sets a result intent, with an empty coupon number.
        assertEquals("", shadowOf(back).getResultIntent().getExtras().getString("couponNum"));
    }

    @Test
    public void olderCouponScreenRedeemsACodeAndPicksACoupon() {
        logIn();
        MyCouponActivity screen = launch(MyCouponActivity.class);
        waitFor(() -> "没有优惠券了！充值超过100赠送优惠券哦！".equals(text(screen.findViewById(R.id.no_message), R.id.no_message_content)));
        // The first code is rejected; the second is redeemed and becomes the user's first coupon.
        for (String code : new String[] {"C009", "C003"}) {
            screen.findViewById(R.id.iv_show).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog's input has no id used here, so it is found by searching the window's
            // view tree.
            editText(dialog.getWindow().getDecorView()).setText(code);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(code.equals("C009") ? "优惠码错误" : "获取成功！");
        }
        List<Map<String, Object>> mine = server.store.table("userCoupon");
        assertEquals("C003", mine.get(0).get("couponId"));

        // The requestCode extra of 1001 opens the screen as a picker that returns the tapped
        // coupon.
        MyCouponActivity picker = launch(MyCouponActivity.class, new Intent().putExtra("requestCode", 1001));
        ListView list = (ListView) picker.findViewById(R.id.conpun_list);
        waitFor(() -> rows(list) == 1);
        assertEquals("金额：3.0", text(row(list, 0), R.id.car_bland));
        assertEquals("截止时间：2027-12-31", text(row(list, 0), R.id.car_address));
        // Position 1 is the first coupon, since the list has a header at position 0.
        list.performItemClick(row(list, 0), 1, 0);
        assertEquals(1003, shadowOf(picker).getResultCode());
        // The extra named couponId carries the user-coupon number, not the catalog id.
        assertEquals(mine.get(0).get("couponNum"), shadowOf(picker).getResultIntent().getStringExtra("couponId"));
        assertEquals(3.0, shadowOf(picker).getResultIntent().getDoubleExtra("couponMoney", 0), 0);
    }

    @Test
    public void olderCouponListPullsAfterAnEmptyStartAndAfterAFailedPull() {
        logIn();
        MyCouponActivity screen = launch(MyCouponActivity.class);
        waitFor(() -> "没有优惠券了！充值超过100赠送优惠券哦！".equals(text(screen, R.id.no_message_content)));
        // Eleven coupons fill one page of 10 and leave one for the next page, so the footer line
        // is shown.
        for (int i = 0; i < 11; i++) {
            giveCoupon("UC" + i, "C001");
        }
        ListView list = (ListView) screen.findViewById(R.id.conpun_list);
        pull(list);
        waitFor(() -> rows(list) == 10);
        TextView more = more(list);
        assertEquals(View.VISIBLE, more.getVisibility());

        // the coupons are used elsewhere: the next page and a pull fail, a later pull shows the new one
        server.store.table("userCoupon").clear();
        more.performClick();
        waitFor(() -> more.getVisibility() == View.GONE);
        assertEquals("查看更多", more.getText().toString());
        pull(list);
        // With the store empty the pull must still close its loading dialog.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        giveCoupon("UC20", "C001");
        pull(list);
        waitFor(() -> rows(list) == 1);
    }
}
