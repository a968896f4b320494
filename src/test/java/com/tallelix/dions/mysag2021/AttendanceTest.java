/*
 * Robolectric tests for the attendance screens: QR check-in (Scan), QR check-out (ScanOut), the
 * error report (Abseneror), outside duty (TugasLuar), forced checkout in Setting, the History list
 * and the guards in Menu. Each test signs a user in and launches a screen with the extras from
 * extrasOf. Where a screen would open the QR reader or the camera, the test hands a result intent
 * straight back. The test then polls with waitFor until the screen's asynchronous answer shows,
 * and checks the rows left in the absen and absen_eror tables. closeThenMoveAway and closeThenWait
 * show that a destroyed screen stops reacting.
 */
package com.tallelix.dions.mysag2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AttendanceTest extends AppTest {

    /**
     * Builds the extras every attendance screen reads. Only username and TAG_ID vary; divisi is
     * always SALES and jabatan always STAFF, which is why later tests wait for view_divisi to read
     * "SALES".
     */
    private static Intent extrasOf(String username, String id) {
        return new Intent().putExtra("username", username).putExtra("TAG_ID", id)
                .putExtra("divisi", "SALES").putExtra("jabatan", "STAFF");
    }

    /**
     * Sets the component on the caller's intent, so the same Intent object now targets type.
     * Robolectric's setup() then runs create, start, resume and visible. The controller is
     * returned so that a test can later pause, stop and destroy the screen.
     */
    private static <T extends Activity> ActivityController<T> start(Class<T> type, Intent extras) {
        return Robolectric.buildActivity(type, extras.setClass(RuntimeEnvironment.getApplication(), type)).setup();
    }

    /**
     * For tests that never close the screen, so only the activity itself is kept.
     */
    private <T extends Activity> T open(Class<T> type, Intent extras) {
        return start(type, extras).get();
    }

    /** Closes the screen, then checks that the device's moves no longer reach it. */
    private static void closeThenMoveAway(ActivityController<?> controller, Activity screen) {
        // The screen is destroyed before the device moves, so any location listener it still held
        // would now see the new fix.
        controller.pause().stop().destroy();
        placeDeviceAt(-6.917464, 107.619123);
        // 100 ms of main-looper time lets a pending location update reach the screen if it were
        // still registered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Precondition: the screen showed latitude -6.175392 before closing. An unchanged text
        // proves the move to -6.917464 was not delivered.
        assertEquals(-6.175392, Double.parseDouble(text(screen, R.id.txt_latti)), 1e-6);
    }

    /** Closes the screen, then checks that its clock no longer writes the date button. */
    private static void closeThenWait(ActivityController<?> controller, Activity screen) {
        // After destroy, the date button is overwritten with a marker. A clock that still ticked
        // would replace "closed" within the one second idled next.
        controller.pause().stop().destroy();
        ((TextView) screen.findViewById(R.id.buttonTanggal)).setText("closed");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("closed", text(screen, R.id.buttonTanggal));
    }

    /** Presses the scan button and hands back what the QR library reads from the outlet's code. */
    private static void scanQr(Activity activity, int button, String outlet, String name) {
        // The click must start an activity for result, or getNextStartedActivityForResult returns
        // null and the next line fails.
        activity.findViewById(button).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // The QR payload is a JSON object with view_outlet and nama_outlet under SCAN_RESULT.
        // Outlet and name are spliced in unescaped, so they must not contain quotes or
        // backslashes.
        Intent result = new Intent().putExtra("SCAN_RESULT", "{\"view_outlet\":\"" + outlet + "\",\"nama_outlet\":\"" + name + "\"}");
        // receiveResult routes the answer through the activity's onActivityResult, exactly as a
        // real scanner reply would arrive.
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, result);
    }

    private Scan scanAtOutlet(String username) throws Exception {
        // Waiting for limitMeters first matters: submitWithoutTheServersLimitIsRefusedWithAMessage
        // shows that a submit without the server's distance limit is refused.
        Scan scan = open(Scan.class, extrasOf(username, "K002"));
        waitFor(() -> scan.limitMeters != null);
        scanQr(scan, R.id.buttonScan, "OUT001", "Toko Sumber Rejeki");
        // A non-empty view_selisih means the scanned outlet's distance has been computed. The
        // method returns before anything is submitted.
        waitFor(() -> !text(scan, R.id.view_selisih).isEmpty());
        return scan;
    }

    private Scan checkInAtOutlet(String username) throws Exception {
        Scan scan = scanAtOutlet(username);
        scan.findViewById(R.id.buttonSubmitScan).performClick();
        // Scan finishes only after a successful check-in, so isFinishing is the signal that the
        // row was stored.
        waitFor(scan::isFinishing);
        return scan;
    }

    private List<Map<String, Object>> attendance(String username) throws Exception {
        // Column keys come back in upper case, as STATUS and CHECKOUT are read below.
        return backend.query("SELECT * FROM absen WHERE sales = ?", username);
    }

    @Test
    public void checkInByQrWithinTheLimitIsStoredAndShownOnMenu() throws Exception {
        SharedPreferences prefs = signedInAs("budi");
        Scan scan = scanAtOutlet("budi");
        // A distance of "0" shows the device's default fix lies at the outlet's coordinates. The
        // first map marker sits at latitude -6.175392.
        assertEquals("0", text(scan, R.id.view_selisih));
        assertEquals(-6.175392, scan.googleMap.markers.get(0).position.latitude, 1e-6);
        scan.findViewById(R.id.buttonSubmitScan).performClick();
        waitFor(scan::isFinishing);

        assertEquals("NORMAL", attendance("budi").get(0).get("STATUS"));
        assertTrue(prefs.getBoolean("checkin_status", false));
        assertEquals("OUT001", prefs.getString("outlet", null));
        assertEquals("Toko Sumber Rejeki", prefs.getString("toko", null));
        // After finishing, Scan starts Menu. Menu reads the store name saved in the preferences
        // above.
        Menu menu = next(scan, Menu.class);
        waitFor(() -> text(menu, R.id.txt_outlet).equals("Toko Sumber Rejeki"));
        // While a visit is open, the notes button is refused with a toast naming the unchecked-out
        // store.
        menu.findViewById(R.id.btn_notes).performClick();
        assertEquals("Anda belum Checkout di Lokasi Toko Sumber Rejeki", ShadowToast.getTextOfLatestToast());

        // A second check-in on the same day passes the distance check but is refused by the
        // server, leaving exactly one row.
        Scan again = scanAtOutlet("budi");
        again.findViewById(R.id.buttonSubmitScan).performClick();
        waitForToast("Anda sudah check in hari ini");
        assertEquals(1, attendance("budi").size());
    }

    @Test
    public void checkInFartherThanTheLimitIsRefused() throws Exception {
        signedInAs("budi");
        // Moving to -6.917464, 107.619123 puts the device beyond the 100 m limit named in the
        // refusal toast.
        placeDeviceAt(-6.917464, 107.619123);
        Scan scan = scanAtOutlet("budi");
        scan.findViewById(R.id.buttonSubmitScan).performClick();
        assertEquals("Jarak koordinat GPS Anda melebihi 100 Meter dari Jarak Lokasi yang Anda Scan, Data tidak Dapat di Submit...!!!",
                ShadowToast.getTextOfLatestToast());
        assertTrue(attendance("budi").isEmpty());

        // Back press starts another screen and passes the username on.
        scan.onBackPressed();
        assertEquals("budi", shadowOf(scan).getNextStartedActivity().getStringExtra("username"));
    }

    @Test
    public void scanWaitsForTheFirstFixAndStopsUpdatingOnceClosed() throws Exception {
        signedInAs("budi");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // With no last known fix on either provider, txt_latti stays "0" until the first update
        // arrives from placeDeviceAt.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        ActivityController<Scan> controller = start(Scan.class, extrasOf("budi", "K002"));
        Scan scan = controller.get();
        placeDeviceAt(-6.175392, 106.827153);
        waitFor(() -> !text(scan, R.id.txt_latti).equals("0"));
        assertEquals(-6.175392, Double.parseDouble(text(scan, R.id.txt_latti)), 1e-6);

        closeThenMoveAway(controller, scan);
    }

    @Test
    public void submitWithoutTheServersLimitIsRefusedWithAMessage() throws Exception {
        signedInAs("budi");
        // Breaking the settings table makes the distance-limit fetch fail. The scan here therefore
        // does not wait for limitMeters.
        breakTable("pengaturan");
        Scan scan = open(Scan.class, extrasOf("budi", "K002"));
        scanQr(scan, R.id.buttonScan, "OUT001", "Toko Sumber Rejeki");
        waitFor(() -> !text(scan, R.id.view_selisih).isEmpty());
        scan.findViewById(R.id.buttonSubmitScan).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Batas jarak GPS belum didapat"));

        // ScanOut has the same guard. Its message also covers a missing outlet coordinate, and
        // neither screen stores a row.
        ScanOut scanOut = open(ScanOut.class, extrasOf("budi", "K002"));
        scanOut.findViewById(R.id.buttonSubmitScan).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Koordinat lokasi outlet atau batas jarak GPS belum didapat"));
        assertTrue(attendance("budi").isEmpty());
    }

    @Test
    public void reportFromThePresenceDialogIsStoredOncePerDay() throws Exception {
        signedInAs("budi");
        Scan scan = open(Scan.class, extrasOf("budi", "K002"));
        scan.findViewById(R.id.buttonPresence).performClick();
        // The presence button opens a custom dialog. Checking radio_sakit picks the SAKIT status.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(R.id.radio_sakit)).setChecked(true);
        dialog.findViewById(R.id.buttonSubmitPresence).performClick();
        waitForToast("Absen SAKIT berhasil");
        assertEquals("SAKIT", attendance("budi").get(0).get("STATUS"));

        // The same dialog stays usable. A second report on the same day is refused by the server,
        // so the count stays at one.
        dialog.findViewById(R.id.buttonSubmitPresence).performClick();
        waitForToast("Anda sudah memiliki absensi hari ini");
        assertEquals(1, attendance("budi").size());
    }

    @Test
    public void checkOutByQrClosesTheVisit() throws Exception {
        signedInAs("budi");
        checkInAtOutlet("budi");

        ScanOut scanOut = open(ScanOut.class, extrasOf("budi", "K002"));
        // As with Scan, the limit must be loaded before the QR result is handed back.
        waitFor(() -> scanOut.distanceLimit != null);
        scanQr(scanOut, R.id.buttonScan, "OUT001", "Toko Sumber Rejeki");
        waitFor(() -> !text(scanOut, R.id.view_selisih).isEmpty());
        scanOut.findViewById(R.id.buttonSubmitScan).performClick();
        waitFor(scanOut::isFinishing);
        assertTrue(ShadowToast.showedToast("Check out berhasil"));
        // Check-out fills CHECKOUT on the check-in row rather than adding a new one.
        assertTrue(attendance("budi").get(0).get("CHECKOUT") != null);
        Menu menu = next(scanOut, Menu.class);
        // A non-empty vPulang marks that Menu has loaded. txt_outlet then holds the literal text
        // "null".
        waitFor(() -> !text(menu, R.id.vPulang).isEmpty());
        assertEquals("null", text(menu, R.id.txt_outlet));
    }


    @Test
    public void checkOutWithoutANetworkFixOpensAndAFailedSubmitFreesTheScreen() throws Exception {
        signedInAs("budi");
        checkInAtOutlet("budi");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Only the network fix is cleared, so ScanOut opens without creating googleMap.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        ActivityController<ScanOut> controller = start(ScanOut.class, extrasOf("budi", "K002"));
        ScanOut scanOut = controller.get();
        assertTrue(scanOut.googleMap == null);

        placeDeviceAt(-6.175392, 106.827153);
        waitFor(() -> scanOut.distanceLimit != null);
        scanQr(scanOut, R.id.buttonScan, "OUT001", "Toko Sumber Rejeki");
        waitFor(() -> !text(scanOut, R.id.view_selisih).isEmpty());
        // Tapping imgPlace recomputes the distance from the current fix, giving "0" at the outlet.
        scanOut.findViewById(R.id.imgPlace).performClick();
        assertEquals("0", text(scanOut, R.id.view_selisih));
        // Breaking absen makes the submit fail on the server. The progress dialog must still close
        // and the screen must stay open.
        breakTable("absen");
        scanOut.findViewById(R.id.buttonSubmitScan).performClick();
        assertTrue(scanOut.progressDialog.isShowing());
        waitFor(() -> !scanOut.progressDialog.isShowing());
        assertTrue(!scanOut.isFinishing());

        closeThenMoveAway(controller, scanOut);
    }

    @Test
    public void errorReportStoresCheckInThenCheckOut() throws Exception {
        signedInAs("budi");
        Scan scan = open(Scan.class, extrasOf("budi", "K002"));
        scan.findViewById(R.id.btn_report).performClick();
        // btn_report on Scan starts Abseneror. The wait covers both the division text and the
        // first longitude fix.
        Abseneror report = next(scan, Abseneror.class);
        waitFor(() -> text(report, R.id.view_divisi).equals("SALES") && !text(report, R.id.txt_longi).equals("0"));
        report.findViewById(R.id.btnSend).performClick();
        // Each successful send shows a dialog, so the dialog count tracks stored steps: one after
        // check-in, two after check-out.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!query("SELECT * FROM absen_eror WHERE checkin IS NOT NULL").isEmpty());
        report.findViewById(R.id.btnSend2).performClick();
        waitFor(() -> ShadowDialog.getShownDialogs().size() == 2);
        assertTrue(!query("SELECT * FROM absen_eror WHERE checkout IS NOT NULL").isEmpty());
        // Check-in and check-out land on one absen_eror row for the user.
        assertEquals(1, query("SELECT * FROM absen_eror WHERE sales = 'budi'").size());

        // A repeated check-in report is refused with a toast, and no third dialog is shown.
        report.findViewById(R.id.btnSend).performClick();
        waitForToast("Laporan check in hari ini sudah ada");
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void errorReportWithoutLocationPermissionAsksForItAndItsClockStopsWhenClosed() throws Exception {
        signedInAs("budi");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Abseneror> controller = start(Abseneror.class, extrasOf("budi", "K002"));
        Abseneror report = controller.get();
        assertEquals("SALES", text(report, R.id.view_divisi));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(report).getLastRequestedPermission().requestedPermissions[0]);

        closeThenWait(controller, report);
    }

    private List<Map<String, Object>> query(String sql) {
        try {
            return backend.query(sql);
        } catch (Exception e) {
            // A failing query becomes an AssertionError, so it fails the test where it is called.
            throw new AssertionError(e);
        }
    }

    private static void takePhoto(TugasLuar duty) {
        duty.findViewById(R.id.buttonTake).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(duty).getNextStartedActivityForResult();
        // The camera's answer is a 64×48 bitmap under the "data" extra.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(duty).receiveResult(camera.intent, Activity.RESULT_OK, photo);
    }

    @Test
    public void outsideDutyNeedsAPhotoThenChecksInAndOut() throws Exception {
        signedInAs("budi");
        TugasLuar duty = open(TugasLuar.class, extrasOf("budi", "K002"));
        // The camera grant is delivered by hand with request code 1. The screen then goes on to
        // load its data.
        duty.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> text(duty, R.id.view_divisi).equals("SALES"));
        duty.findViewById(R.id.buttonCheckin).performClick();
        // A check-in without a photo is refused before anything is sent.
        assertEquals("Foto tidak boleh kosong...", ShadowToast.getTextOfLatestToast());

        takePhoto(duty);
        duty.findViewById(R.id.buttonCheckin).performClick();
        // A stored check-in swaps the buttons, making checkout visible. The row's status is TL.
        waitFor(() -> duty.findViewById(R.id.buttonCheckout).getVisibility() == View.VISIBLE);
        assertEquals("TL", attendance("budi").get(0).get("STATUS"));
        Menu menu = open(Menu.class, new Intent());
        // Menu shows "Tugas Luar" as the current place while the duty is open.
        waitFor(() -> text(menu, R.id.txt_outlet).equals("Tugas Luar"));

        takePhoto(duty);
        duty.findViewById(R.id.buttonCheckout).performClick();
        // Checkout needs a fresh photo. Success brings the check-in button back and fills
        // CHECKOUT.
        waitFor(() -> duty.findViewById(R.id.buttonCheckin).getVisibility() == View.VISIBLE);
        assertTrue(attendance("budi").get(0).get("CHECKOUT") != null);
    }

    @Test
    public void outsideDutyReadsTheLocationAgainWhenTheFirstFixWasMissing() throws Exception {
        signedInAs("budi");
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // Without a network fix, the first check-in is refused with the GPS message even though a
        // photo is present.
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        TugasLuar duty = open(TugasLuar.class, extrasOf("budi", "K002"));
        duty.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> text(duty, R.id.view_divisi).equals("SALES"));
        takePhoto(duty);
        duty.findViewById(R.id.buttonCheckin).performClick();
        assertEquals("Koordinat lokasi gps tidak ditemukan, pastikan gps di hp anda dinyalakan...", ShadowToast.getTextOfLatestToast());

        placeDeviceAt(-6.175392, 106.827153);
        // The second press reads the location again and now gets the fix from placeDeviceAt.
        duty.findViewById(R.id.buttonCheckin).performClick();
        waitFor(() -> duty.findViewById(R.id.buttonCheckout).getVisibility() == View.VISIBLE);
        assertEquals("TL", attendance("budi").get(0).get("STATUS"));
    }

    @Test
    public void outsideDutyAsksForLocationOnlyOnceAndItsClockStopsWhenClosed() throws Exception {
        signedInAs("budi");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<TugasLuar> controller = start(TugasLuar.class, extrasOf("budi", "K002"));
        TugasLuar duty = controller.get();
        duty.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
        ShadowActivity.PermissionsRequest asked = shadowOf(duty).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        // Denying fine location must not trigger another request. The last request object stays
        // the same instance.
        duty.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(asked == shadowOf(duty).getLastRequestedPermission());

        closeThenWait(controller, duty);
    }

    @Test
    public void forcedCheckOutClosesTheOpenVisit() throws Exception {
        signedInAs("budi");
        checkInAtOutlet("budi");

        Setting setting = open(Setting.class, new Intent());
        setting.findViewById(R.id.btn_checkout).performClick();
        waitFor(setting::isFinishing);
        assertTrue(ShadowToast.showedToast("Checkout paksa berhasil"));
        assertTrue(attendance("budi").get(0).get("CHECKOUT") != null);
    }

    @Test
    public void historyListsTheStoredDaysOfThePickedRange() throws Exception {
        signedInAs("budi");
        checkInAtOutlet("budi");

        History history = open(History.class, extrasOf("budi", "budi"));
        history.findViewById(R.id.btnPreview).performClick();
        assertEquals("Tanggal belum di pilih !!", ShadowToast.getTextOfLatestToast());

        java.util.Calendar today = java.util.Calendar.getInstance();
        // Months are zero-based, so 0/1 to 11/31 spans 1 January to 31 December of this year.
        pickDate(history, R.id.btnTanggal, today.get(java.util.Calendar.YEAR), 0, 1);
        pickDate(history, R.id.btnTanggal2, today.get(java.util.Calendar.YEAR), 11, 31);
        // While the server is held, the click must return; a live thread after it shows the
        // preview did not block the main thread.
        Thread slowServer = holdBackend();
        history.findViewById(R.id.btnPreview).performClick();
        assertTrue("preview waited for the server", slowServer.isAlive());
        ListView list = history.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        // The one check-in today gives exactly one row, whose fourth column shows its status.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("NORMAL", text(row, R.id.list4));

        breakTable("absen");
        history.findViewById(R.id.btnPreview).performClick();
        // A failing history query surfaces as the "Kesalahan data !!!" toast.
        waitForToast("Kesalahan data !!!");
    }

    @Test
    public void guardsStopCheckInWhenGpsIsOffOrDeveloperModeIsOn() throws Exception {
        signedInAs("budi");
        Menu menu = open(Menu.class, new Intent());
        waitFor(() -> !text(menu, R.id.vPulang).isEmpty());
        LocationManager manager = (LocationManager) menu.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With GPS off, the scan button shows an alert instead of starting Scan.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        menu.findViewById(R.id.btn_scanqr).performClick();
        assertEquals("GPS di Device Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(menu).getNextStartedActivity());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Developer settings switched on let the scan proceed. The submit is then stopped by an
        // alert mentioning developer mode, and nothing is stored.
        Settings.Secure.putInt(menu.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        Scan scan = scanAtOutlet("budi");
        scan.findViewById(R.id.buttonSubmitScan).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("mode pengembang"));
        assertTrue(attendance("budi").isEmpty());
    }
}
