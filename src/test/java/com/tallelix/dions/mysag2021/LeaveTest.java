/*
 * Robolectric tests for the leave flow. Menu's leave card opens CutiMain, whose pager holds a
 * status tab at index 0, an annual-leave form at 1 and a permission-leave form at 2. Tests fill a
 * form through send as a user would, then check the toasts, the success dialog and the cuti rows.
 * A second account approves or rejects the request through PersetujuanCuti and KonfirmasiCuti.
 * holdBackend is started around each load to show that the screen returns before the server
 * answers.
 */
package com.tallelix.dions.mysag2021;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LeaveTest extends AppTest {
    /**
     * Read once from the device clock. All picked dates use this year, and the stored TAHUN is
     * compared against it.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /** Menu's leave card opens CutiMain; the tab at the index is shown and its fragment's views handed back. */
    private CutiMain openLeave(Menu menu) {
        menu.findViewById(R.id.btn_cuti).performClick();
        // The intent Menu started is reused, so CutiMain gets the same extras Menu passed.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        assertEquals(CutiMain.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CutiMain.class, intent).setup().get();
    }

    private static View tab(CutiMain leave, int index) {
        ViewPager pager = leave.findViewById(R.id.viewPager);
        // After changing the page, idling the main looper lets the fragment create its view.
        // getItem must hand back the fragment the pager attached, or getView would be null.
        pager.setCurrentItem(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment fragment = ((CutiMain.PageAdapter) pager.getAdapter()).getItem(index);
        return fragment.getView();
    }

    private static void pickDate(View field, int month, int day) {
        field.performClick();
        ShadowDatePickerDialog picker = shadowOf((android.app.DatePickerDialog) ShadowDialog.getLatestDialog());
        // The date listener is called directly with YEAR and a zero-based month, so month 2 is
        // March: March 2 is stored as YEAR-03-02.
        picker.getOnDateSetListenerCallback().onDateSet(null, YEAR, month, day);
    }

    /** Fills a leave form as the user does and sends it. */
    private static void send(View form, String type, int firstDay, int lastDay) throws Exception {
        Spinner types = form.findViewById(R.id.jenisCuti);
        // The form is ready once jabatan is shown and the leave types have loaded from the server.
        waitFor(() -> text(form, R.id.view_jabatan).length() > 0 && types.getAdapter() != null);
        // Every entry equal to type is selected in turn, so with duplicates the last one wins; an
        // unknown type leaves the selection unchanged.
        for (int i = 0; i < types.getAdapter().getCount(); i++) {
            if (types.getAdapter().getItem(i).equals(type)) {
                types.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run, which loads the quota for the chosen
        // type.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitFor(() -> text(form, R.id.viewKuotacuti).length() > 0);
        pickDate(form.findViewById(R.id.btnTanggal1), 2, firstDay);
        pickDate(form.findViewById(R.id.btnTanggal2), 2, lastDay);
        ((EditText) form.findViewById(R.id.keterngan)).setText("keperluan keluarga");
        form.findViewById(R.id.send).performClick();
    }

    private static boolean successShown() {
        // Checking for an androidx AlertDialog tells the success dialog apart from the
        // DatePickerDialog, which is also the latest dialog after picking dates.
        return ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing();
    }

    private List<Map<String, Object>> requests() throws Exception {
        // Ordered by id so that get(0) is the first request sent.
        return backend.query("SELECT * FROM cuti ORDER BY id");
    }

    @Test
    public void annualLeaveFormSendsARequestShownOnTheStatusTab() throws Exception {
        signedInAs("budi");
        Menu menu = openMenu();
        Thread slowServer = holdBackend();
        CutiMain leave = openLeave(menu);
        // The server is held before CutiMain opens. A live thread shows the types are fetched
        // without blocking setup.
        assertTrue("leave types waited for the server", slowServer.isAlive());
        tab(leave, 0);
        waitForToast("Belum ada pengajuan cuti");

        View form = tab(leave, 1);
        Spinner types = form.findViewById(R.id.jenisCuti);
        waitFor(() -> types.getAdapter() != null);
        assertEquals("Cuti Besar", types.getAdapter().getItem(0));
        assertEquals("Cuti Tahunan", types.getAdapter().getItem(1));
        // March 2 to 4 counts both ends, so LAMA_CUTI is 3.
        send(form, "Cuti Tahunan", 2, 4);
        waitFor(() -> ShadowToast.showedToast("Pengajuan cuti berhasil dikirim") && successShown());
        assertEquals("12", text(form, R.id.viewKuotacuti));
        assertEquals("Jakarta", text(form, R.id.view_lokasi));

        Map<String, Object> request = requests().get(0);
        // USERNAME holds the TAG_ID passed by extrasOf, while FULLNAME holds the username.
        assertEquals("K002", request.get("USERNAME"));
        assertEquals("budi", request.get("FULLNAME"));
        assertEquals("Cuti Tahunan", request.get("JENIS_CUTI"));
        assertEquals(3, request.get("LAMA_CUTI"));
        assertEquals("Pengajuan", request.get("STATUS"));
        assertEquals(String.valueOf(YEAR), request.get("TAHUN"));

        // Relaunching with the same intent reloads the status tab, which now shows the request
        // just sent.
        CutiMain again = Robolectric.buildActivity(CutiMain.class, leave.getIntent()).setup().get();
        View latest = tab(again, 0);
        waitFor(() -> text(latest, R.id.vstatus).equals("Pengajuan"));
        assertEquals(YEAR + "-03-02", text(latest, R.id.vdari));
        assertEquals("3", text(latest, R.id.vjumlah));
    }

    @Test
    public void normativeLeaveFormUsesPermissionTypesAndQuotas() throws Exception {
        signedInAs("budi");
        CutiMain leave = openLeave(openMenu());
        Thread slowServer = holdBackend();
        View form = tab(leave, 2);
        assertTrue("permission types waited for the server", slowServer.isAlive());
        Spinner types = form.findViewById(R.id.jenisCuti);
        waitFor(() -> types.getAdapter() != null);
        // The permission form loads its own list of three types, starting with Izin Duka.
        assertEquals(3, types.getAdapter().getCount());
        assertEquals("Izin Duka", types.getAdapter().getItem(0));
        send(form, "Izin Menikah", 10, 12);
        waitFor(() -> ShadowToast.showedToast("Pengajuan cuti berhasil dikirim") && successShown());
        assertEquals("3", text(form, R.id.viewKuotacuti));
        assertEquals("Izin Menikah", requests().get(0).get("JENIS_CUTI"));
    }

    @Test
    public void leaveEndingBeforeItStartsIsRefused() throws Exception {
        signedInAs("budi");
        CutiMain leave = openLeave(openMenu());
        // An end date of March 4 before a start of March 9 must be refused before anything is
        // sent.
        send(tab(leave, 1), "Cuti Tahunan", 9, 4);
        waitForToast("Tanggal akhir sebelum tanggal awal");
        assertTrue(!successShown());
        // The second refusal repeats the same text, so the toast count is used to wait for a new
        // toast rather than the old one.
        int toasts = ShadowToast.shownToastCount();
        send(tab(leave, 2), "Izin Menikah", 9, 4);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Tanggal akhir sebelum tanggal awal", ShadowToast.getTextOfLatestToast());
        assertTrue(!successShown());
        assertTrue(requests().isEmpty());
    }

    @Test
    public void answersArrivingAfterTheLeaveScreenClosedAreStillTold() throws Exception {
        signedInAs("budi");
        Menu menu = openMenu();
        menu.findViewById(R.id.btn_cuti).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // The screen is destroyed before the status load answers, yet its toast must still appear.
        Robolectric.buildActivity(CutiMain.class, intent).setup().pause().stop().destroy();
        waitForToast("Belum ada pengajuan cuti");

        org.robolectric.android.controller.ActivityController<CutiMain> leave = Robolectric.buildActivity(CutiMain.class, intent).setup();
        send(tab(leave.get(), 1), "Cuti Tahunan", 2, 4);
        // The request is sent, then the screen is destroyed at once. The reply still shows its
        // toast, and the row is stored.
        leave.pause().stop().destroy();
        waitForToast("Pengajuan cuti berhasil dikirim");
        assertEquals(1, requests().size());
    }

    @Test
    public void floatingButtonOpensTheLeaveRules() throws Exception {
        signedInAs("budi");
        CutiMain leave = openLeave(openMenu());
        leave.findViewById(R.id.add_fab).performClick();
        PeraturanCuti rules = next(leave, PeraturanCuti.class);
        WebView page = rules.findViewById(R.id.webView);
        // Only the path's end is checked, so the server host can vary.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/aturan_cuti/index.html"));
    }

    @Test
    public void kadivApprovesARequestAndTheRequesterSeesIt() throws Exception {
        signedInAs("budi");
        Menu staffMenu = openMenu();
        // A STAFF user does not see the Kadiv button.
        assertEquals(View.INVISIBLE, staffMenu.findViewById(R.id.btn_Kadiv).getVisibility());
        send(tab(openLeave(staffMenu), 1), "Cuti Tahunan", 2, 4);
        waitFor(() -> ShadowToast.showedToast("Pengajuan cuti berhasil dikirim"));

        signedInAs("andi");
        Menu menu = openMenu();
        // The badge counts pending requests for the approver: one after budi's request, zero after
        // approval.
        assertEquals("1", text(menu, R.id.bgNotif));
        assertEquals(View.VISIBLE, menu.findViewById(R.id.btn_Kadiv).getVisibility());
        shadowOf(menu).clickMenuItem(R.id.mn_notification);
        Notification notification = next(menu, Notification.class);
        waitFor(() -> text(notification, R.id.txt_notif).startsWith("1 pengajuan"));

        menu = openMenu();
        menu.findViewById(R.id.btn_Kadiv).performClick();
        // The server is held before next launches PersetujuanCuti, to show its list loads
        // asynchronously.
        Thread slowServer = holdBackend();
        PersetujuanCuti approvals = next(menu, PersetujuanCuti.class);
        assertTrue("approvals waited for the server", slowServer.isAlive());
        ListView list = approvals.findViewById(R.id.list_view);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("budi", text(row, R.id.list1));
        list.performItemClick(row, 0, 0);
        KonfirmasiCuti confirm = next(approvals, KonfirmasiCuti.class);
        assertEquals("budi", text(confirm, R.id.viewFullname));
        confirm.findViewById(R.id.btn_setuju).performClick();
        waitFor(confirm::isFinishing);
        assertTrue(ShadowToast.showedToast("Cuti Disetujui"));
        // After approval, KonfirmasiCuti finishes and reopens the approval list, which is now
        // empty.
        PersetujuanCuti after = next(confirm, PersetujuanCuti.class);
        ListView pending = after.findViewById(R.id.list_view);
        waitFor(() -> pending.getAdapter() != null);
        assertEquals(0, pending.getAdapter().getCount());
        assertEquals("0", text(openMenu(), R.id.bgNotif));

        signedInAs("budi");
        View status = tab(openLeave(openMenu()), 0);
        waitFor(() -> text(status, R.id.vstatus).equals("Disetujui"));
    }

    @Test
    public void rejectedRequestLeavesThePendingList() throws Exception {
        signedInAs("budi");
        send(tab(openLeave(openMenu()), 1), "Cuti Tahunan", 2, 4);
        waitFor(() -> ShadowToast.showedToast("Pengajuan cuti berhasil dikirim"));
        // The confirmation screen is opened directly. Its extras identify the request by fullname,
        // divisi and the stored TGL_PENGAJUAN.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KonfirmasiCuti.class)
                .putExtra("fullname", "budi").putExtra("divisi", "SALES").putExtra("id", "K001")
                .putExtra("tgl_pengajuan", requests().get(0).get("TGL_PENGAJUAN").toString());
        Activity confirm = Robolectric.buildActivity(KonfirmasiCuti.class, intent).setup().get();
        confirm.findViewById(R.id.btn_tolak).performClick();
        waitFor(confirm::isFinishing);
        assertEquals("Ditolak", requests().get(0).get("STATUS"));
    }
}
