/*
 * Runs the app's home screen. onCreate fills the user fields from shared preferences, starts an
 * update check, loads a slider page into a WebView and sends two POST requests through App's
 * request queue. The division reply fills the division and position views and then starts the
 * notification request, which reads its parameters back from those views, so it runs only after
 * them. Card clicks reach onClick, which checks GPS, automatic time and the outlet value, then
 * finishes this screen and starts the next activity. Each reply writes the shared success field
 * and overwrites fields that the click handlers later send as extras.
 */
package com.tallelix.dions.mysag2021;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every card and as UpdateChecker's listener, so the checker can
 * call back into showUpdateDialog.
 */
public class Menu extends AppCompatActivity implements View.OnClickListener, UpdateChecker.UpdateListener {
    private static final String TAG = Menu.class.getSimpleName();

    /**
     * Cards get this activity as their listener in onCreate, and onClick tells them apart by view
     * id; kadivCard's visibility follows the position reply.
     */
    private CardView scanQrCard, notesCard, settingCard, historyCard, saldoCard, bantuanCard, scanOutCard, kadivCard;
    /**
     * Read from the "id" preference; sent as the TAG_ID extra, and sent as the "username"
     * parameter of the division request.
     */
    String userId;
    SharedPreferences prefs;
    /**
     * success is written by each response callback, so it holds whichever reply was parsed last;
     * autoTime is read again on every click.
     */
    int success, autoTime;
    ConnectivityManager connectivity;

    TextView usernameView, outletView, divisiView, jabatanView,
            checkinView, checkoutView, notifView, dateView;

    /**
     * The first three endpoints take form-encoded POST parameters; the slider URL is a page shown
     * in the WebView.
     */
    private String divisiUrl = "http://203.0.113.10:8181/mysag/android/getdivisijabatan.php";
    private String notifUrl = "http://203.0.113.10:8181/mysag/android/gettampilnotif.php";
    private String jamKerjaUrl = "http://203.0.113.10:8181/mysag/android/getjamkerja.php";
    private String sliderUrl = "http://203.0.113.10:8181/mysag/android/slider/index.html";
    String requestTag = "json_obj_req";

    /**
     * These start from preferences, with the literal text "null" as the default, which is why
     * onClick compares outlet against "null"; later replies replace divisi, jabatan, checkin,
     * checkout, outlet and notif.
     */
    String username;
    String tanggal;
    String checkin;
    String checkout;
    String outlet;
    String divisi;
    String jabatan;
    String notif;

    /**
     * Posts userId under the key "username". On success 1 it shows divisi and jabatan, chains
     * loadNotif and toggles the approval card; any other value shows the server's message.
     */
    private void loadDivisiJabatan(String userId) {
        StringRequest strReq = new StringRequest(Request.Method.POST, divisiUrl,
                new Response.Listener<String>() {

                    @SuppressLint("SyntheticAccessor")
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getLimit Response: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getInt throws JSONException when the key is missing or not numeric;
                            // the catch below only prints it, so the views keep their earlier
                            // text.
                            success = jObj.getInt("success");

                            if (success == 1) {
                                divisi = jObj.getString("divisi");
                                jabatan = jObj.getString("jabatan");

                                divisiView.setText(divisi);
                                jabatanView.setText(jabatan);

                                Log.e("Successfully Limit!", jObj.toString());

                                // loadNotif reads divisiView, so it has to run after the setText
                                // above.
                                loadNotif();

                                // This is an exact, case-sensitive match on the trimmed text,
                                // including the trailing dot: "KADIV." shows the card, while
                                // "KADIV" or "Kadiv." hide it. INVISIBLE keeps the card's layout
                                // space.
                                if (!jabatanView.getText().toString().trim().equals("KADIV.")) {
                                    kadivCard.setVisibility(View.INVISIBLE);
                                } else if (jabatanView.getText().toString().trim().equals("KADIV.")) {
                                    kadivCard.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // If the reply has no "message" key, getString throws and the
                                // catch only prints the trace.
                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("message"), Toast.LENGTH_LONG).show();
                            }


                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and server failures are only logged; the views keep the values
                        // they had before.
                        Log.e(TAG, "Limit Error: " + error.getMessage());
                    }
                }) {

            /**
             * Passing the POST parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // The username sent is the userId argument captured when loadDivisiJabatan was
                // called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userId);
                return params;
            }

        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Fetches the user's check-in, check-out and outlet ("toko"). Unlike the other two requests, a
     * success value other than 1 is ignored without a message. The outlet set here replaces the
     * preference value that onClick tests.
     */
    private void loadJamKerja(String username) {
        StringRequest strReq = new StringRequest(Request.Method.POST, jamKerjaUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getLimit Response: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            success = jObj.getInt("success");

                            if (success == 1) {
                                checkin = jObj.getString("checkin");
                                checkout = jObj.getString("checkout");
                                // If the "toko" value is "Tugas Luar", scan-in is blocked and
                                // field duty is allowed.
                                outlet = jObj.getString("toko");

                                checkinView.setText(checkin);
                                checkoutView.setText(checkout);
                                outletView.setText(outlet);

                                Log.e("Successfully Limit!", jObj.toString());
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Limit Error: " + error.getMessage());
                    }
                }) {
            /**
             * Passing the POST parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                return params;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW; the NEW_TASK flag starts it in its own task.
     * The update dialog uses it for its link.
     */
    private void openUrl(final String url) {
        Intent playStore = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        playStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(playStore);
    }

    /**
     * The dialog is non-cancelable, so back or outside taps can't dismiss it. Yes opens the system
     * date settings, but the check runs again only on the next card click; No closes this
     * activity.
     */
    private void showDateSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Peringatan");
        builder.setMessage("Tanggal dan waktu otomatis Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_DATE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same pattern for the location settings: Yes opens them, No finishes this activity.
     */
    private void showGpsDisabledDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Peringatan");
        builder.setMessage("GPS di Device Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sends the division and year taken from the views, not from the fields, so it depends on
     * loadDivisiJabatan having set divisiView and on onCreate having set dateView. Example:
     * divisiView holds "IT" and dateView holds the current year, so the params are divisi=IT and
     * tahun=that year.
     */
    private void loadNotif() {
        // Both values are read now, while the request is built, so later changes to the views
        // don't alter what is sent.
        final String divisi = divisiView.getText().toString().trim();
        final String tahun = dateView.getText().toString().trim();

        StringRequest strReq = new StringRequest(Request.Method.POST, notifUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getLimit Response: " + response);
                        try {
                            JSONObject jObj = new JSONObject(response);
                            success = jObj.getInt("success");

                            if (success == 1) {
                                notif = jObj.getString("notif");

                                notifView.setText(notif);

                                Log.e("Successfully Limit!", jObj.toString());
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }

                },

                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "Limit Error: " + error.getMessage());
                    }
                }) {

            /**
             * Passing the POST parameters
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("divisi", divisi);
                params.put("tahun", tahun);
                return params;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Returns the four-digit year from the device clock, using the default locale and time zone; a
     * new formatter is made on each call.
     */
    private String currentYear() {
        DateFormat yearFormat = new SimpleDateFormat("yyyy");
        return yearFormat.format(new Date());
    }

    /**
     * UpdateChecker calls this through the listener set in onCreate. Update opens url and "No,
     * thanks" finishes the activity; setCancelable(false), applied after show, still blocks
     * dismissal by back or outside taps.
     */
    @Override
    public void showUpdateDialog(final String url) {
        AlertDialog alertDialog = new AlertDialog.Builder(Menu.this)
                .setTitle("Pembaharuan tersedia")
                .setMessage("Untuk mencegah error, silahkan perbaharui aplikasi anda ke versi terbaru")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        openUrl(url);
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                }).create();

        alertDialog.show();
        alertDialog.setCancelable(false);
    }

    /**
     * Opens CutiMain with the same four extras as pindah; jabatan stays null until a successful
     * division reply sets it.
     */
    public void cuti(View view) {
        Intent intent = new Intent(this, CutiMain.class);
        intent.putExtra("username", username);
        intent.putExtra("TAG_ID", userId);
        intent.putExtra("divisi", divisi);
        intent.putExtra("jabatan", jabatan);
        startActivity(intent);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        Intent i;
        // Location state and auto-time are read on every click, even for cards that don't use
        // them.
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Settings.Global holds AUTO_TIME from API 17 onward; older devices keep it in
        // Settings.System. The default of 0 treats a missing value as off.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            autoTime = Settings.System.getInt(getContentResolver(), Settings.System.AUTO_TIME, 0);
        } else {
            autoTime = Settings.Global.getInt(getContentResolver(), Settings.Global.AUTO_TIME, 0);
        }

        // Each case either builds intent i and breaks, or returns; only a break reaches the
        // finish-and-start below. Ids with no case, such as the saldo card, hit default and stay
        // on this screen.
        switch (v.getId()) {
            case R.id.btn_scanqr:
                i = new Intent(this, Scan.class);

                // The checks run in order: GPS first, then automatic time, then outlet; only the
                // first one that fails shows its prompt.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledDialog(); // Enable GPS
                    return;
                }

                if (autoTime == 0) {
                    showDateSettingsDialog(); // Enable date Settings
                    return;
                }

                // Scan-in is blocked while a field-duty record is open; outlet comes from the
                // working-hours reply or from preferences.
                if (outlet.equals("Tugas Luar")) {
                    Toast.makeText(getApplicationContext(), "Anda belum Checkout Tugas Luar... ", Toast.LENGTH_SHORT).show();
                    return;
                }

                i.putExtra("username", username);
                i.putExtra("TAG_ID", userId);
                i.putExtra("divisi", divisi);
                i.putExtra("jabatan", jabatan);
                break;
            case R.id.btn_notes:
                i = new Intent(this, TugasLuar.class);

                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledDialog(); // Enable GPS
                    return;
                }

                if (autoTime == 0) {
                    showDateSettingsDialog(); // Enable date Settings
                    return;
                }

                // Field duty is allowed when no outlet is recorded ("null") or field duty is
                // already open. Example: outlet "Toko A" shows a toast naming it, and no
                // navigation happens.
                if(outlet.equals("null") || outlet.equals("Tugas Luar")){
                    i.putExtra("username", username);
                    i.putExtra("TAG_ID", userId);

                }else if(!outlet.equals("null")){
                    Toast.makeText(getApplicationContext(), "Anda belum Checkout di Lokasi " + outlet, Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case R.id.btn_history:
                i = new Intent(this, History.class);
                i.putExtra("username", username);
                i.putExtra("TAG_ID", userId);
                break;
            case R.id.btn_bantuan:
                i = new Intent(this, Bantuan.class);
                i.putExtra("username", username);
                break;
            case R.id.btnScanOut:
                i = new Intent(this, ScanOut.class);
                // Checkout needs a recorded outlet, because "null" means no check-in yet. tanggal
                // comes only from preferences.
                if (outlet.equals("null")) {
                    Toast.makeText(getApplicationContext(), "Anda belum Check In", Toast.LENGTH_SHORT).show();
                    return;
                }
                i.putExtra("username", username);
                i.putExtra("outlet", outlet);
                i.putExtra("tanggal", tanggal);
                break;
            case R.id.btn_Kadiv:
                i = new Intent(this, PersetujuanCuti.class);
                i.putExtra("username", username);
                i.putExtra("TAG_ID", userId);
                i.putExtra("divisi", divisi);
                i.putExtra("jabatan", jabatan);
                break;
            case R.id.btn_setting:
                i = new Intent(this, Setting.class);
                i.putExtra("username", username);
                break;
            case R.id.btn_ttg:
                i = new Intent(this, Tentang.class);
                i.putExtra("username", username);
                break;
            default:
                return;
        }
        // Finishing first takes this screen off the back stack, so pressing back in the target
        // doesn't come back here.
        Menu.this.finish();
        startActivity(i);
    }

    /**
     * Loading the url in the same view and returning true keeps link taps inside the slider
     * instead of handing them to another app.
     */
    private class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);

            return true;
        }
    }

    /**
     * Order matters here: dateView gets the year and prefs fill username and userId before the two
     * requests that use them are sent.
     */
    @SuppressLint({"MissingPermission", "SetJavaScriptEnabled", "SyntheticAccessor", "SetTextI18n"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("MySAG");
        }

        // Looks up the same toolbar again, sets the app-name title and toolbar color, and installs
        // it as the action bar once more.
        Toolbar toolbarTitle = findViewById(R.id.toolbar);
        toolbarTitle.setTitle(R.string.app_name);
        toolbarTitle.setTitleTextColor(getResources().getColor(R.color.colorToolbar));
        setSupportActionBar(toolbarTitle);

        WebView sliderView = findViewById(R.id.webView);
        // JavaScript is enabled for the slider page.
        sliderView.getSettings().setJavaScriptEnabled(true);
        sliderView.loadUrl(sliderUrl);
        sliderView.setWebViewClient(new UrlLoadingClient());

        BottomNavigationView navigation = findViewById(R.id.nav_view);
        navigation.setSelectedItemId(R.id.action_home);
        // Home does nothing here; profile finishes this screen and opens Profil. Returning false
        // means the tapped item isn't shown as selected.
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Intent profile;
                switch (item.getItemId()) {
                    case R.id.action_home:
                        break;
                    case R.id.action_profile:
                        finish();
                        profile = new Intent(getApplicationContext(), Profil.class);
                        profile.putExtra("username", username);
                        profile.putExtra("TAG_ID", userId);
                        profile.putExtra("divisi", divisi);
                        startActivity(profile);
                        break;
                }
                return false;
            }
        });

        // Starts the update check with this activity as the listener; when an update is found,
        // showUpdateDialog is called.
        UpdateChecker.Builder helper = UpdateChecker.with(this);
        helper.setListener(this);
        helper.check();

        connectivity = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
        // This only warns: the requests below are still sent and fail into their error listeners.
        // The null test comes first, so the later calls never run on a null result.
        if (connectivity.getActiveNetworkInfo() == null ||
                !connectivity.getActiveNetworkInfo().isAvailable() ||
                !connectivity.getActiveNetworkInfo().isConnected()) {
            Toast.makeText(getApplicationContext(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }

        scanQrCard = findViewById(R.id.btn_scanqr);
        notesCard = findViewById(R.id.btn_notes);
        settingCard = findViewById(R.id.btn_setting);
        historyCard = findViewById(R.id.btn_history);
        bantuanCard = findViewById(R.id.btn_bantuan);
        saldoCard = findViewById(R.id.btn_saldo);
        scanOutCard = findViewById(R.id.btnScanOut);
        kadivCard = findViewById(R.id.btn_Kadiv);
        notifView = findViewById(R.id.bgNotif);
        dateView = findViewById(R.id.vThSekarang);

        // This must come before loadDivisiJabatan, because loadNotif reads this view.
        dateView.setText(currentYear());

        scanQrCard.setOnClickListener(this);
        notesCard.setOnClickListener(this);
        settingCard.setOnClickListener(this);
        historyCard.setOnClickListener(this);
        bantuanCard.setOnClickListener(this);
        saldoCard.setOnClickListener(this);
        scanOutCard.setOnClickListener(this);
        kadivCard.setOnClickListener(this);

        divisiView = findViewById(R.id.vDivisi);
        jabatanView = findViewById(R.id.vJabatan);

        checkinView = findViewById(R.id.vMasuk);
        checkoutView = findViewById(R.id.vPulang);

        // Keys read here are username, id, divisi, checkin, checkout, toko and tanggal; each
        // missing key yields the text "null".
        prefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);

        usernameView = findViewById(R.id.txt_username);
        username = prefs.getString("username", "null");
        userId = prefs.getString("id", "null");
        usernameView.setText("Hello, " + username);

        outletView = findViewById(R.id.txt_outlet);
        divisi = prefs.getString("divisi", "null");
        checkin = prefs.getString("checkin", "null");
        checkout = prefs.getString("checkout", "null");
        outlet = prefs.getString("toko", "null");
        tanggal = prefs.getString("tanggal", "null");

        // Both requests are queued without waiting on each other; only the division reply chains
        // the notification request.
        loadDivisiJabatan(userId);
        loadJamKerja(username);
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.notification, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Notification screen replaces this one; super still runs for every item.
        if (item.getItemId() == R.id.mn_notification) {
            Intent intent = new Intent(this, Notification.class);
            this.finish();
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens Scan directly, skipping onClick's GPS, time and outlet checks and keeping this screen
     * on the back stack.
     */
    public void pindah(View view) {
        Intent intent = new Intent(this, Scan.class);
        intent.putExtra("username", username);
        intent.putExtra("TAG_ID", userId);
        intent.putExtra("divisi", divisi);
        intent.putExtra("jabatan", jabatan);
        startActivity(intent);
    }

    /**
     * Opens Tentang without the username extra that onClick's btn_ttg case adds.
     */
    public void tentang(View view) {
        Intent intent = new Intent(this, Tentang.class);
        startActivity(intent);
    }
}
