package com.tallelix.dions.mysag2021;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Runs the app under Robolectric against the backend replacement, emptied and seeded for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        backend.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        placeDeviceAt(-6.175392, 106.827153);
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, 1);
    }

    /** Sets the position that the GPS and network providers report (at first: outlet OUT001). */
    protected static void placeDeviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            location.setTime(System.currentTimeMillis());
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).simulateLocation(location);
        }
    }

    /** Stores in the preferences what Login stores for a seeded user. */
    protected SharedPreferences signedInAs(String username) throws Exception {
        Map<String, Object> k = backend.query("SELECT * FROM karyawan WHERE username = ?", username).get(0);
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);
        prefs.edit().putString("username", username).putString("id", (String) k.get("ID"))
                .putString("divisi", (String) k.get("DIVISI")).putString("jabatan", (String) k.get("JABATAN"))
                .putString("lokasi", (String) k.get("LOKASI")).commit();
        return prefs;
    }

    /** Makes the backend fail every request that reads the table, as a broken server would. */
    protected static void breakTable(String table) throws Exception {
        try (java.sql.Connection db = java.sql.DriverManager.getConnection("jdbc:h2:mem:mysag")) {
            db.createStatement().execute("ALTER TABLE " + table + " RENAME TO broken_" + table);
        }
    }

    /** Keeps the backend from answering for a second, as a slow server would; the thread handed back ends then. */
    protected Thread holdBackend() throws InterruptedException {
        java.util.concurrent.CountDownLatch held = new java.util.concurrent.CountDownLatch(1);
        Thread holder = new Thread(() -> {
            synchronized (backend) {
                held.countDown();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        holder.start();
        held.await();
        return holder;
    }

    /** Sends a form straight to the backend replacement, as another user's phone would. */
    protected static String post(String endpoint, String... keysAndValues) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            form.append(i > 0 ? "&" : "").append(keysAndValues[i]).append('=')
                    .append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL("http://203.0.113.10:8181/mysag/android/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Lets the main looper deliver the backend's answers until the condition holds (10 s at most). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Opens Menu for the signed-in user and waits until the backend has filled it. */
    protected static Menu openMenu() throws InterruptedException {
        Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
        waitFor(() -> text(menu, R.id.vJabatan).length() > 0 && text(menu, R.id.bgNotif).length() > 0);
        return menu;
    }

    /** Presses a date button and picks the date in the date picker fragment that it shows, as the user would. */
    @SuppressWarnings("deprecation")
    protected static void pickDate(Activity activity, int button, int year, int month, int day) {
        activity.findViewById(button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        android.app.DialogFragment picker = (android.app.DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker");
        ((android.app.DatePickerDialog.OnDateSetListener) picker).onDateSet(null, year, month, day);
        picker.dismiss();
    }

    /** Starts the activity that the given one asked for, as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        assertTrue("started " + intent.getComponent(), intent.getComponent().getClassName().equals(expected.getName()));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
