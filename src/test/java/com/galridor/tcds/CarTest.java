/*
 * Drives the car screens through Robolectric against the stub backend: each test logs in, seeds
 * rows into the stub's vehicle table with addCar, launches a screen and then checks what the list
 * rows show or what the stub stored. When one screen starts another, the test takes the started
 * intent from the shadow activity and launches it, and results go back with receiveResult. Lists
 * fill asynchronously, so cars() waits until the adapter holds the expected count before any row
 * is read. type() fills whichever text dialog a click opened last.
 */
package com.galridor.tcds;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My cars: the list with audit states, adding, editing for audit, choosing one for a form. */
public class CarTest extends AppTestBase {

    /**
     * Seeds one vehicle row with the plate under both license and carPlate, an empty type and
     * picture, newEnergy 1 and the given audit status. It returns the live map held in the stub
     * table, so a test can change fields after adding, as the first test does with vehicleType.
     */
    private Map<String, Object> addCar(String userNum, String license, int auditStatus) {
        Map<String, Object> car = new LinkedHashMap<>();
        car.put("userNum", userNum);
        car.put("license", license);
        car.put("carPlate", license);
        car.put("vehicleType", "");
        car.put("vehiclePic", "");
        car.put("newEnergy", 1);
        car.put("auditStatus", auditStatus);
        server.store.table("vehicle").add(car);
        return car;
    }

    /**
     * Blocks until the list's adapter exists and holds exactly count rows, so a caller never reads
     * rows from a half-loaded list; a count of 0 checks that the empty list has loaded.
     */
    private static ListView cars(Activity screen, int id, int count) {
        ListView list = (ListView) screen.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Types into the screen's text dialog and confirms. */
    private static void type(String text) {
        // Acts on the most recent dialog only, so it must be called straight after the click that
        // opens the text dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_editname)).setText(text);
        dialog.findViewById(R.id.btn_pos).performClick();
    }

    @Test
    public void myCarsShowTheirPlateAndAuditState() {
        logIn();
        // Index i is the audit status, so status 0 shows the first label and status 2 the third,
        // the one the edit test expects after submitting.
        String[] states = {"未审核", "已审核", "审核中", "审核未通过"};
        for (int i = 0; i < states.length; i++) {
            addCar("U0001", "粤B1000" + i, i).put("vehicleType", "SUV");
        }
        // A car of another user: the list must show 4 rows, not 5, so this row has to be filtered
        // out.
        addCar("U0002", "粤B99999", 1);
        server.file("images/car.png", call -> png());
        // The picture URL is the server base from the galridor.server system property plus the
        // path served just above.
        server.store.first("vehicle", "license", "粤B10001").put("vehiclePic", System.getProperty("galridor.server") + "images/car.png");
        MyCarActivity screen = launch(MyCarActivity.class);
        ListView list = cars(screen, R.id.mycar_list, 4);
        for (int i = 0; i < states.length; i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            assertEquals("粤B1000" + i, text(row, R.id.tv_carno));
            assertEquals(states[i], text(row, R.id.btn_audit));
            if (i > 0) {
                assertEquals("SUV", text(row, R.id.tv_cartype));
            }
        }
        ImageView pic = list.getAdapter().getView(1, null, list).findViewById(R.id.iv_carpic);
        // The png() image is 8 by 8, so a width of 8 shows that the row's picture came from the
        // served file.
        waitFor(() -> pic.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth() == 8);
    }

    private static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void addedCarAppearsInMyCars() {
        logIn();
        MyCarActivity screen = launch(MyCarActivity.class);
        cars(screen, R.id.mycar_list, 0);
        // The add button starts AddCarActivity for a result; the recorded intent is launched by
        // hand and later answered to the list screen.
        screen.findViewById(R.id.iv_addcar).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        AddCarActivity add = launch(AddCarActivity.class, request.intent);
        EditText plate = (EditText) add.findViewById(R.id.et_carno);
        plate.setText("粤B1234");
        add.findViewById(R.id.btn_submit).performClick();
        // A plate one character short is rejected before anything is sent.
        waitForToast("车牌号格式不正确");
        plate.setText("粤B12345");
        add.findViewById(R.id.btn_submit).performClick();
        waitForToast("信息已提交成功，请等待审核");
        // A newly added car is stored with audit status 0, which the list shows with the first
        // label.
        assertEquals(0, server.store.first("vehicle", "license", "粤B12345").get("auditStatus"));

        // Handing the add screen's result code back makes the list screen load again, now with one
        // row.
        shadowOf(screen).receiveResult(request.intent, shadowOf(add).getResultCode(), null);
        ListView list = cars(screen, R.id.mycar_list, 1);
        assertEquals("未审核", text(list.getAdapter().getView(0, null, list), R.id.btn_audit));
    }

    @Test
    public void editedCarGoesToAuditWithItsDetailsAndPhotos() throws Exception {
        logIn();
        addCar("U0001", "粤B12345", 0);
        MyCarActivity screen = launch(MyCarActivity.class);
        ListView list = cars(screen, R.id.mycar_list, 1);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_carinfo).performClick();
        EditCarInfoActivity edit = launch(EditCarInfoActivity.class, nextStarted(screen));
        assertEquals("粤B12345", ((TextView) edit.findViewById(R.id.tv_carplate)).getText().toString());
        edit.findViewById(R.id.btn_submit).performClick();
        // Submitting with no type chosen stops at the first check.
        waitForToast("请选择车型");

        edit.findViewById(R.id.ll_cartype).performClick();
        // Item 1 of the type dialog is stored as SUV and item 0 of the card type dialog as "0", as
        // asserted below.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        edit.findViewById(R.id.ll_membercardtype).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // Each field opens a text dialog, and type() fills it in the same order as the values.
        int[] fields = {R.id.ll_carbrand, R.id.ll_carmodel, R.id.ll_carcardno, R.id.ll_motono, R.id.ll_membername, R.id.ll_membercardno};
        String[] values = {"比亚迪", "唐", "XS001", "FD001", "王小明", "440301199001011234"};
        for (int i = 0; i < fields.length; i++) {
            edit.findViewById(fields[i]).performClick();
            type(values[i]);
        }
        // a shot the user cancels is not cropped
        edit.findViewById(R.id.ll_carpic).performClick();
        // Item 0 of the photo dialog starts the camera and item 1 starts the picker.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        // After the cancelled shot, the next recorded start has request code -1 rather than a crop
        // request code.
        assertEquals(-1, shadowOf(edit).getNextStartedActivityForResult().requestCode);
        // A real 8 by 8 PNG in the cache dir, so the picker result has a file URI the screen can
        // read.
        File image = new File(edit.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        for (int id : new int[] {R.id.ll_carpic, R.id.ll_carcardpic, R.id.ll_membercardpic, R.id.ll_memberpic}) {
            edit.findViewById(id).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
            shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
            ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
            // Each crop request code is the pick request code plus 10, which is how the screen
            // tells which picture a crop belongs to.
            assertEquals(pick.requestCode + 10, crop.requestCode);
            // The crop result carries the bitmap under the "data" extra, as a crop activity would
            // return it.
            shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", BitmapFactory.decodeFile(image.getPath())));
        }
        edit.findViewById(R.id.btn_submit).performClick();
        waitForToast("信息已提交成功，请等待审核");
        Map<String, Object> car = server.store.first("vehicle", "license", "粤B12345");
        // Editing moves the car to status 2, which the list shows as the third label.
        assertEquals(2, car.get("auditStatus"));
        assertEquals("SUV", car.get("vehicleType"));
        assertEquals(1, car.get("newEnergy"));
        assertEquals("比亚迪", car.get("vehicleBrand"));
        assertEquals("440301199001011234", car.get("certificateNum"));
        assertEquals("0", car.get("certificateType"));
        for (String pic : new String[] {"vehiclePic", "registrationPic", "certificatePic", "ownerPic"}) {
            // Each picture field holds a name made of one digit, then 000.png, a colon and a
            // positive number.
            assertTrue(pic, ((String) car.get(pic)).matches("\\d000\\.png:[1-9]\\d*"));
        }
        // the identity pictures stay in the app's own storage and go once they are sent
        assertFalse(new File(Environment.getExternalStorageDirectory(), "ytParking/4000.png").exists());
        // Neither external storage nor the cache dir keeps the picture file after the submit.
        assertFalse(new File(edit.getCacheDir(), "ytParking/4000.png").exists());

        // A fresh list screen reads the stored status again instead of relying on the edit
        // screen's state.
        ListView again = cars(launch(MyCarActivity.class), R.id.mycar_list, 1);
        assertEquals("审核中", text(again.getAdapter().getView(0, null, again), R.id.btn_audit));
    }

    @Test
    public void chosenCarReturnsToTheFormThatAsked() {
        logIn();
        // Both cars are listed whatever their audit status.
        addCar("U0001", "粤B12345", 2);
        addCar("U0001", "粤B54321", 0);
        ChooseCarActivity choose = launch(ChooseCarActivity.class,
                new Intent().putExtra("carno", "粤B12345").putExtra("requestcode", 1001));
        ListView list = cars(choose, R.id.listView, 2);
        // Rows of the chooser are plain TextViews holding the plate.
        assertEquals("粤B54321", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // Clicking position 1 returns the second car's plate under carplate.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        // The result code is 1002 here, and also in the typed-plate test whose request code is
        // 2001.
        assertEquals(1002, shadowOf(choose).getResultCode());
        assertEquals("粤B54321", shadowOf(choose).getResultIntent().getStringExtra("carplate"));
    }

    @Test
    public void typedPlateIsReturnedOnlyWhenWellFormed() {
        logIn();
        ChooseCarActivity rent = launch(ChooseCarActivity.class,
                new Intent().putExtra("carno", "").putExtra("requestcode", 2001));
        rent.findViewById(R.id.ll_carno).performClick();
        // A three-character plate is refused with a toast, and the dialog stays open until
        // dismissed.
        type("B12");
        waitForToast("车牌号格式不正确");
        ShadowDialog.getLatestDialog().dismiss();
        rent.findViewById(R.id.tv_ok).performClick();
        // Nothing valid was typed, so OK returns the empty carno the screen was given.
        assertEquals("", shadowOf(rent).getResultIntent().getStringExtra("carplate"));

        ChooseCarActivity shown = launch(ChooseCarActivity.class,
                new Intent().putExtra("carno", CAR).putExtra("requestcode", 1001));
        shown.findViewById(R.id.tv_ok).performClick();
        // With no typing, OK returns the plate passed in as carno.
        assertEquals(CAR, shadowOf(shown).getResultIntent().getStringExtra("carplate"));

        ChooseCarActivity other = launch(ChooseCarActivity.class,
                new Intent().putExtra("carno", "").putExtra("requestcode", 2001));
        other.findViewById(R.id.ll_carno).performClick();
        // A well-formed plate typed in replaces the empty carno.
        type("京A88888");
        other.findViewById(R.id.tv_ok).performClick();
        assertEquals(1002, shadowOf(other).getResultCode());
        assertEquals("京A88888", shadowOf(other).getResultIntent().getStringExtra("carplate"));
    }
}
