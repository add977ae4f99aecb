/*
 * Robolectric tests of park finding: the map with its markers and pop-up card, the paged park
 * lists, park details, garage and stall choosers, navigation, and the older park list.
 * tapNearestPark is the shared entry point. It opens NearbyActivity in a flag mode, reads its
 * private marker list by reflection, feeds in the fixed device location and taps the first marker,
 * leaving map and markers set for the test. Onward steps are checked through next, which takes the
 * started intent and asserts its target class and flag, and through parkOf, which reads the park
 * number the intent carries. Rows in server.store are edited before a screen loads, to steer its
 * counts and branches.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.Marker;
import com.galridor.model.ChooseAreaListModel;
import com.galridor.model.NearbyModel;
import com.galridor.model.ParkModel;
import com.galridor.model.ZFModel;
import com.galridor.stub.BackendServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ParkTest extends AppTestBase {

    /**
     * The expected route from the fixed device location to P002: the start 22.54,114.058 is what
     * fix() sets, printed without trailing zeros, the end is 22.536,114.0579, and the distance is
     * 443.
     */
    private static final String ROUTE_TO_P002 = "驾车\n起点：22.54,114.058\n终点：22.536,114.0579\n距离：443米";
    /**
     * Set by each tapNearestPark call and read by the test afterwards; a second call replaces
     * both.
     */
    private NearbyActivity map;
    private List<Marker> markers;

    /** Opens the map in a mode, feeds it the device fix and taps the nearest park (P002); returns its card. */
    @SuppressWarnings("unchecked")
    private View tapNearestPark(int flag) throws Exception {
        map = launch(NearbyActivity.class, new Intent().putExtra("flag", flag).putExtra("title", "附近"));
        // mMarkers is private; the list object itself is kept, so markers added to it later are
        // seen by the wait below.
        Field field = NearbyActivity.class.getDeclaredField("mMarkers");
        field.setAccessible(true);
        markers = (List<Marker>) field.get(map);
        // Three markers, one for each seeded park.
        waitFor(() -> markers.size() == 3);
        // The fix is given before the tap so the card can show a distance, 445.0m for P002.
        map.onLocationChanged(fix());
        map.listener.onMarkerClick(markers.get(0));
        // The card is the content of the newest pop-up window, the one the tap opened.
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    private static AMapLocation fix() {
        Location fix = new Location("gps");
        fix.setLatitude(22.5400);
        fix.setLongitude(114.0580);
        // The same point as the route's start, with the platform Location wrapped in an
        // AMapLocation.
        return new AMapLocation(fix);
    }

    private static Intent next(Activity from, Class<?> screen, int flag) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // A missing flag reads as 0, so checking a flag of 1 or more also proves it was passed.
        assertEquals(flag, next.getIntExtra("flag", 0));
        return next;
    }

    private static String parkOf(Intent intent) {
        return ((NearbyModel.DataBean) intent.getSerializableExtra("parkinfo")).getParkNum();
    }

    private void assertRoute(Intent navigation) {
        assertEquals(ROUTE_TO_P002, text(launch(NavigationActivity.class, navigation), R.id.tv_route));
    }

    @Test
    public void mapCardOfEachModeLeadsToTheGarageChooser() throws Exception {
        logIn();
        // Booking G003-01 brings the card's counts to 11 and 3, down from the 12 and 4 the home
        // test shows with nothing booked.
        server.store.first("berth", "berthId", "G003-01").put("isBook", 1);
        // Indexed by flag, with slot 0 unused since flags run from 1 to 5; each mode's card goes
        // on through a different button.
        int[] action = {0, R.id.stop, R.id.btn_cunche, R.id.btn_qianyue, R.id.btn_cunche, R.id.btn_qianyue};
        for (int flag = 1; flag <= 5; flag++) {
            View card = tapNearestPark(flag);
            assertEquals("会展中心立体车库", text(card, R.id.addr_txt_info));
            assertEquals("11", text(card, R.id.tv_putongchewei));
            assertEquals("3", text(card, R.id.tv_chongdianzhuang));
            assertEquals("445.0m", text(card, R.id.distance));
            card.findViewById(action[flag]).performClick();
            // Every mode reaches the garage chooser with its own flag and P002.
            assertEquals("P002", parkOf(next(map, ChooseAreaSimulationActivity.class, flag)));
        }
    }

    /** 22 parks more, farther than the seeded three. */
    private static void moreParks() {
        for (int i = 0; i < 22; i++) {
            // Each copy starts as a new map filled from P003's row, so the original row stays
            // unchanged, and then gets its own number.
            Map<String, Object> park = new LinkedHashMap<>(server.store.first("park", "parkNum", "P003"));
            park.put("parkNum", "Q" + i);
            // i / 1000.0 spaces the copies 0.001 apart in latitude, from 22.560 to 22.581.
            park.put("latitude", 22.56 + i / 1000.0);
            server.store.table("park").add(park);
        }
    }

    @Test
    public void listLoadsMorePagesRefreshesAndItsRowsLeadOn() {
        logIn();
        moreParks();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // as under a finger: the list's top is its header
        NearbyListActivity list = launch(NearbyListActivity.class, new Intent().putExtra("flag", 2));
        ListView lv = list.findViewById(R.id.lv_parklist);
        waitFor(() -> lv.getAdapter() != null);
        ListAdapter rows = lv.getAdapter();
        // 25 parks give a first page of 20 rows plus a header and footer, 22 views in all, with
        // the footer at 21.
        assertEquals(20 + 2, rows.getCount());
        View more = ((ViewGroup) rows.getView(21, null, lv)).getChildAt(0);
        // Load more brings in the last five: 25 + 2.
        more.performClick();
        waitFor(() -> rows.getCount() == 25 + 2);
        // A pull goes back to the first page and starts no screen.
        pull(lv);
        assertNull(shadowOf(list).getNextStartedActivity());
        waitFor(() -> rows.getCount() == 20 + 2);
        // The same footer view still loads more after the refresh.
        more.performClick();
        waitFor(() -> rows.getCount() == 25 + 2);

        // View 1 is the first park row, P002.
        View first = rows.getView(1, null, lv);
        assertEquals("会展中心立体车库", text(first, R.id.tv_parkname));
        assertEquals("存车", text(first, R.id.tv_status));
        assertEquals("充电桩：4", text(first, R.id.tv_elec));
        first.findViewById(R.id.ll_appoint).performClick();
        assertEquals("P002", parkOf(next(list, ChooseAreaSimulationActivity.class, 2)));
        // With resourceVer 0, the same button opens the list-style garage chooser instead of the
        // picture one.
        server.store.first("park", "parkNum", "P002").put("resourceVer", 0);
        first.findViewById(R.id.ll_appoint).performClick();
        next(list, ChooseAreaListActivity.class, 2);
        // Position 2 picks the second park, P001; the row view passed does not decide which park
        // is selected.
        lv.performItemClick(first, 2, 2);
        assertEquals("P001", parkOf(next(list, ChooseAreaSimulationActivity.class, 2)));
    }

    @Test
    public void bothParkListsComeBackAfterAFailedLoadRefreshOrPage() throws Exception {
        logIn();
        moreParks();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        // Two failure replies: fail for the newer endpoint and failOld for the older one, whose
        // toast is the bare message.
        Map<String, Object> error = BackendServer.fail(500, "系统错误"), old = BackendServer.failOld(500, "系统错误");
        String toast = "查询失败，系统错误", path = "park/queryNearParks";
        // Each failing call wraps one action while path answers with error and the toast is
        // expected; the plain repeat right after each one shows the list recovers.
        NearbyListActivity list = failing(path, error, toast, () -> launch(NearbyListActivity.class, new Intent().putExtra("flag", 2)));
        ListView lv = list.findViewById(R.id.lv_parklist);
        pull(lv);
        // After the failed first load, a pull still fills the first page of 20.
        waitFor(() -> rows(lv) == 20);
        View more = ((ViewGroup) lv.getAdapter().getView(21, null, lv)).getChildAt(0);
        failing(path, error, toast, more::performClick);
        more.performClick();
        waitFor(() -> rows(lv) == 25);
        // pull returns nothing, so it is wrapped in a block that returns null to fit failing's
        // action.
        failing(path, error, toast, () -> { pull(lv); return null; });
        pull(lv);
        waitFor(() -> rows(lv) == 20);

        NearbyParkActivity older = failing("member/getParkList", old, "系统错误", () -> launch(NearbyParkActivity.class));
        ListView olv = older.findViewById(R.id.nearby_list);
        pull(olv);
        // The older list pages by ten; its footer sits at 11, after the header and ten rows.
        waitFor(() -> rows(olv) == 10);
        View next = ((ViewGroup) olv.getAdapter().getView(11, null, olv)).getChildAt(0);
        failing("member/getParkList", old, "系统错误", next::performClick);
        next.performClick();
        waitFor(() -> rows(olv) == 20);
        failing("member/getParkList", old, "系统错误", () -> { pull(olv); return null; });
        pull(olv);
        waitFor(() -> rows(olv) == 10);
    }

    @Test
    public void parkDetailsShowTheCountsAndLeadToEachAction() throws Exception {
        logIn();
        server.store.first("berth", "berthId", "G003-01").put("isBook", 1);
        // G004-02 gets isPlace set, alongside the booked G003-01.
        server.store.first("berth", "berthId", "G004-02").put("isPlace", 1);
        // Indexed by flag from 1; each mode shows its own action button in the details.
        int[] action = {0, R.id.btn_appoint, R.id.btn_no, R.id.btn_rent};
        for (int flag = 1; flag <= 3; flag++) {
            tapNearestPark(flag).findViewById(R.id.parkinfo).performClick();
            ParkInfoActivity info = launch(ParkInfoActivity.class, next(map, ParkInfoActivity.class, flag));
            assertEquals("深圳市福田区益田路1001号", text(info, R.id.tv_parkaddress));
            // The details show 12 spaces, split into 2 in garages and 10 as berths, with 3
            // chargers.
            assertEquals("12", text(info, R.id.tv_totalspace));
            assertEquals("2", text(info, R.id.tv_garagespace));
            assertEquals("10", text(info, R.id.tv_berthspace));
            assertEquals("3", text(info, R.id.tv_charge));
            assertEquals("5元/小时，预约保留费2元/次", text(info, R.id.tv_moneyinfo));
            // The button's parent row must be visible, since the mode decides which row shows.
            assertEquals(View.VISIBLE, ((View) info.findViewById(action[flag]).getParent()).getVisibility());
            info.findViewById(action[flag]).performClick();
            assertEquals("P002", parkOf(next(info, ChooseAreaSimulationActivity.class, flag)));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void markersShowTheFreeSpacesAndTrafficTurnsOnAndOff() throws Exception {
        server.store.first("berth", "berthId", "G003-01").put("isBook", 1);
        tapNearestPark(1);
        // sameAs compares pixels, which needs the native graphics mode set on this test; the
        // tapped marker must carry the highlighted icon built for 11 and 1.
        assertTrue(markers.get(0).getIcons().get(0).getBitmap().sameAs(map.setOnclickBitmap(11, 1).getBitmap()));
        // A click on empty map, passed as null, puts back the plain icon.
        map.onMapClick(null);
        assertTrue(markers.get(0).getIcons().get(0).getBitmap().sameAs(map.setBitmap(11, 1).getBitmap()));

        ImageView traffic = map.findViewById(R.id.iv_waystall);
        // Traffic starts off, so the first tap shows the open icon.
        traffic.performClick();
        assertEquals(R.drawable.ytc_findpark_real_traffic_open, shadowOf(traffic.getDrawable()).getCreatedFromResId());
        // A location update between the taps does not reset the toggle, so the second tap turns it
        // off.
        map.onLocationChanged(fix());
        traffic.performClick();
        assertEquals(R.drawable.ytc_findpark_real_traffic_close, shadowOf(traffic.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void navigationRunsFromTheMapTheDetailsAndHome() throws Exception {
        // No logIn here: navigation works without a user.
        View card = tapNearestPark(1);
        card.findViewById(R.id.gps).performClick();
        assertRoute(nextStarted(map));
        tapNearestPark(1).findViewById(R.id.parkinfo).performClick();
        ParkInfoActivity info = launch(ParkInfoActivity.class, nextStarted(map));
        info.findViewById(R.id.navi).performClick();
        assertRoute(nextStarted(info));
        MainActivity home = launch(MainActivity.class);
        // Three seconds, as HomeTest's home() uses, lets the home screen's location wait pass.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor(() -> text(home, R.id.tv_parkname).equals("会展中心立体车库"));
        home.findViewById(R.id.btn_navi).performClick();
        // All three entry points produce the same route to P002.
        assertRoute(nextStarted(home));
    }

    @Test
    public void garageChoosersLeadToTheStallChooserOrTheBookingForm() throws Exception {
        logIn();
        tapNearestPark(2).findViewById(R.id.btn_cunche).performClick();
        Intent open = next(map, ChooseAreaSimulationActivity.class, 2);
        ChooseAreaSimulationActivity picture = launch(ChooseAreaSimulationActivity.class, open);
        RelativeLayout area = picture.findViewById(R.id.rl_parkarea);
        waitFor(() -> area.getChildCount() == 4 && area.getBackground() != null); // the park's picture under its garages
        Button garageA = (Button) area.getChildAt(1);
        // Child 1 is garage A, G003, showing 6/6.
        assertEquals("6/6", garageA.getText().toString());
        garageA.performClick();
        Intent stalls = next(picture, ChooseStallSimulationActivity.class, 2);
        assertEquals("G003", ((ChooseAreaListModel.DataBean) stalls.getSerializableExtra("garageinfo")).getGarageNum());

        // The list chooser is reached from the picture; the store changes below are made before it
        // loads.
        picture.findViewById(R.id.iv_parklist).performClick();
        server.store.first("garage", "garageNum", "G004").put("resourceVer", 0);
        // Booking G004-01 makes garage B show 5/6, where A showed 6/6.
        server.store.first("berth", "berthId", "G004-01").put("isBook", 1);
        ChooseAreaListActivity list = launch(ChooseAreaListActivity.class, next(picture, ChooseAreaListActivity.class, 2));
        ListView lv = list.findViewById(R.id.lv_parkarea);
        waitFor(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View garageB = lv.getAdapter().getView(1, null, lv);
        assertEquals("B区车库", text(garageB, R.id.tv_park_area));
        assertEquals("5/6", text(garageB, R.id.tv_stall));
        // G004 has resourceVer 0, so its stalls open in the list chooser rather than the picture
        // one used for G003.
        lv.performItemClick(garageB, 1, 1);
        stalls = next(list, ChooseStallListActivity.class, 2);
        assertEquals("G004", ((ChooseAreaListModel.DataBean) stalls.getSerializableExtra("garageinfo")).getGarageNum());

        // The same intent is reused with flag 1; putExtra changes it in place, so open now carries
        // 1.
        picture = launch(ChooseAreaSimulationActivity.class, open.putExtra("flag", 1));
        RelativeLayout booking = picture.findViewById(R.id.rl_parkarea);
        waitFor(() -> booking.getChildCount() == 4);
        booking.getChildAt(1).performClick();
        // In booking mode a garage tap leads to the booking form, carrying the park.
        assertEquals("P002", parkOf(next(picture, SubmitAppointActivity.class, 1)));
    }

    @Test
    public void olderParkListOpensTheParkHereWindowAndNavigates() {
        logIn();
        NearbyParkActivity old = launch(NearbyParkActivity.class);
        ListView lv = old.findViewById(R.id.nearby_list);
        waitFor(() -> lv.getAdapter() != null);
        // Three parks plus a header and footer.
        assertEquals(3 + 2, lv.getAdapter().getCount());
        View nearest = lv.getAdapter().getView(1, null, lv);
        assertEquals("会展中心立体车库", text(nearest, R.id.nearby_park));
        // The older list shows kilometres to two places, 0.45km for P002.
        assertEquals("0.45km", text(nearest, R.id.tv_distance));
        lv.performItemClick(nearest, 1, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.stop).performClick();
        Intent park = nextStarted(old);
        assertEquals(YYTCActivity.class.getName(), park.getComponent().getClassName());
        assertEquals("P002", park.getStringExtra("parkId"));
        assertEquals("会展中心立体车库", park.getStringExtra("parkName"));
        // validDate 180 travels with the park to the reservation screen.
        assertEquals(180, park.getIntExtra("validDate", 0));
        lv.performItemClick(nearest, 1, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gps).performClick();
        assertRoute(nextStarted(old));
    }

    /**
     * Child floor of the container is a GridView, and item i of its adapter is the stall model.
     */
    private static ParkModel.parkStallType stall(ViewGroup floors, int floor, int i) {
        return (ParkModel.parkStallType) ((GridView) floors.getChildAt(floor)).getAdapter().getItem(i);
    }

    private static View stallView(ViewGroup floors, int floor, int i, View recycled) {
        GridView grid = (GridView) floors.getChildAt(floor);
        // Passing a recycled view makes the adapter bind that view again, as a scrolling grid
        // does.
        return grid.getAdapter().getView(i, recycled, grid);
    }

    @Test
    public void olderWholeRentTakesThePickedAreaAndAFailedReservationIsShown() throws Exception {
        // car() gives the user the vehicle CAR that the reservation screen later waits for.
        car();
        logIn();
        // G003-02 and G004-01 are marked as rented whole.
        server.store.first("berth", "berthId", "G003-02").put("reserved", 1);
        server.store.first("berth", "berthId", "G004-01").put("reserved", 1);
        NearbyParkActivity old = launch(NearbyParkActivity.class);
        ListView lv = old.findViewById(R.id.nearby_list);
        waitFor(() -> lv.getAdapter() != null);
        // Position 1 is P002; the null view does not affect the click.
        lv.performItemClick(null, 1, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.chewei).performClick();
        ParkStallActivity stalls = launch(ParkStallActivity.class, nextStarted(old));
        ViewGroup floors = stalls.findViewById(R.id.line_scroll);
        waitFor(() -> floors.getChildCount() == 3);
        // the view of a stall rented whole, bound again to a free one as a scrolled grid does
        View recycled = stallView(floors, 2, 1, null);
        assertNotNull(((ImageView) recycled.findViewById(R.id.parkstall_iv)).getDrawable());
        // Binding the rented stall's view again to free stall 0 must clear its image, or recycled
        // views would keep the rented mark.
        assertNull(((ImageView) stallView(floors, 2, 0, recycled).findViewById(R.id.parkstall_iv)).getDrawable());

        ((Spinner) stalls.findViewById(R.id.spinner_parkstall)).setSelection(1);
        // Spinner item 1 switches to the other garage; seeing G004-01 at stall 0 of child 2 shows
        // the reload is done.
        waitFor(() -> floors.getChildCount() == 3 && stall(floors, 2, 0).getParkSpaceId().equals("G004-01"));
        stallView(floors, 2, 0, null).findViewById(R.id.rl_stall).performClick();
        // The rented stall gives only a toast.
        assertEquals("车位已整租", ShadowToast.getTextOfLatestToast());
        stallView(floors, 2, 1, null).findViewById(R.id.rl_stall).performClick();
        Intent rent = nextStarted(stalls);
        assertEquals(CWZZActivity.class.getName(), rent.getComponent().getClassName());
        assertEquals("G004-02", rent.getStringExtra("parkSpaceId"));
        // The whole-rent form gets the free stall G004-02 and a model whose tfzt is B.
        assertEquals("B", ((ZFModel) rent.getSerializableExtra("model")).getTfzt());

        lv.performItemClick(null, 1, 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.stop).performClick();
        YYTCActivity reserve = launch(YYTCActivity.class, nextStarted(old));
        waitFor(() -> text(reserve, R.id.wdcl_txt).equals(CAR));
        // P002 is removed after the screen has loaded, so the submit reaches the server for a park
        // that no longer exists.
        server.store.table("park").remove(server.store.first("park", "parkNum", "P002"));
        reserve.findViewById(R.id.tjcl_btn).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Item 1 of the dialog's list is picked to go on with the submit.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        waitForToast("停车场不存在");
        // The failed reservation stored nothing.
        assertEquals(0, server.store.table("reservation").size());
    }

    @Test
    public void mistakesGetTheScreensOwnMessages() throws Exception {
        tapNearestPark(1).findViewById(R.id.stop).performClick();
        // Without logging in, the card's stop button asks the user to log in and starts nothing.
        assertEquals("您还未登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(map).getNextStartedActivity());
        NearbyModel.DataBean gone = new NearbyModel.DataBean();
        // P404 has no park row, so both choosers report the park missing.
        gone.setParkNum("P404");
        launch(ChooseAreaListActivity.class, new Intent().putExtra("parkinfo", gone));
        waitForToast("查找失败，停车场不存在");
        launch(ChooseAreaSimulationActivity.class, new Intent().putExtra("parkinfo", gone));
        waitForToast("查找失败，停车场不存在");
    }
}
