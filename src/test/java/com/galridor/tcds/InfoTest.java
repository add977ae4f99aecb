/*
 * Each test seeds rows in server.store, opens the screen, then reads what it shows or what it sent
 * back to the store. addOrder builds a record owned by member 1 in the named table. fragment and
 * list dig the two tab fragments, and their ListViews, out of MyOrderActivity once both fragments
 * are attached. Paging, pull-to-refresh and replies that arrive late are driven through the lists
 * themselves. waitFor polls until the row count or text those replies produce appears.
 */
package com.galridor.tcds;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Orders and messages of the older version, feedback, about us, share. */
public class InfoTest extends AppTestBase {

    /**
     * Milliseconds in a day, 24 × 60 × 60 × 1000 = 86400000, used to space order times one day
     * apart.
     */
    private static final long DAY = 86400000L;

    /**
     * cells alternate key and value, so an odd count throws ArrayIndexOutOfBoundsException and a
     * key that is not a String throws ClassCastException.
     */
    private void addOrder(String table, Object... cells) {
        Map<String, Object> record = new LinkedHashMap<>();
        // memberId is put first as a default; a later memberId pair replaces its value but keeps
        // its position, as the OTHER order below does.
        record.put("memberId", "1");
        for (int i = 0; i < cells.length; i += 2) {
            record.put((String) cells[i], cells[i + 1]);
        }
        server.store.table(table).add(record);
    }

    private static <T extends Fragment> T fragment(MyOrderActivity screen, Class<T> type) {
        // Both tabs' fragments must be attached before the search, or the wanted one might not be
        // in the list yet.
        waitFor(() -> screen.getSupportFragmentManager().getFragments().size() == 2);
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        // No attached fragment has the type, and the message names it.
        throw new AssertionError(type);
    }

    private static ListView list(Fragment fragment) {
        // The fragment must already have created its view, since getView() is used directly.
        return (ListView) fragment.getView().findViewById(R.id.fragment_list);
    }

    @Test
    public void bookingOrdersPageAndOpenTheirDetail() {
        logIn();
        long now = System.currentTimeMillis();
        // Twelve orders spaced a day apart: i = 0 is now and i = 11 is eleven days back. Even i go
        // to P001 and odd to P002, plates end in i % 10, and type cycles from 1 to 4.
        for (int i = 0; i < 12; i++) {
            addOrder("reservation", "orderId", "YY" + i, "parkId", i % 2 == 0 ? "P001" : "P002", "appointCarPlate", "粤B1234" + (i % 10),
                    "appointMoney", 2.0, "appointTime", now - i * DAY, "type", 1 + i % 4);
        }
        // A newer order of member 2; the counts of 10 and 12 below show it is left out for the
        // logged-in user.
        addOrder("reservation", "memberId", "2", "orderId", "OTHER", "parkId", "P001", "appointTime", now + DAY, "type", 1);
        MyOrderActivity screen = launch(MyOrderActivity.class);
        ListView list = list(fragment(screen, BookingOrderFragment.class));
        // The first page holds ten rows.
        waitFor(() -> rows(list) == 10);
        // The adapter's last view is the load-more footer; clicking its first child fetches the
        // remaining two.
        View last = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        ((android.view.ViewGroup) last).getChildAt(0).performClick();
        waitFor(() -> rows(list) == 12);
        // If the newest comes first, index 1 is YY1: i = 1 gives P002 and type 1 + 1 % 4 = 2,
        // whose status text is checked next.
        assertEquals("地址:深圳市福田区益田路1001号", text(row(list, 1), R.id.order_address));
        assertEquals("使用中", text(row(list, 1), R.id.order_status));

        // The position is one above the row index because the list places a header first; row 0 is
        // YY0.
        list.performItemClick(row(list, 0), 1, 0);
        Intent next = nextStarted(screen);
        assertEquals("我的预约订单", next.getStringExtra("title"));
        OrderDetailActivity detail = launch(OrderDetailActivity.class, next);
        // YY0 is i = 0, giving money 2.0, a plate ending in 0 and, since i is even, the address of
        // P001.
        assertEquals("订单号码：YY0", text(detail.getWindow().getDecorView(), R.id.tv_order1));
        assertEquals("支付金额：2.0", text(detail.getWindow().getDecorView(), R.id.tv_order4));
        assertEquals("预约车辆：粤B12340", text(detail.getWindow().getDecorView(), R.id.tv_order5));
        assertEquals("预约场地：深圳市福田区福华路88号", text(detail.getWindow().getDecorView(), R.id.tv_order6));
    }

    @Test
    public void wholeRentTabListsRentsAndOpensTheirDetail() {
        logIn();
        addOrder("wholeRent", "orderId", "ZZ1", "parkId", "P001", "phone", PHONE, "rentMoney", 300.0, "orderTime", java.sql.Timestamp.valueOf("2026-01-01 08:00:00").getTime());
        addOrder("wholeRent", "orderId", "ZZ2", "parkId", "P003", "phone", PHONE, "rentMoney", 900.0, "orderTime", java.sql.Timestamp.valueOf("2026-03-01 08:00:00").getTime());
        // type 1 opens the second tab directly.
        MyOrderActivity screen = launch(MyOrderActivity.class, new Intent().putExtra("type", 1));
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.viewpager)).getCurrentItem());
        ListView list = list(fragment(screen, WholeOrderFragment.class));
        waitFor(() -> rows(list) == 2);
        // Row 0 is ZZ2, the later order, so the list runs newest first; the end shown is three
        // months after its start.
        assertEquals("开始时间：2026-03-01", text(row(list, 0), R.id.order_startime));
        assertEquals("结束时间：2026-06-01", text(row(list, 0), R.id.order_time));

        // Position 2, one past row index 1 because of the header, opens ZZ1.
        list.performItemClick(row(list, 1), 2, 1);
        OrderDetailActivity detail = launch(OrderDetailActivity.class, nextStarted(screen));
        View root = detail.getWindow().getDecorView();
        assertEquals("订单号码：ZZ1", text(root, R.id.tv_order1));
        assertEquals("订单时间：2026-01-01 08:00:00", text(root, R.id.tv_order2));
        // The user's phone is shown with its middle four digits masked.
        assertEquals("整租用户：138****0001", text(root, R.id.tv_order5));
        assertEquals("整租场地：深圳市福田区福华路88号", text(root, R.id.tv_order6));
    }

    @Test
    public void emptyOrderListsSayNoOrdersAndPullingDownFetchesNewOnes() {
        logIn();
        MyOrderActivity screen = launch(MyOrderActivity.class);
        Fragment booking = fragment(screen, BookingOrderFragment.class);
        Fragment whole = fragment(screen, WholeOrderFragment.class);
        // Both tabs show the empty text once their empty replies are in.
        waitFor(() -> "暂时没有订单".equals(text(booking.getView(), R.id.no_message_content))
                && "暂时没有订单".equals(text(whole.getView(), R.id.no_message_content)));

        // The rent order is added after the empty load, so only a refresh can bring it in.
        addOrder("wholeRent", "orderId", "ZZ1", "parkId", "P001", "phone", PHONE, "rentMoney", 300.0, "orderTime", System.currentTimeMillis());
        ListView list = list(whole);
        long t = SystemClock.uptimeMillis();
        // A single gesture dragging from y 10 to y 600, 590 px down over 20 ms, is the pull that
        // triggers the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 10, 600, 0));
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void orderListsThatAnswerAfterTheScreenIsGoneCrashNothing() throws Exception {
        logIn();
        // holding keeps both list requests unanswered, with an empty success reply ready, until
        // the latch is counted down.
        CountDownLatch held = holding(Map.of("status", 200, "msg", "", "data", List.of()), "member/bookingOrderList", "member/wholeOrderList");
        MyOrderActivity screen = launch(MyOrderActivity.class);
        // The text views are captured while the fragments are alive, because closing the screens
        // may detach them.
        TextView booking = (TextView) fragment(screen, BookingOrderFragment.class).getView().findViewById(R.id.no_message_content);
        TextView whole = (TextView) fragment(screen, WholeOrderFragment.class).getView().findViewById(R.id.no_message_content);
        // The screens close before the replies are released, so the reply handlers run after the
        // screen is gone; the test passes only if they still set the texts without throwing.
        closeScreens();
        held.countDown();
        waitFor(() -> "暂时没有订单".equals(booking.getText().toString()) && "暂时没有订单".equals(whole.getText().toString()));
    }

    @Test
    public void messageCentreHasFourTabsAndADetailShowsAMessage() {
        logIn();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.iv_message).performClick();
        assertEquals(MessageActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        MessageActivity messages = launch(MessageActivity.class);
        // Tapping the third title selects page index 2 and hides the first tab's marker.
        messages.findViewById(R.id.title_message3).performClick();
        assertEquals(2, ((ViewPager) messages.findViewById(R.id.message_viewpager)).getCurrentItem());
        assertEquals(View.GONE, messages.findViewById(R.id.item_message1).getVisibility());

        // the user claims a coupon; its message's detail tells of it
        MoreCouponActivity offers = launch(MoreCouponActivity.class);
        // The coupon list holds four offers; claiming row 0 has the server write a message.
        ListView list = offers.findViewById(R.id.fragment_list);
        waitFor(() -> rows(list) == 4);
        row(list, 0).findViewById(R.id.btn_couponget).performClick();
        waitForToast("抢到优惠券啦");
        // get(0) takes the first message row, expected to be the one the claim wrote.
        Map<String, Object> message = server.store.table("message").get(0);
        MessageDetailActivity detail = launch(MessageDetailActivity.class,
                new Intent().putExtra("infoId", (String) message.get("id")));
        // The title is polled for because the detail screen fetches the message after launch.
        waitFor(() -> "信息提示：领取优惠券".equals(text(detail.getWindow().getDecorView(), R.id.tv_message_title)));
        assertEquals("您已领取通用停车券5.0元", text(detail.getWindow().getDecorView(), R.id.tv_message_content));
        // The time is compared with today's date in the same format, read when the assertion runs.
        assertEquals(com.galridor.utils.Tools.getDate("yyyy-MM-dd"), text(detail.getWindow().getDecorView(), R.id.tv_message_time));
    }

    @Test
    public void feedbackSendsTagsTextAndPicture() throws Exception {
        logIn();
        SettingActivity setting = launch(SettingActivity.class);
        setting.findViewById(R.id.ll_idea).performClick();
        assertEquals(IdeaActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        // An 8 by 8 PNG named nopic.png is written under ytParking on external storage; its byte
        // length is kept to check what reached the server.
        File dir = new File(Environment.getExternalStorageDirectory(), "ytParking");
        dir.mkdirs();
        android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "nopic.png"))) {
            picture.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        long size = new File(dir, "nopic.png").length();

        IdeaActivity idea = launch(IdeaActivity.class);
        ((CheckBox) idea.findViewById(R.id.btn_1)).setChecked(true);
        ((CheckBox) idea.findViewById(R.id.btn_5)).setChecked(true);
        ((EditText) idea.findViewById(R.id.et_content)).setText("预约后车位被占用");
        idea.findViewById(R.id.btn_submit).performClick();
        waitForToast("反馈成功");
        Map<String, Object> feedback = server.store.table("feedback").get(0);
        assertEquals("U0001", feedback.get("userNum"));
        // Tags are joined with | in checkbox order, btn_1 before btn_5.
        assertEquals("界面不美观|收费太贵", feedback.get("tags"));
        assertEquals("预约后车位被占用", feedback.get("note"));
        // pic1 is stored as name:size and must match the file written above.
        assertEquals("nopic.png:" + size, feedback.get("pic1"));
        // The feedback history screen must open without finishing itself.
        assertFalse(launch(MyIdeaActivity.class).isFinishing());
    }

    @Test
    public void feedbackNeedsATagAndText() {
        logIn();
        IdeaActivity idea = launch(IdeaActivity.class);
        // The tag check comes first: with nothing set, only the tag toast shows.
        idea.findViewById(R.id.btn_submit).performClick();
        waitForToast("请选择反馈标签");
        ((CheckBox) idea.findViewById(R.id.btn_2)).setChecked(true);
        idea.findViewById(R.id.btn_submit).performClick();
        waitForToast("请填写反馈内容");
        // Neither refused submit reached the server.
        assertTrue(server.store.table("feedback").isEmpty());
    }

    @Test
    public void aboutUsOpensTheCompanyPages() {
        SettingActivity setting = launch(SettingActivity.class);
        setting.findViewById(R.id.ll_aboutus).performClick();
        assertEquals(AboutUsActivity.class.getName(), nextStarted(setting).getComponent().getClassName());
        AboutUsActivity about = launch(AboutUsActivity.class);
        // rows[i] opens pages[i]; each page is then launched with that same intent and must stay
        // open.
        int[] rows = {R.id.gsxx_layout, R.id.gsdt_layout, R.id.gswh_layout, R.id.gscp_layout, R.id.servece_layout};
        Class<?>[] pages = {CompanyInfoActivity.class, CompanyNewsActivity.class, CompanyCultureActivity.class,
                CompanyProductsActivity.class, ServerNoticeActivity.class};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            Intent next = nextStarted(about);
            assertEquals(pages[i].getName(), next.getComponent().getClassName());
            assertFalse(launch((Class<? extends android.app.Activity>) pages[i], next).isFinishing());
        }

        CompanyNewsActivity news = launch(CompanyNewsActivity.class);
        // The news page's web address is checked through the WebView shadow's last loaded URL.
        assertEquals("http://www.news-portal.example/company/news/1/",
                shadowOf((WebView) news.findViewById(R.id.wv_company_news)).getLastLoadedUrl());

        CompanyProductsActivity products = launch(CompanyProductsActivity.class);
        ViewPager pager = (ViewPager) products.findViewById(R.id.viewpager);
        // Tapping the fourth title selects page 3 and shows its marker; once all four fragments
        // exist, item 3 must be the CirculationFragment.
        products.findViewById(R.id.title_order4).performClick();
        waitFor(() -> products.getSupportFragmentManager().getFragments().size() == 4);
        assertEquals(3, pager.getCurrentItem());
        assertEquals(View.VISIBLE, products.findViewById(R.id.item_order4).getVisibility());
        assertTrue(((com.galridor.adapter.FragmentAdapter) pager.getAdapter()).getItem(3) instanceof CirculationFragment);
    }

    @Test
    public void shareHandsATextToTheChooser() {
        logIn();
        MyCentetActivity center = launch(MyCentetActivity.class);
        center.findViewById(R.id.ll_share).performClick();
        assertEquals(ShareActivity.class.getName(), nextStarted(center).getComponent().getClassName());
        ShareActivity share = launch(ShareActivity.class);
        share.findViewById(R.id.btn_share).performClick();
        // The share button wraps an ACTION_SEND intent in a chooser; its text starts with a fixed
        // phrase followed by the app's name.
        Intent chooser = nextStarted(share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("推荐你使用" + app.getString(R.string.app_name)));
        // WBShareActivity must also open without finishing.
        assertFalse(launch(WBShareActivity.class).isFinishing());
    }
}
