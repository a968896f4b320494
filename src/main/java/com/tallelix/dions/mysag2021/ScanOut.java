/*
 * Runs a check-out screen that scans an outlet QR code, looks up that outlet's coordinates from a
 * server and keeps showing the great-circle distance in meters between the device's last known
 * network location and the outlet. The scan result's JSON fills the outlet fields and triggers
 * fetchOutletLocation; a separately fetched distance limit is then compared with the displayed
 * distance when the user submits. The text views and the shared `distance` string carry the state:
 * updateCurrentLocation writes the current coordinates into text views, and the distance code
 * reads them back and parses them. A successful submit clears the stored check-in state in shared
 * preferences and returns to Menu.
 */
package com.tallelix.dions.mysag2021;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static java.lang.Math.atan2;
import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.sqrt;

/**
 * Activity that acts as the scan button's click listener and as the map-ready callback for the map
 * fragment.
 */
public class ScanOut extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    /**
     * Created fresh on each scan click; the scan result comes back through onActivityResult.
     */
    private IntentIntegrator scanner;
    static final String TAG = ScanOut.class.getSimpleName();
    /**
     * Several of these fields double as data holders: the outlet latitude and longitude inputs are
     * empty until the outlet lookup succeeds, and the distance input holds a whole-meter string
     * that submit parses as an integer.
     */
    EditText distanceInput, activeOutletInput, storeInput, longitudeInput, latitudeInput, outletInput, dateInput, timeInput;
    TextView currentLongitudeText, currentLatitudeText,accuracyText;
    /**
     * distance holds the last formatted meter value shared by every distance calculation;
     * distanceLimit stays null until fetchDistanceLimit gets a successful response, and submit
     * refuses to proceed while it is null.
     */
    String username, savedStore, outlet, longitude,latitude, distance, distanceLimit;
    Button scanButton, submitButton;
    ImageView placeImage;
    /**
     * responseSuccess is overwritten by whichever server response arrives last, so it only
     * reflects the response currently being handled.
     */
    int responseSuccess, developerMode, autoTimeMode;
    GoogleMap googleMap;
    LocationManager locationManager;
    /**
     * Runs locationUpdater on the main thread; onDestroy removes its callbacks.
     */
    private Handler handler = new Handler();
    ProgressDialog progressDialog;
    SharedPreferences preferences;
    /**
     * Three endpoints: recording the check-out visit, fetching coordinates for an outlet code, and
     * fetching the allowed distance limit.
     */
    private String updateVisitUrl = "http://203.0.113.10:8181/app/android/update_visit.php";
    private String gpsLocationUrl = "http://203.0.113.10:8181/app/android/getgpslokasi.php";
    private String gpsLimitUrl = "http://203.0.113.10:8181/app/android/getlimitgps.php";
    /**
     * Same tag is used for all three requests queued through App.
     */
    String requestTag = "json_obj_req";

    /**
     * Only the scan button is wired to this listener (in onCreate), so any click here starts a new
     * QR scan.
     */
    @Override
    public void onClick(View v) {
        // Ambil kode QR
        scanner = new IntentIntegrator(this);
        scanner.initiateScan();
    }

    /**
     * Shows the map only when a location permission is already granted and a last known network
     * location exists; otherwise the field googleMap stays unset and nothing is drawn.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(@SuppressLint("UnknownNullness") GoogleMap googleMap) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                return;
            }
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            this.googleMap = googleMap;
            googleMap.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(),
                    location.getLongitude())).title("Marker").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker)));
            this.googleMap.setMyLocationEnabled(true);
            // Zoom level 18 centers closely on the device's last known position.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 18));
            this.googleMap.setTrafficEnabled(true);
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.setIndoorEnabled(true);
            this.googleMap.setBuildingsEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
        }
    }


    /**
     * parseActivityResult returns null for request codes that are not the scanner's, and those are
     * passed to the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Get the results:
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            // A cancelled scan gives null contents, which is replaced by a fixed not-found message
            // and shown as a toast.
            if (contents == null) {
                contents = "Hasil tidak ditemukan";
            } else {
                try {
                    // The QR payload must be a JSON object with string keys view_outlet and
                    // nama_outlet; a missing key or non-JSON text throws JSONException and the raw
                    // scanned text is toasted instead.
                    JSONObject scanJSON = new JSONObject(result.getContents());
                    String codeOutlet = scanJSON.getString("view_outlet");
                    outletInput.setText(codeOutlet);

                    String codeStore = scanJSON.getString("nama_outlet");
                    storeInput.setText(codeStore);

                    // Coordinates and distance are only filled in after this asynchronous lookup
                    // replies.
                    fetchOutletLocation(outletInput.getText().toString());

                    // Returning here skips the toast, so a valid scan shows no message.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    contents = result.getContents();
                }
            }
            Toast.makeText(this, contents, Toast.LENGTH_SHORT).show();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Wires views, starts the map, loads saved outlet data, requests the distance limit and starts
     * the repeating location and distance refresh.
     */
    @Override
    protected void onCreate(@SuppressLint("UnknownNullness") Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_out);

        // custom toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Show back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Check Out");
        }

        outletInput = findViewById(R.id.txt_outlet);
        dateInput = findViewById(R.id.txt_tanggal);
        EditText usernameInput = findViewById(R.id.txt_username);
        storeInput = findViewById(R.id.txt_toko);
        activeOutletInput = findViewById(R.id.txt_outletaktif);
        timeInput = findViewById(R.id.txt_jam);
        longitudeInput = findViewById(R.id.view_longi2);
        latitudeInput = findViewById(R.id.view_latti2);
        placeImage = findViewById(R.id.imgPlace);
        accuracyText = findViewById(R.id.txt_akurasi);
        currentLatitudeText = findViewById(R.id.txt_latti);
        currentLongitudeText = findViewById(R.id.txt_longi);
        distanceInput = findViewById(R.id.view_selisih);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        // Same preferences file whose toko and checkin_status keys are cleared after a successful
        // submit.
        preferences = getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);

        // Mengambil data dari intent
        final Intent intent = getIntent();
        username = intent.getStringExtra("username");
        // The outlet default is the literal string null while the store default is a real null, so
        // the active outlet field shows that text when nothing was saved.
        outlet = preferences.getString("outlet","null");
        savedStore = preferences.getString("toko", null);

        activeOutletInput.setText(outlet);
        dateInput.setText(getCurrentDate());
        timeInput.setText(getCurrentTime());

        // Fired once per screen creation; if it fails, distanceLimit stays null and every submit
        // is rejected with the coordinates-missing message.
        fetchDistanceLimit();

        // Must be assigned before updateCurrentLocation and locationUpdater, which both read the
        // last known location through it.
        locationManager =(LocationManager) getSystemService(Context.LOCATION_SERVICE);

        updateCurrentLocation();
        // Called directly so the first refresh runs during onCreate; the runnable then reposts
        // itself.
        locationUpdater.run();

        // Tapping the place image recomputes the distance on demand with the same formula as
        // locationUpdater, but first prompts to enable GPS if that provider is off.
        placeImage.setOnClickListener(new View.OnClickListener() {
            DecimalFormat format = new DecimalFormat("###");
            Double distance, tempDistance;
            final LocationManager gpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            @Override
            public void onClick(View v) {
                if (!gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDialog();
                }
                else
                {
                    updateCurrentLocation();
                    // The exact text 0 is only written by updateCurrentLocation when no location
                    // exists (a real fix prints as a decimal such as 0.0), and empty outlet fields
                    // mean no outlet lookup has succeeded; either case skips the calculation and
                    // leaves the old distance.
                    if (!(currentLatitudeText.getText().toString().equals("0") || currentLongitudeText.getText().toString().equals("0")) && !(latitudeInput.getText().toString().equals("") || longitudeInput.getText().toString().equals(""))) {
                        double currLongi = Double.parseDouble(currentLongitudeText.getText().toString());
                        double currLatti = Double.parseDouble(currentLatitudeText.getText().toString());

                        double targetLongi = Double.parseDouble(longitudeInput.getText().toString());
                        double targetLatti = Double.parseDouble(latitudeInput.getText().toString());
                        Double dLat = toRadians(targetLatti - currLatti);
                        Double dLon = toRadians(targetLongi - currLongi);

                        // Haversine formula: a is the squared half-chord between the two points
                        // and c the central angle in radians.
                        Double a = sin(dLat / 2) * sin(dLat / 2) + cos(toRadians(currLatti)) * cos(toRadians(targetLatti)) *
                                sin(dLon / 2) * sin(dLon / 2);
                        Double c = 2 * atan2(sqrt(a), sqrt(1 - a));
                        // 6371 is the mean Earth radius in kilometers; multiplying by 1000 gives
                        // meters. Example: current point (0, 0) and outlet (0, 0.001) give c about
                        // 1.745e-5, so 0.1112 km, 111.2 m.
                        tempDistance = (6371 * c);
                        distance = tempDistance * 1000;

                        // The ### pattern rounds to a whole number with no grouping separators, so
                        // 111.2 becomes 111, which submit can parse with Integer.parseInt.
                        ScanOut.this.distance = format.format(distance);
                        distanceInput.setText(ScanOut.this.distance);

                        accuracyText.setText(ScanOut.this.distance + " M");
                    }
                }
            }
        });

        scanButton = findViewById(R.id.buttonScan);
        scanButton.setOnClickListener(this);


        submitButton = findViewById(R.id.buttonSubmitScan);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in a fixed order and only the first failing one shows its dialog:
                // developer options, then GPS provider, then automatic time, then the distance
                // checks.
                final LocationManager gpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);

                // Reads the development-settings flag; 1 means developer options are on, and
                // confirming the warning closes this screen.
                developerMode = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0);

                // AUTO_TIME is read from the global settings table on API 17 and above and from
                // the system table on older versions; 0 means automatic date and time is off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    autoTimeMode = Settings.Global.getInt(getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME, 0);
                } else {
                    autoTimeMode = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME, 0);
                }

                if (developerMode == 1) {
                    new AlertDialog.Builder(ScanOut.this)
                            .setTitle("Peringatan")
                            .setMessage("Device Anda Terdeteksi mengaktifkan mode pengembang,Nonaktifkan terlebih dahulu, untuk melanjutkan aplikasi...!!!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }else if (!gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDialog();
                }else if (autoTimeMode == 0) {
                    showAutoTimeDialog();
                }
                else {
                    // An empty distance means no outlet coordinates were fetched yet; a null limit
                    // means fetchDistanceLimit has not succeeded.
                    if (distanceInput.getText().toString().equals("") || distanceLimit == null) {
                        Toast.makeText(getApplicationContext(), "Koordinat lokasi outlet atau batas jarak GPS belum didapat, scan QR outlet terlebih dahulu...", Toast.LENGTH_LONG).show();
                    }
                    else if (Integer.parseInt(distanceInput.getText().toString()) > Integer.parseInt(distanceLimit)) {
                        Toast.makeText(getApplicationContext(), "Jarak koordinat GPS Anda melebihi " + distanceLimit + " Meter dari Jarak Lokasi yang Anda Scan, Data tidak Dapat di Submit...!!!", Toast.LENGTH_LONG).show();
                    }
                    else{
                        // Date and time are refreshed here so the submitted values reflect the
                        // moment of submit rather than when the screen opened.
                        dateInput.setText(getCurrentDate());
                        timeInput.setText(getCurrentTime());
                        String outlet = outletInput.getText().toString();
                        String tanggal = dateInput.getText().toString();
                        String outletaktif = activeOutletInput.getText().toString();
                        String jam = timeInput.getText().toString();

                        submitVisit(outlet, tanggal, outletaktif, jam, username);
                    }
                }
            }
        });
    }

    // Memperbarui jarak ke lokasi outlet secara berkala
    private Runnable locationUpdater = new Runnable() {
        // Each refresh repeats the haversine calculation used by the place-image click and stores
        // its whole-meter string in the shared distance field.
        DecimalFormat format = new DecimalFormat("###");
        Double distance, tempDistance;
        @Override
        public void run() {
            updateCurrentLocation();
            // Same guard as the manual refresh: skip while there is no current fix or no outlet
            // coordinates.
            if (!(currentLatitudeText.getText().toString().equals("0") || currentLongitudeText.getText().toString().equals("0")) && !(latitudeInput.getText().toString().equals("") || longitudeInput.getText().toString().equals(""))) {
                double currLongi = Double.parseDouble(currentLongitudeText.getText().toString());
                double currLatti = Double.parseDouble(currentLatitudeText.getText().toString());

                double targetLongi = Double.parseDouble(longitudeInput.getText().toString());
                double targetLatti = Double.parseDouble(latitudeInput.getText().toString());
                Double dLat = toRadians(targetLatti - currLatti);
                Double dLon = toRadians(targetLongi - currLongi);

                Double a = sin(dLat / 2) * sin(dLat / 2) + cos(toRadians(currLatti)) * cos(toRadians(targetLatti)) *
                        sin(dLon / 2) * sin(dLon / 2);
                Double c = 2 * atan2(sqrt(a), sqrt(1 - a));
                tempDistance = (6371 * c);
                distance = tempDistance * 1000;

                ScanOut.this.distance = format.format(distance);
                distanceInput.setText(ScanOut.this.distance);

                accuracyText.setText(ScanOut.this.distance + " M");
            }
                // Reposts itself 10 milliseconds later regardless of whether a distance was
                // computed, so updates continue until onDestroy removes the callback.
                handler.postDelayed(this, 10);
        }
    };

    /**
     * Converts degrees to radians; for example 180 gives pi and 0.001 gives about 1.745e-5.
     */
    private static Double toRadians(Double degrees) {
        return degrees * Math.PI / 180;
    }

    // Method untuk mengirim HTTP Request
    // Request ini mengirim data ke server dengan metode POST
    private void submitVisit(final String outlet, final String tanggal, final String outletaktif, final String jam, final String username) {
        // Not cancelable, so the dialog stays until the success or error listener hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Check In ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                updateVisitUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Check In Response: " + response);
                hideProgress();

                try {
                    JSONObject jObj = new JSONObject(response);

                    responseSuccess = jObj.getInt("success");
                    // A success value of 1 marks the check-out as recorded; any other value shows
                    // the server's message and keeps the user on this screen.
                    if (responseSuccess == 1) {
                        Log.e("Check Out Sukses!", jObj.toString());

                        Toast.makeText(getApplicationContext(),
                                jObj.getString("message"), Toast.LENGTH_LONG).show();

                        // Clears the saved store and marks the user as not checked in; commit
                        // writes synchronously before the screen switches.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("toko", null);
                        editor.putBoolean("checkin_status", false);
                        editor.commit();

                        // Returns to Menu carrying only the username and finishes this activity so
                        // it is not left on the back stack.
                        Intent intent = new Intent(ScanOut.this, Menu.class);
                        intent.putExtra("username", ScanOut.this.username);
                        ScanOut.this.finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            // Network or HTTP failures only hide the progress dialog and toast the error text, so
            // the user can submit again.
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Check Out Error: " + error.getMessage());
                hideProgress();
                Toast.makeText(getApplicationContext(),
                        String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
            }
        }) {

            // Volley sends these as form parameters of the POST body; the username goes under the
            // key sales.
            @Override
            protected Map<String, String> getParams() {
                // Mengirim parameter ke server
                Map<String, String> params = new HashMap<String, String>();

                params.put("outlet", outlet);
                params.put("tanggal", tanggal);
                params.put("outletaktif",outletaktif );
                params.put("jam", jam);
                params.put("sales", username);
                return params;
            }
        };

        // Hands the request to the app-wide queue held by App; responses arrive on the main thread
        // through the listeners above.
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Non-cancelable prompt: Yes opens the date settings and leaves this screen open so submit can
     * be retried, No finishes the activity.
     */
    private void showAutoTimeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Peringatan");
        builder.setMessage("Tanggal dan waktu otomatis Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi").setCancelable(false)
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
     * Same pattern as the auto-time prompt, opening location source settings on Yes and finishing
     * the activity on No.
     */
    void showGpsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Peringatan");
            builder.setMessage("GPS di Device Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi").setCancelable(false)
            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            })
            .setNegativeButton("No",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                        finish();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
    }

    // Method untuk mengirim HTTP Request
    // Request ini mengirim data ke server dengan metode POST
    private void fetchOutletLocation(final String kodeOutlet) {
        // Posts the scanned outlet code and, on success, stores the outlet coordinates in the
        // inputs and computes an immediate distance instead of waiting for the next refresh.
        StringRequest strReq = new StringRequest(Request.Method.POST,
                gpsLocationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DecimalFormat format = new DecimalFormat("###");
                Double distance;
                Log.e(TAG, "getLimit Response: " + response);


                try {
                    JSONObject jObj = new JSONObject(response);

                    responseSuccess = jObj.getInt("success");
                    // Coordinates arrive as strings under longi and latti and are written to the
                    // inputs that the repeating refresh also reads.
                    if (responseSuccess == 1) {
                        longitude = jObj.getString("longi");
                        latitude = jObj.getString("latti");

                        longitudeInput.setText(longitude);
                        latitudeInput.setText(latitude);

                        // Uses whatever current coordinates the text views hold at reply time;
                        // when no fix exists they contain 0, giving a distance from latitude 0,
                        // longitude 0.
                        double currLongi = Double.parseDouble(currentLongitudeText.getText().toString());
                        double currLatti = Double.parseDouble(currentLatitudeText.getText().toString());

                        double targetLongi = Double.parseDouble(longitudeInput.getText().toString());
                        double targetLatti = Double.parseDouble(latitudeInput.getText().toString());
                        Double dLat = toRadians(targetLatti - currLatti);
                        Double dLon = toRadians(targetLongi - currLongi);

                        Double a = sin(dLat / 2) * sin(dLat / 2) + cos(toRadians(currLatti)) * cos(toRadians(targetLatti)) *
                                sin(dLon / 2) * sin(dLon / 2);
                        Double c = 2 * atan2(sqrt(a), sqrt(1 - a));
                        // Same haversine result as elsewhere, converted straight to meters in one
                        // step.
                        distance = (6371 * c)*1000;

                        ScanOut.this.distance = format.format(distance);
                        distanceInput.setText(ScanOut.this.distance);
                        accuracyText.setText(ScanOut.this.distance + " M");

                        Log.e("Successfully Limit!", jObj.toString());

                    } else {
                        // On a non-success reply the coordinate inputs stay empty, so distance
                        // checks keep skipping and submit keeps reporting missing coordinates.
                        Toast.makeText(getApplicationContext(),
                                jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are only logged; the user sees nothing and must scan again to
                // retry.
                Log.e(TAG, "Limit Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Mengirim parameter ke server
                Map<String, String> params = new HashMap<String, String>();

                params.put("kode_outlet", kodeOutlet);

                return params;
            }
        };

        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Fetches the server-side maximum allowed distance in meters, which submit compares against
     * the displayed distance.
     */
    private void fetchDistanceLimit() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                gpsLimitUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getLimit Response: " + response);


                try {
                    JSONObject jObj = new JSONObject(response);

                    responseSuccess = jObj.getInt("success");
                    if (responseSuccess == 1) {
                        // Kept as a string and parsed at submit time; a non-numeric limit would
                        // only fail there.
                        distanceLimit = jObj.getString("limit");

                        Log.e("Successfully Limit!", jObj.toString());

                    } else {
                        Toast.makeText(getApplicationContext(),
                                jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Limit Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Mengirim parameter ke server
                Map<String, String> params = new HashMap<String, String>();
                // The request sends no parameters, so the limit is the same for every outlet.
                return params;
            }
        };

        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * The isShowing check avoids calling show twice on the same dialog.
     */
    private void showProgress(){
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * Safe to call from both response listeners because it only dismisses a showing dialog.
     */
    void hideProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    /**
     * Builds year-month-day without zero padding; Calendar.MONTH is zero-based, so March is 2 + 1
     * = 3 and the fifth day prints as 5.
     */
    public String getCurrentDate(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH)+1;
        int date = c.get(Calendar.DAY_OF_MONTH);
        return year +"-"+month+"-"+date;
    }

    /**
     * Uses the 24-hour clock without padding, so 9:05 prints as 9:5.
     */
    public String getCurrentTime(){
        Calendar c =Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute =c.get(Calendar.MINUTE);
        return hour+":"+minute;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the Up button is handled here; other items fall through to the superclass.
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Aksi akan dijalankan saat tombol button di klik
                Intent intent = new Intent(ScanOut.this, Menu.class);
                // Mengirimkan data ke activity selanjutnya
                intent.putExtra("username", username);
                // The outlet extra carries the saved store value, which may be null if none was
                // stored.
                intent.putExtra("outlet", savedStore);
                ScanOut.this.finish();
                // Applies custom animations for the switch back to Menu.
                ScanOut.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
                // Membuka activity selanjutnya
                startActivity(intent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Method ini akan dipanggil saat tombol back clicked
    @Override
    public void onBackPressed() {

        // Same return route as the Up button, replacing the default back behavior.
        Intent intent = new Intent(ScanOut.this, Menu.class);
        intent.putExtra("username", username);
        intent.putExtra("outlet", savedStore);
        ScanOut.this.finish();
        ScanOut.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
        // Membuka activity selanjutnya
        startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 1 matches the permission request made in updateCurrentLocation, so a reply
        // retries reading the location.
        if (requestCode == 1) {
            updateCurrentLocation();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-reposting locationUpdater; without this it would keep running after the
        // activity is gone.
        handler.removeCallbacks(locationUpdater);
    }

    /**
     * Writes the last known network-provider coordinates into the current longitude and latitude
     * text views, or 0 into both when none is available.
     */
    boolean updateCurrentLocation() {
        boolean error = true;

        // Below KitKat nothing is read and true is returned; on newer versions the result is false
        // even when permission is missing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            error = true;
        } else {
            error = false;

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Only fine location is requested; the reply is handled in
                // onRequestPermissionsResult with request code 1.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            } else {
                // Takes the last cached network fix rather than requesting a new one, so the value
                // can be stale until another app or provider updates it.
                Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                if (location != null) {
                    double latti = location.getLatitude();
                    double longi = location.getLongitude();

                    ((TextView) findViewById(R.id.txt_longi)).setText(String.valueOf(longi));
                    ((TextView) findViewById(R.id.txt_latti)).setText(String.valueOf(latti));
                }else{
                        ((TextView) findViewById(R.id.txt_longi)).setText("0");
                        ((TextView) findViewById(R.id.txt_latti)).setText("0");
                }
            }
        }
        // Reports only whether the API level was too low to attempt a read, not whether a location
        // was found.
        return error;
    }
}
