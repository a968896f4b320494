/*
 * Starts each activity that the package info lists under the app's own package, with andi signed
 * in. Every activity gets one intent carrying the extras the screens are given elsewhere in the
 * tests. It checks that each window is shown.
 */
package com.tallelix.dions.mysag2021;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {

    @Test
    public void everyActivityOfTheAppStarts() throws Exception {
        signedInAs("andi");
        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.tallelix.dions.mysag2021", PackageManager.GET_ACTIVITIES).activities;
        int started = 0;
        for (ActivityInfo info : activities) {
            // Activities merged in from libraries are skipped, so only the app's own are started.
            if (!info.name.startsWith("com.tallelix.dions.mysag2021.")) {
                continue;
            }
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), type)
                    .putExtra("username", "andi").putExtra("TAG_ID", "K001")
                    .putExtra("divisi", "SALES").putExtra("jabatan", "KADIV.").putExtra("sales", "budi")
                    .putExtra("tanggal", "2026-12-1").putExtra("TanggalAwal", "2026-12-1 ").putExtra("TanggalAkhir", "2026-12-31 ");
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // With a true condition, waitFor only idles the main looper once, running work the
            // activity posted during setup before the check.
            waitFor(() -> true);
            assertTrue(info.name, activity.getWindow().getDecorView().isShown());
            started++;
        }
        // At least 22 must start, so a lookup that finds too few activities fails.
        assertTrue(started >= 22);
    }
}
