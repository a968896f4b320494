/*
 * Follows the screens reached from Menu and Profil, plus Login's password reset and Notes, for
 * users seeded in the backend, checking what each shows and which activity or intent it starts
 * next. divisionDay posts a check-in and a sick report straight to the backend, so Rekap,
 * Detailrekap and Kadiv have records to list for today. Tests sign in through the stored
 * preferences and rebuild each started activity with next, so every navigation step is asserted.
 * holdBackend around a click or a next call checks that the screen did not wait for the server's
 * answer, and breakTable turns a later request into a server failure.
 */
package com.tallelix.dions.mysag2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {
    /**
     * Read once for the class, so every date a test sends or picks agrees even if the test runs
     * past midnight.
     */
    private static final LocalDate TODAY = LocalDate.now();

    /**
     * Month and day are not zero-padded here, as the forms send tanggal; the dates Rekap lists
     * come back padded and are compared with TODAY.toString instead.
     */
    private static String today() {
        return TODAY.getYear() + "-" + TODAY.getMonthValue() + "-" + TODAY.getDayOfMonth();
    }

    /** Budi checks in at an outlet and andi reports sick, from their own phones. */
    private static void divisionDay() throws Exception {
        // Budi's check-in at OUT001 with jam 8:5 becomes the one row Detailrekap shows and the
        // present entry in Kadiv.
        post("input_visitbaru.php", "sales", "budi", "outlet", "OUT001", "toko", "Toko Sumber Rejeki", "longi", "106.8",
                "latti", "-6.1", "tanggal", today(), "jam", "8:5", "limitgps", "100", "differencegps", "3", "divisi", "SALES", "jabatan", "STAFF");
        // Andi's SAKIT report has no outlet and zero coordinates; Kadiv lists it among those away,
        // and with budi's check-in it makes Rekap's two rows.
        post("cekabsen.php", "sales", "andi", "outlet", "", "toko", "", "longi", "0", "latti", "0", "tanggal", today(),
                "status", "SAKIT", "divisi", "SALES", "jabatan", "KADIV.");
    }

    private static void pickToday(Activity activity, int button) {
        // DatePicker months count from 0, so TODAY's one-based month is lowered by one.
        pickDate(activity, button, TODAY.getYear(), TODAY.getMonthValue() - 1, TODAY.getDayOfMonth());
    }

    /**
     * Needs signedInAs first, since openMenu waits until the backend has filled Menu for the
     * stored user.
     */
    private Profil openProfile() throws Exception {
        Menu menu = openMenu();
        menu.findViewById(R.id.action_profile).performClick();
        return next(menu, Profil.class);
    }

    @Test
    public void profileOpensTheDivisionViewsWhoseBackButtonsReturn() throws Exception {
        signedInAs("andi");
        Profil profile = openProfile();
        assertEquals("andi", text(profile, R.id.txt_username));
        assertEquals("SALES", text(profile, R.id.vDivisi));

        profile.findViewById(R.id.btn_rekap).performClick();
        Rekap rekap = next(profile, Rekap.class);
        assertEquals("SALES", text(rekap, R.id.vDivisi));
        // Back starts Profil again rather than only finishing, which next asserts; Kadiv does the
        // same below.
        rekap.onBackPressed();
        Profil back = next(rekap, Profil.class);

        back.findViewById(R.id.btn_kadiv).performClick();
        Kadiv kadiv = next(back, Kadiv.class);
        // Nothing is posted in this test, so the 2 that vJK waits for comes from the seeded data
        // alone.
        waitFor(() -> text(kadiv, R.id.vJK).equals("2"));
        kadiv.onBackPressed();
        next(kadiv, Profil.class).findViewById(R.id.action_home).performClick();
    }

    @Test
    public void rekapListsTheDivisionAndOpensADaysDetail() throws Exception {
        divisionDay();
        signedInAs("andi");
        Profil profile = openProfile();
        profile.findViewById(R.id.btn_rekap).performClick();
        Rekap rekap = next(profile, Rekap.class);
        waitForToast("Silahkan masukkan rangge tanggal..!");
        pickToday(rekap, R.id.btnTanggal);
        pickToday(rekap, R.id.btnTanggal2);
        // The backend is held for a second before the click; the holder still being alive
        // afterwards shows the click returned without waiting for the answer.
        Thread slowServer = holdBackend();
        rekap.findViewById(R.id.btnPreview).performClick();
        assertTrue("preview waited for the server", slowServer.isAlive());
        ListView list = rekap.findViewById(R.id.list_view2);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is budi's, and its date is compared in padded form.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("budi", text(row, R.id.list1));
        assertEquals(TODAY.toString(), text(row, R.id.list2));

        list.performItemClick(row, 1, 1);
        // Held after the row click but before next builds Detailrekap, so the check covers the
        // request the detail screen makes while it is set up.
        slowServer = holdBackend();
        Detailrekap detail = next(rekap, Detailrekap.class);
        assertTrue("detail waited for the server", slowServer.isAlive());
        ListView days = detail.findViewById(R.id.list_view);
        waitFor(() -> days.getAdapter() != null);
        assertEquals(1, days.getAdapter().getCount());
        assertEquals("8:5", text(days.getAdapter().getView(0, null, days), R.id.list2));
        detail.onBackPressed();
        Rekap again = next(detail, Rekap.class);
        // The start button shows the date unpadded with a trailing space, the same form as the
        // TanggalAwal extra in ScreensTest, so the chosen range survives the trip through
        // Detailrekap.
        assertEquals(today() + " ", text(again, R.id.btnTanggal));

        ListView shown = again.findViewById(R.id.list_view2);
        waitFor(() -> shown.getAdapter() != null);
        breakTable("absen");
        // The count is taken first because the same prompt was already shown on opening, so
        // showedToast would pass at once; the failed preview shows that prompt again.
        int toasts = ShadowToast.shownToastCount();
        again.findViewById(R.id.btnPreview).performClick();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Silahkan masukkan rangge tanggal..!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void kadivSplitsTheDayAndReachesEmployeesOnWhatsApp() throws Exception {
        divisionDay();
        signedInAs("andi");
        Intent extras = new Intent(RuntimeEnvironment.getApplication(), Kadiv.class)
                .putExtra("username", "andi").putExtra("TAG_ID", "K001").putExtra("divisi", "SALES");
        Kadiv kadiv = Robolectric.buildActivity(Kadiv.class, extras).setup().get();
        kadiv.findViewById(R.id.btnPreview).performClick();
        // Checked without waiting: with no date picked, the click itself shows the toast, before
        // any request.
        assertEquals("Tanggal belum di pilih !!", ShadowToast.getTextOfLatestToast());

        pickToday(kadiv, R.id.btnTanggal);
        Thread slowServer = holdBackend();
        kadiv.findViewById(R.id.btnPreview).performClick();
        assertTrue("preview waited for the server", slowServer.isAlive());
        ListView present = kadiv.findViewById(R.id.list_view);
        ListView away = kadiv.findViewById(R.id.list_view2);
        waitFor(() -> present.getAdapter() != null && away.getAdapter() != null);
        assertEquals(1, present.getAdapter().getCount());
        assertEquals("budi", text(present.getAdapter().getView(0, null, present), R.id.list1));
        assertEquals(1, away.getAdapter().getCount());
        assertEquals("SAKIT", text(away.getAdapter().getView(0, null, away), R.id.list5));

        breakTable("absen");
        kadiv.findViewById(R.id.btnPreview).performClick();
        // The no-date toast was the first one, so a second one is the answer to the failed
        // preview.
        waitFor(() -> ShadowToast.shownToastCount() >= 2);
        assertEquals("Kesalahan data !!!", ShadowToast.getTextOfLatestToast());

        // The failed preview leaves the earlier adapters in place, so budi's row can still be
        // clicked.
        present.performItemClick(present.getAdapter().getView(0, null, present), 0, 0);
        slowServer = holdBackend();
        Karyawan employees = next(kadiv, Karyawan.class);
        assertTrue("employees waited for the server", slowServer.isAlive());
        ListView list = employees.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        // Karyawan lists full names; clicking one starts a WhatsApp link that carries a phone
        // number and a text parameter.
        assertEquals("Budi Santoso", text(row, R.id.list1));
        list.performItemClick(row, 1, 1);
        Intent chat = shadowOf(employees).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertTrue(chat.getDataString().startsWith("http://api.whatsapp.com/send?phone=6281200000002&text="));
    }

    @Test
    public void notesOpensFromTheLauncherThenUploadStoresThePhotoAndClearsTheForm() throws Exception {
        signedInAs("budi");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // Login is the app's main launcher activity, but Notes has a launcher entry of its own,
        // labelled Notes; the component is set only if the loop finds that entry.
        assertEquals(Login.class.getName(), packages.getLaunchIntentForPackage(app).getComponent().getClassName());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app);
        for (ResolveInfo entry : packages.queryIntentActivities(launcher, 0)) {
            if (entry.activityInfo.name.equals(Notes.class.getName())) {
                launcher.setClassName(app, entry.activityInfo.name);
                assertEquals("Notes", entry.loadLabel(packages).toString());
            }
        }
        assertTrue("Notes has no launcher entry", launcher.getComponent() != null);
        Notes notes = Robolectric.buildActivity(Notes.class, launcher).setup().get();
        notes.findViewById(R.id.buttonTake).performClick();
        // The camera intent is answered as a camera app would, with a small bitmap under the data
        // extra.
        ShadowActivity.IntentForResult camera = shadowOf(notes).getNextStartedActivityForResult();
        shadowOf(notes).receiveResult(camera.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888)));
        ((EditText) notes.findViewById(R.id.editText)).setText("Rak display");
        notes.findViewById(R.id.buttonUpload).performClick();
        waitForToast("Upload berhasil");
        // The form is cleared and the catatan row holds the note, the user and the image as a
        // string longer than 100 characters; column keys are upper case, as in signedInAs.
        assertEquals("", text(notes, R.id.editText));
        assertNull(((ImageView) notes.findViewById(R.id.imageView)).getDrawable());
        Map<String, Object> note = backend.query("SELECT * FROM catatan").get(0);
        assertEquals("Rak display", note.get("NAME"));
        assertEquals("budi", note.get("USERNAME"));
        assertTrue(((String) note.get("IMAGE")).length() > 100);
    }

    @Test
    public void aboutAndHelpScreensAndTheirWhatsAppButtons() throws Exception {
        signedInAs("budi");
        Menu menu = openMenu();
        menu.findViewById(R.id.btn_history).performClick();
        // K002 is the id that signedInAs stored for budi, so history is opened for the signed-in
        // user.
        assertEquals("K002", shadowOf(menu).getNextStartedActivity().getStringExtra("TAG_ID"));
        menu.findViewById(R.id.btn_ttg).performClick();
        Tentang about = next(menu, Tentang.class);
        // A Tentang started with a username extra hands that name on when back is pressed; the one
        // opened from Menu is used for the WhatsApp buttons.
        Tentang named = Robolectric.buildActivity(Tentang.class,
                new Intent(RuntimeEnvironment.getApplication(), Tentang.class).putExtra("username", "budi")).setup().get();
        named.onBackPressed();
        assertEquals("budi", shadowOf(named).getNextStartedActivity().getStringExtra("username"));
        // waDev and waHrd are called with a null view, so this passes only while they do not use
        // the view.
        about.waDev(null);
        assertTrue(shadowOf(about).getNextStartedActivity().getDataString().startsWith("http://api.whatsapp.com/send?phone="));
        about.waHrd(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        menu = openMenu();
        menu.findViewById(R.id.btn_bantuan).performClick();
        Bantuan help = next(menu, Bantuan.class);
        assertTrue(help.getWindow().getDecorView().findViewById(R.id.toolbar).isShown());
        help.onBackPressed();
        next(help, Menu.class);
    }

    @Test
    public void resetPasswordFromLoginThenSignInWithTheNewOne() throws Exception {
        // citra is never signed in, so reset works from Login alone; the later sign-in with the
        // new password shows the backend stored it.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.txt_reset).performClick();
        Resetpassword reset = next(login, Resetpassword.class);
        ((EditText) reset.findViewById(R.id.txt_username)).setText("citra");
        ((EditText) reset.findViewById(R.id.txt_password)).setText("baru456");
        reset.findViewById(R.id.btn_reset).performClick();
        waitForToast("Password berhasil diubah");

        Login again = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) again.findViewById(R.id.txt_username)).setText("citra");
        ((EditText) again.findViewById(R.id.txt_password)).setText("baru456");
        again.findViewById(R.id.btn_login).performClick();
        waitFor(again::isFinishing);
        next(again, Menu.class);
    }

    @Test
    public void menuAsksForAForcedUpdateOnlyWhenRemoteConfigSaysSo() throws Exception {
        signedInAs("budi");
        Menu menu = openMenu();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        WebView slider = menu.findViewById(R.id.webView);
        assertTrue(shadowOf(slider).getLastLoadedUrl().endsWith("/slider/index.html"));

        Map<String, Object> config = new HashMap<>();
        config.put("force_update_required", true);
        config.put("force_update_current_version", "2.8");
        config.put("force_update_store_url", "https://store.test/mysag");
        // Only defaults are set, with no fetch, and the Menu opened next shows the update dialog
        // from them.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(config);
        Menu outdated = openMenu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pembaharuan tersedia", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a condition already true, waitFor runs no loop pass and only idles the main looper
        // once, delivering the click's work.
        waitFor(() -> true);
        assertEquals("https://store.test/mysag", shadowOf(outdated).getNextStartedActivity().getDataString());
    }
}
