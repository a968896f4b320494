/*
 * Runs a field check-in screen: a barcode scan fills the outlet fields, the device location is
 * written into text views, and the distance from there to the outlet's server-supplied coordinates
 * decides whether a visit may be posted. onCreate wires the views, starts the map, requests the
 * distance limit and starts a distance loop that reposts itself on a Handler until onDestroy
 * removes it. State is shared through the widgets themselves: location callbacks write the
 * latitude and longitude text views, and every distance calculation and submission parses those
 * texts back. Network calls go through Volley via App's request queue, and their responses update
 * fields such as limitMeters and successCode asynchronously.
 */
package com.tallelix.dions.mysag2021;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the scan button, which starts a ZXing scan whose result
 * comes back through onActivityResult. Implements OnMapReadyCallback so the map fragment can hand
 * back its GoogleMap.
 */
public class Scan extends AppCompatActivity
        implements View.OnClickListener,
        OnMapReadyCallback {

    /**
     * Tag for the Log calls in the network handlers.
     */
    private static final String LOG_TAG = Scan.class.getSimpleName();

    Button scanButton, presenceButton, submitButton, submitPresenceButton;
    EditText usernameField, outletField, tokoField, dateField, timeField, dialogDateField,
            targetLongitudeField, targetLatitudeField, differenceField, divisionField, positionField;
    ImageView refreshButton;
    /**
     * limitMeters stays null until fetchDistanceLimit's response arrives, and the submit handler
     * refuses to post while it is null. distanceText holds the last formatted distance in whole
     * metres and is written by all three distance calculations.
     */
    String username, storedToko, statusValue, limitMeters,
            distanceText, division, position, tagId, address;
    SharedPreferences preferences;
    TextView longitudeText,latitudeText,accuracyText,addressText,dateLabel,timeLabel;
    Dialog presenceDialog;
    RadioButton radioOff,radioSakit,radioIjin,radioCuti;
    /**
     * Outlet coordinates as the server returned them, before they are copied into the target
     * fields.
     */
    String longitudeString,latitudeString;
    /**
     * Created in onCreate and replaced each time requestLocationUpdates runs;
     * updateCurrentLocation and onMapReady call it, so it must be set before they run.
     */
    FusedLocationProviderClient locationClient;
    /**
     * successCode is overwritten by whichever server response arrives last. developerModeEnabled
     * and autoTimeEnabled hold the system setting values, which default to 0 when the setting is
     * absent.
     */
    int successCode, developerModeEnabled,autoTimeEnabled;
    /**
     * Assigned only in onMapReady, once a cached last location exists.
     */
    GoogleMap googleMap;
    ImageView placeImage;
    /**
     * Each submit method creates a new dialog before calling showProgress, so showProgress and
     * hideProgress only work after one of them has run.
     */
    ProgressDialog progressDialog;

    /* Creation of request Code for location permission */
    int permissionRequestCode = 44;

    /* Declaration of TAG as Variable */
    String requestTag = "json_obj_req";

    /* Handler for Runnable Distance in init */
    private final Handler handler = new Handler();

    /**
     * Guarded by isShowing, so a call when the dialog is already closed does nothing.
     */
    private void hideProgress() {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    /**
     * Treats location as available when either the GPS or the network provider is on; the
     * place-image and submit handlers check the GPS provider alone instead.
     */
    private boolean isGpsEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled
                (LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks for exactly one high-accuracy fix (setNumUpdates(1)) with near-zero intervals. It is
     * used when getLastLocation has no cached location, and the fix is delivered to
     * locationCallback on the calling thread's looper.
     */
    @SuppressLint("MissingPermission")
    private void requestLocationUpdates() {
        LocationRequest request = new LocationRequest();
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        request.setInterval(5L);
        request.setFastestInterval(0L);
        request.setNumUpdates(1);
        // Replaces the client created in onCreate with a new one for this request.
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationClient.requestLocationUpdates(request, locationCallback, Looper.myLooper());
    }

    /**
     * Writes the fresh fix into the same text views that updateCurrentLocation fills, so the
     * distance loop and the submit handler see it on their next read. Unlike
     * updateCurrentLocation, it leaves the address text unchanged.
     */
    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        @SuppressLint("SetTextI18n")
        public void onLocationResult(LocationResult locationResult) {
            Location location = locationResult.getLastLocation();
            latitudeText.setText(String.valueOf(location.getLatitude()));
            longitudeText.setText(String.valueOf(location.getLongitude()));
        }
    };

    /* Runnable Function for Distance Calculation */
    private final Runnable distanceUpdater = new Runnable() {
        Double distanceValue;
        // The "###" pattern rounds to a whole number with no decimals and no grouping separator,
        // so 111.19 becomes "111". That lets the submit handler pass the text straight to
        // Integer.parseInt.
        final DecimalFormat meterFormat = new DecimalFormat("###");

        @SuppressLint({"SyntheticAccessor", "SetTextI18n"})
        @Override
        public void run() {
            // Each pass starts an asynchronous location refresh, so the values parsed below come
            // from an earlier callback, not this one. After computing, the pass reposts itself on
            // the handler with a 10 ms delay.
            updateCurrentLocation();
            try {
                // Skips the calculation and keeps the previous distance on screen while either
                // current coordinate reads "0" or is empty, or while no scan has yet supplied
                // outlet coordinates.
                if (!latitudeText.getText().toString().equals("0") && !longitudeText.getText().toString().equals("0")
                        && !latitudeText.getText().toString().equals("")
                        && !longitudeText.getText().toString().equals("")
                        && !targetLatitudeField.getText().toString().equals("")
                        && !targetLongitudeField.getText().toString().equals("")) {
                    double oLongitude = Double.parseDouble(longitudeText.getText().toString());
                    double oLatitude = Double.parseDouble(latitudeText.getText().toString());
                    double dLongitude = Double.parseDouble(targetLongitudeField.getText().toString());
                    double dLatitude = Double.parseDouble(targetLatitudeField.getText().toString());

                    // Haversine formula. The coordinate differences become radians, a is the
                    // squared half-chord and c the angular distance; multiplying by the 6371 km
                    // Earth radius and then by 1000 gives metres. Example: from (0, 0) to (0,
                    // 0.001), dLon is about 1.745e-5 rad, a is about 7.6e-11 and c about 1.745e-5,
                    // giving 0.1112 km, or 111.2 m, shown as "111".
                    double distanceLatitude = toRadians(dLatitude - oLatitude);
                    double distanceLongitude = toRadians(dLongitude - oLongitude);

                    double a = Math.sin(distanceLatitude / 2) * Math.sin(distanceLatitude / 2) +
                            Math.cos(toRadians(oLatitude)) * Math.cos(toRadians(dLatitude)) *
                                    Math.sin(distanceLongitude / 2) * Math.sin(distanceLongitude / 2);
                    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                    distanceValue = c * 6371;
                    distanceValue = distanceValue * 1000;

                    distanceText = meterFormat.format(distanceValue);
                    // differenceField keeps the bare number that the submit handler compares with
                    // the limit, while accuracyText shows the same value with a unit.
                    differenceField.setText(distanceText);
                    accuracyText.setText(distanceText + " M");
                }

                //runs without a timer by reposting this handler at the end of the runnable
                handler.postDelayed(this, 10L);
            } catch (Exception ex) {
                // Non-numeric coordinate text ends up here. Because the exception skips the
                // repost, the loop stops until the activity is recreated.
                Log.e("Fail Runnable", ex.toString());
                Toast.makeText(getApplicationContext(),
                        "Error Runnable DifferenceGps...",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };

    /* Converts degrees to radians */
    private static Double toRadians(Double input) {
        // Multiplies by π/180, so 180 becomes π and 0.001 becomes about 1.745e-5.
        return ((input) * Math.PI) / 180;
    }


    /**
     * Posts the scanned outlet code. When success is 1, it copies the returned longi and latti
     * into the target fields and computes the distance the same way distanceUpdater does, so a
     * distance appears right after a scan without waiting for the loop.
     */
    private void fetchGpsLocation(final String outlet) {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:8181/mysag/android/getgpslokasi.php", new Response.Listener<String>() {
            // This code is run when response received successfully from server
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(String response) {
                // Uses the same whole-metre format as the loop, so the submit handler's integer
                // parse works on either source.
                DecimalFormat meterFormat = new DecimalFormat("###");
                Log.e(LOG_TAG, "getLimit Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The body must be JSON with an integer success key; otherwise a JSONException
                    // is raised and only printed.
                    successCode = jObj.getInt("success");
                    if (successCode == 1) {
                        longitudeString = jObj.getString("longi");
                        latitudeString = jObj.getString("latti");
                        targetLongitudeField.setText(longitudeString);
                        targetLatitudeField.setText(latitudeString);
                        // The device position is taken from the text views, as last written by a
                        // location callback.
                        double oLongitude = Double.parseDouble(longitudeText.getText().toString());
                        double oLatitude = Double.parseDouble(latitudeText.getText().toString());
                        double dLongitude = Double.parseDouble(targetLongitudeField.getText().toString());
                        double dLatitude = Double.parseDouble(targetLatitudeField.getText().toString());

                        double distanceLatitude = toRadians(dLatitude - oLatitude);
                        double distanceLongitude = toRadians(dLongitude - oLongitude);

                        double a = Math.sin(distanceLatitude / 2) *
                                Math.sin(distanceLatitude / 2) +
                                Math.cos(toRadians(oLatitude)) *
                                        Math.cos(toRadians(dLatitude)) *
                                        Math.sin(distanceLongitude / 2) *
                                        Math.sin(distanceLongitude / 2);
                        double c = 2 * Math.atan2(Math.sqrt(a),
                                Math.sqrt(1 - a));
                        Double distanceValue = c * 6371;
                        distanceValue = distanceValue * 1000;
                        distanceText = meterFormat.format(distanceValue);
                        differenceField.setText(distanceText);
                        accuracyText.setText(distanceText + " M");
                        Log.e("Successfully Limit!", jObj.toString());
                    } else {
                        // Error in request. Get the error message & Toast it
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // When some error occurred during server request
            @SuppressLint("SyntheticAccessor")
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged. The target fields keep their earlier contents, so
                // after a first failed lookup they stay empty and the submit handler's empty-field
                // check blocks a post.
                Log.e(LOG_TAG, "Limit Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting request parameters
                Map<String, String> params = new HashMap<>();
                // The lookup key is the view_outlet value read from the scanned code.
                params.put("kode_outlet", outlet);
                return params;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(postRequest, requestTag);
    }

    /**
     * Shown by the submit handler when automatic time is off. Cancelable is false, so the user
     * must choose: Yes opens the date settings, No ends the activity.
     */
    private void showDateSettingsDialog() {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(Scan.this);
        builder.setTitle("Peringatan");
        builder.setMessage("Tanggal dan waktu otomatis Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Show date settings when the user acknowledges the alert dialog
                        Intent settingsIntent = new Intent(Settings.ACTION_DATE_SETTINGS);
                        startActivity(settingsIntent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Declining closes the check-in screen entirely.
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Shown by the place-image and submit handlers when the GPS provider is off. Yes opens the
     * location settings, No ends the activity.
     */
    private void showGpsSettingsDialog() {
        // Build an AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(Scan.this);
        builder.setTitle("Peringatan");
        builder.setMessage("GPS di Device Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Show location settings when the user acknowledges the alert dialog
                        Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(settingsIntent);
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Fetches the maximum allowed distance, sending no form parameters. The returned value goes
     * into limitMeters, which the submit handler compares against the measured metres.
     */
    private void fetchDistanceLimit() {
        StringRequest postRequest = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:8181/mysag/android/getlimitgps.php", new Response.Listener<String>() {
            // This code is run when response received successfully from server
            @Override
            public void onResponse(String response) {
                Log.e(LOG_TAG, "getLimit Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    successCode = jObj.getInt("success");
                    if (successCode == 1) {
                        // Stored as text and parsed with Integer.parseInt only at submit time, so
                        // it has to be an integer string such as "150".
                        limitMeters = jObj.getString("limit");

                        Log.e("Successfully Limit!", jObj.toString());
                    } else {
                        // Error in request. Get the error message & Toast it
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            // When some error occurred during server request
            @SuppressLint("SyntheticAccessor")
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure limitMeters stays null, and the submit handler then asks the user to
                // check the connection and refresh.
                Log.e(LOG_TAG, "Limit Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting request parameters
                return new HashMap<>();
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(postRequest, requestTag);
    }

    /**
     * Requires both coarse and fine location. With only coarse granted it returns false, and
     * callers request permission again.
     */
    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back through onRequestPermissionsResult, tagged with permissionRequestCode.
     */
    private void requestLocationPermission() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        }, permissionRequestCode);
    }

    /**
     * Posts an absence record with the status chosen in the presence dialog, together with the
     * user, outlet, toko, coordinates, date, divisi and jabatan. No distance check is made. A
     * non-cancelable progress dialog blocks the screen until a response or error arrives.
     */
    private void submitCheckIn(final String username, final String outletName,
                               final String toko, final double longi,
                               final double latti, final String tanggal,
                               final String status, final String divisi,
                               final String jabatan) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Check In ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:8181/mysag/android/cekabsen.php", new Response.Listener<String>() {

            @SuppressLint("SyntheticAccessor")
            @Override
            public void onResponse(String response) {
                Log.e(LOG_TAG, "Check In Response: " + response);
                // Dismissed before parsing, so the dialog also closes when the body is not valid
                // JSON.
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    successCode = jObj.getInt("success");

                    // Every outcome just toasts the server's message. Codes 1 and 2 differ only in
                    // their log label, and nothing is stored or navigated.
                    if (successCode == 1) {
                        // Error in check in. Get the error message & Toast it
                        Log.e("Absen " + status + " Gagal!", jObj.toString());
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    } else if (successCode == 2) {
                        Log.e("Check " + status + "  Berhasil!", jObj.toString());
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    } else {
                        // Error occurred in request. Get the error message & Toast it
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @SuppressLint("SyntheticAccessor")
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport error is both logged and toasted, and the progress dialog stays open
                // on this path.
                Log.e(LOG_TAG, "Check In Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting request parameters
                Map<String, String> params = new HashMap<>();
                // Keys are the server's form field names. Coordinates are sent as Double.toString
                // text, for example "106.8".
                params.put("sales", username);
                params.put("outlet", outletName);
                params.put("toko", toko);
                params.put("longi", String.valueOf(longi));
                params.put("latti", String.valueOf(latti));
                params.put("tanggal", tanggal);
                params.put("status", status);
                params.put("divisi", divisi);
                params.put("jabatan", jabatan);
                return params;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Posts a visit after the submit handler has checked the distance against the limit. limitGps
     * and differenceGps send the limit and the measured metres as text, so the server receives
     * both.
     */
    private void submitVisit(final String username, final String outletName,
                             final String toko, final double longi,
                             final double latti, final String tanggal,
                             final String jam, final String limitGps,
                             final String differenceGps, final String divisi,
                             final String jabatan) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Check In ...");
        showProgress();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://203.0.113.10:8181/mysag/android/input_visitbaru.php", new Response.Listener<String>() {

            @SuppressLint({"SyntheticAccessor", "ApplySharedPref"})
            @Override
            public void onResponse(String response) {
                Log.e(LOG_TAG, "Check In Response: " + response);
                hideProgress();
                try {
                    JSONObject jObj = new JSONObject(response);
                    successCode = jObj.getInt("success");
                    // Code 2 is handled as failure and code 1 as success; any other code only
                    // toasts the message.
                    if (successCode == 2) {
                        // Error in check in. Get the error message & Toast it
                        Log.e("Check In Gagal", jObj.toString());
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    } else if (successCode == 1) {
                        // Save the check-in and return to the menu
                        Log.e("Check In Sukses!", jObj.toString());
                        String successMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                successMsg, Toast.LENGTH_LONG).show();
                        // commit writes synchronously, so the check-in flag, outlet, date, time
                        // and toko are persisted before this activity finishes and the menu
                        // starts.
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("checkin_status", true);
                        editor.putString("outlet", outletName);
                        editor.putString("tanggal", tanggal);
                        editor.putString("jam", jam);
                        editor.putString("toko", toko);
                        editor.commit();
                        // finish runs before startActivity, which removes this screen from the
                        // back stack, so leaving the menu does not return to the scan.
                        Intent intent = new Intent(Scan.this, Menu.class);
                        intent.putExtra("username", username);
                        intent.putExtra("outlet", outletName);
                        intent.putExtra("tanggal", tanggal);
                        intent.putExtra("toko", toko);
                        finish();
                        startActivity(intent);
                    } else {
                        // Error occurred in request. Get the error message & Toast it
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @SuppressLint("SyntheticAccessor")
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Check In Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting request parameters
                Map<String, String> params = new HashMap<>();
                params.put("sales", username);
                params.put("outlet", outletName);
                params.put("toko", toko);
                params.put("longi", String.valueOf(longi));
                params.put("latti", String.valueOf(latti));
                params.put("tanggal", tanggal);
                params.put("jam", jam);
                params.put("limitgps", limitGps);
                params.put("differencegps", differenceGps);
                params.put("divisi", divisi);
                params.put("jabatan", jabatan);
                return params;
            }
        };
        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Builds an unpadded year-month-day string. Calendar.MONTH is zero-based, hence the +1: day 5
     * of month index 2 in year Y gives "Y-3-5". This is the form sent to the server as tanggal.
     */
    @SuppressLint("UnknownNullness")
    public String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);
        return year + "-" + month + "-" + day;
    }

    /**
     * Hours run 0–23 and neither part is padded, so 9:05 becomes "9:5". This is the value sent as
     * jam.
     */
    @SuppressLint("UnknownNullness")
    public String getCurrentTime() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        return hour + ":" + minute;
    }

    /**
     * Same unpadded form with seconds added; it is used only for timeLabel.
     */
    @SuppressLint("UnknownNullness")
    public String getCurrentTimeWithSeconds() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        return hour + ":" + minute + ":" + second;
    }

    /**
     * Day-month-year order for display: day 5 of month index 2 in year Y gives "5-3-Y".
     */
    @SuppressLint("UnknownNullness")
    public String getCurrentDateFormatted() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        return day + "-" + (month + 1) + "-" + year;
    }

    /**
     * Asks for permission if it is missing, sends the user to location settings if neither
     * provider is on, and otherwise reads the cached last location. Results arrive asynchronously
     * in the listener, so code reading the text views right after this call still sees the earlier
     * values.
     */
    @SuppressLint("MissingPermission")
    private void updateCurrentLocation() {
        if (!hasLocationPermission()) {
            // If the permission has not been granted...ask for it
            requestLocationPermission();
        } else {
            if (isGpsEnabled()) {
                locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                    @Override
                    public void onComplete(Task<Location> task) {
                        Location location = task.getResult();
                        if (location == null) {
                            // No cached fix, so one fresh update is requested. locationCallback
                            // fills in the coordinates but not the address.
                            requestLocationUpdates();
                        } else {
                            double latti = location.getLatitude();
                            double longi = location.getLongitude();
                            // Looks up the same view ids that onCreate stored in longitudeText and
                            // latitudeText.
                            TextView longitudeView = findViewById(R.id.txt_longi);
                            longitudeView.setText(String.valueOf(longi));
                            TextView latitudeView = findViewById(R.id.txt_latti);
                            latitudeView.setText(String.valueOf(latti));
                            // Reverse-geocodes one result into its first address line plus the
                            // country name. An empty list or a geocoder failure is caught and
                            // printed, leaving the previous address text in place.
                            Geocoder geocoder = new Geocoder(Scan.this, Locale.getDefault());
                            try {
                                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                                address = addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getCountryName();
                                addressText.setText(address);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // With neither provider on, the user is sent to the location settings screen.
                Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        }
    }

    /**
     * Called by the map fragment after getMapAsync in onCreate. The map is set up only if a cached
     * last location exists; otherwise a fresh fix is requested, and that fix only updates text
     * views, so the map stays unconfigured.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onMapReady(@SuppressLint("UnknownNullness") final GoogleMap map) {
        if (!hasLocationPermission()) {
            requestLocationPermission();
        } else if (isGpsEnabled()) {
            locationClient.getLastLocation().addOnCompleteListener(new OnCompleteListener<Location>() {
                @Override
                @SuppressLint({"SyntheticAccessor","SetTextI18n"})
                public void onComplete(Task<Location> task) {
                    Location location = task.getResult();
                    if (location == null) {
                        requestLocationUpdates();
                    } else {
                        double latti = location.getLatitude();
                        double longi = location.getLongitude();
                        LatLng latLng = new LatLng(latti, longi);

                        // googleMap is assigned only on this path.
                        googleMap = map;
                        MarkerOptions markerOptions = new MarkerOptions();
                        double latitude = location.getLatitude();
                        double longitude = location.getLongitude();
                        markerOptions.position(new LatLng(latitude,longitude));
                        markerOptions.title("Marker");
                        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker));
                        //Adding marker on the google maps
                        googleMap.addMarker(markerOptions);
                        // The permission check at the top of this method must pass before
                        // setMyLocationEnabled is reached, since the call needs location
                        // permission.
                        googleMap.setMyLocationEnabled(true);
                        // Centres the camera on the device position at zoom level 15.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng,15));
                        googleMap.setTrafficEnabled(true);
                        //Set Map Type
                        googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        googleMap.setIndoorEnabled(true);
                        googleMap.setBuildingsEnabled(true);
                        googleMap.getUiSettings().setZoomControlsEnabled(true);

                    }
                }
            });
        } else {
            Toast.makeText(this, "Please turn on your location...", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }

    /**
     * Opens a fixed geo URI in the maps app package. If no installed activity resolves the intent,
     * the tap does nothing.
     */
    public void btnmaps(@SuppressLint("UnknownNullness") View view) {
        Uri gmmIntentUri = Uri.parse("geo:37.7749,-122.4194");
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        mapIntent.setPackage("com.google.android.apps.maps");
        if (mapIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mapIntent);
        }
    }

    /**
     * Passes username, TAG_ID, divisi and jabatan to the Abseneror screen. By the time this can
     * run, username holds the value read from preferences in onCreate.
     */
    public void btnreport(@SuppressLint("UnknownNullness") View view) {
        Intent intent = new Intent(this, Abseneror.class);
        intent.putExtra("username", username);
        intent.putExtra("TAG_ID", tagId);
        intent.putExtra("divisi", division);
        intent.putExtra("jabatan", position);
        startActivity(intent);
    }

    /**
     * Shows the dialog only if it is not already showing; the caller must have created it first.
     */
    private void showProgress() {
        if (!progressDialog.isShowing())
            progressDialog.show();
    }

    /**
     * parseActivityResult returns null for results that are not from the scanner, and those go to
     * the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @SuppressLint("UnknownNullness") Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String scanString;
            // A cancelled scan has no contents, so the user gets the not-found toast.
            if (result.getContents() == null) {
                scanString = "Hasil tidak ditemukan";
            } else {
                scanString = result.getContents();
                try {
                    // The scanned content must be JSON with view_outlet and nama_outlet. On
                    // success the outlet code drives fetchGpsLocation and the method returns
                    // without a toast; content that is not JSON falls through and is toasted as
                    // raw text.
                    JSONObject jsonobject = new JSONObject(scanString);
                    outletField.setText(jsonobject.getString("view_outlet"));
                    tokoField.setText(jsonobject.getString("nama_outlet"));
                    fetchGpsLocation(outletField.getText().toString());
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            Toast.makeText(this, scanString, Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns to the menu rather than to any earlier screen, passing the username and toko read
     * from preferences in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, Menu.class);
        intent.putExtra("username", username);
        intent.putExtra("outlet", storedToko);
        finish();
        startActivity(intent);
    }

    /**
     * Only the scan button is registered with this listener, so any click that reaches here starts
     * a scan.
     */
    @Override
    public void onClick(@SuppressLint("UnknownNullness") View view) {
        IntentIntegrator scanIntegrator = new IntentIntegrator(this);
        scanIntegrator.initiateScan();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Check In");
        }

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        // This reading of the developer setting is overwritten by the submit handler before it is
        // used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            developerModeEnabled = Settings.Secure.getInt(getContentResolver(),
                    Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
        }

        scanButton = findViewById(R.id.buttonScan);
        submitButton = findViewById(R.id.buttonSubmitScan);
        presenceButton = findViewById(R.id.buttonPresence);
        outletField = findViewById(R.id.view_outlet);
        tokoField = findViewById(R.id.view_toko);
        latitudeText = findViewById(R.id.txt_latti);
        longitudeText = findViewById(R.id.txt_longi);
        addressText = findViewById(R.id.v_alamat);
        dateField = findViewById(R.id.view_tgl);
        timeField = findViewById(R.id.txt_jam);
        targetLongitudeField = findViewById(R.id.view_longi2);
        targetLatitudeField = findViewById(R.id.view_latti2);
        differenceField = findViewById(R.id.view_selisih);
        divisionField = findViewById(R.id.view_divisi);
        positionField = findViewById(R.id.view_jabatan);
        dateLabel = findViewById(R.id.t_tanggal);
        timeLabel = findViewById(R.id.t_jam);
        refreshButton = findViewById(R.id.btnRefresh);
        placeImage = findViewById(R.id.imgPlace);
        accuracyText = findViewById(R.id.txt_akurasi);


        //Google Map
        SupportMapFragment fragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // getMapAsync later calls onMapReady on this activity.
        fragment.getMapAsync(this);

        // The date and time fields are stamped at creation. The submit handler restamps dateField
        // and timeField, but the presence submit uses dateField as it stands.
        dateField.setText(getCurrentDate());
        dateLabel.setText(getCurrentDateFormatted());
        timeField.setText(getCurrentTime());
        timeLabel.setText(getCurrentTimeWithSeconds());

        preferences = getSharedPreferences("my_shared_preferences",
                Context.MODE_PRIVATE);

        usernameField = findViewById(R.id.txt_username);
        Intent intent = getIntent();
        // usernameField shows the username from the intent, while the username field is later
        // replaced from preferences near the end of this method.
        username = intent.getStringExtra("username");
        usernameField.setText(username);
        division = intent.getStringExtra("divisi");
        position = intent.getStringExtra("jabatan");
        tagId = intent.getStringExtra("TAG_ID");

        //Calling function check for limit distance gps
        fetchDistanceLimit();

        divisionField.setText(division);
        positionField.setText(position);

        scanButton.setOnClickListener(this);

        // An initial location read, then the first distance pass, which keeps reposting itself
        // through the handler until onDestroy.
        updateCurrentLocation();
        distanceUpdater.run();

        // Tapping the place image recomputes the distance on demand. It requires the GPS provider
        // specifically, and unlike the loop it does not test the current coordinates for empty
        // text.
        placeImage.setOnClickListener(new View.OnClickListener() {
            Double distanceValue;
            final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );
            final DecimalFormat meterFormat = new DecimalFormat("###");

            @Override
            @SuppressLint({"SyntheticAccessor","SetTextI18n"})
            public void onClick(View v) {
                try {
                    if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGpsSettingsDialog();
                    } else {
                        updateCurrentLocation();

                        if (!latitudeText.getText().toString().equals("0")
                                && !longitudeText.getText().toString().equals("0")
                                && !targetLatitudeField.getText().toString().equals("")
                                && !targetLongitudeField.getText().toString().equals("")) {
                            double oLongitude = Double.parseDouble(longitudeText.getText().toString());
                            double oLatitude = Double.parseDouble(latitudeText.getText().toString());
                            double dLongitude = Double.parseDouble(targetLongitudeField.getText().toString());
                            double dLatitude = Double.parseDouble(targetLatitudeField.getText().toString());

                            double distanceLatitude = toRadians(dLatitude - oLatitude);
                            double distanceLongitude = toRadians(dLongitude - oLongitude);

                            double a = Math.sin(distanceLatitude / 2) * Math.sin(distanceLatitude / 2) +
                                    Math.cos(toRadians(oLatitude)) * Math.cos(toRadians(dLatitude)) *
                                            Math.sin(distanceLongitude / 2) * Math.sin(distanceLongitude / 2);
                            double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                            distanceValue = c * 6371;
                            distanceValue = distanceValue * 1000;

                            distanceText = meterFormat.format(distanceValue);
                            differenceField.setText(distanceText);
                            accuracyText.setText(distanceText + " M");
                        }
                    }
                } catch ( Exception ex ) {
                    Log.e("Fail imgClick", ex.toString());
                    Toast.makeText(getApplicationContext(),
                            "Error ImgClick...",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Checks run in a fixed order: developer options must be off, then GPS on, then automatic
        // time on. Each failed check shows a dialog and stops the submission. Only after all three
        // pass are the inputs gathered and the distance compared with the limit.
        submitButton.setOnClickListener(new View.OnClickListener() {
            final LocationManager manager = (LocationManager) getSystemService( Context.LOCATION_SERVICE );

            @SuppressLint("SyntheticAccessor")
            @Override
            public void onClick(View v) {

                // Read on every tap, so the check reflects the current system state.
                developerModeEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(),
                        Settings.Global.DEVELOPMENT_SETTINGS_ENABLED , 0);

                // AUTO_TIME lives in Settings.Global from API 17 and in Settings.System before
                // that; a value of 0 means automatic time is off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // Settings.Global is available from API 17
                    autoTimeEnabled = Settings.Global.getInt(getApplicationContext().getContentResolver(),
                            Settings.Global.AUTO_TIME, 0);
                }else{
                    autoTimeEnabled = Settings.System.getInt(getApplicationContext().getContentResolver(),
                            Settings.System.AUTO_TIME, 0);
                }

                // The warning's only button closes the activity.
                if (developerModeEnabled == 1) {
                    //Alert dialog for warning the user dev mode is activated, must be deactivated first before give access to this application
                    AlertDialog.Builder builder = new AlertDialog.Builder(Scan.this);
                    builder.setTitle("Peringatan")
                            .setMessage("Device Anda Terdeteksi mengaktifkan mode pengembang,Nonaktifkan terlebih dahulu, untuk melanjutkan aplikasi...!!!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            }).show();
                } else if (!manager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {
                    showGpsSettingsDialog();
                } else if (autoTimeEnabled == 0) {
                    showDateSettingsDialog();
                } else {
                    // Date and time are restamped at submit. updateCurrentLocation is
                    // asynchronous, so the coordinates parsed next are whatever the views already
                    // hold.
                    dateField.setText(getCurrentDate());
                    timeField.setText(getCurrentTime());
                    updateCurrentLocation();
                    String username = usernameField.getText().toString();
                    String outlet = outletField.getText().toString();
                    String toko = tokoField.getText().toString();
                    // Parsed before the checks below, so the coordinate text views must already
                    // contain numbers when submit is tapped.
                    double longi = Double.parseDouble(longitudeText.getText().toString());
                    double latti = Double.parseDouble(latitudeText.getText().toString());
                    String tanggal = dateField.getText().toString();
                    String jam = timeField.getText().toString();
                    division = divisionField.getText().toString();
                    position = positionField.getText().toString();
                    // A post is blocked by missing current coordinates, missing outlet coordinates
                    // (no successful scan lookup) or no computed distance.
                    if (latitudeText.getText().toString().equals("0") ||
                            longitudeText.getText().toString().equals("0") ||
                            targetLongitudeField.getText().toString().equals("") ||
                            targetLatitudeField.getText().toString().equals("") ||
                            differenceField.getText().toString().equals("") ) {
                        Toast.makeText(getApplicationContext(),
                                "Koordinat lokasi gps tidak ditemukan, pastikan gps di hp anda dinyalakan...",
                                Toast.LENGTH_SHORT).show();
                    } else if (limitMeters == null) {
                        Toast.makeText(getApplicationContext(),
                                "Batas jarak GPS belum didapat, periksa koneksi internet Anda lalu tekan refresh...",
                                Toast.LENGTH_SHORT).show();
                    } else if ( Integer.parseInt(differenceField.getText().toString()) <= Integer.parseInt(limitMeters)) {
                        String differenceResult = differenceField.getText().toString();
                        submitVisit(username, outlet, toko, longi, latti, tanggal, jam, limitMeters, differenceResult, division, position);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Jarak koordinat GPS Anda melebihi " +
                                        limitMeters + " Meter dari Jarak Lokasi yang Anda Scan, Data tidak Dapat di Submit...!!!",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Builds a new dialog on each tap. Its submit reuses the activity's user, outlet and
        // coordinate fields and sends the chosen status through submitCheckIn, with no distance or
        // settings checks.
        presenceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenceDialog = new Dialog(Scan.this);
                presenceDialog.setContentView(R.layout.activity_off);
                presenceDialog.setTitle("Absensi Ijin/Sakit");
                dialogDateField = presenceDialog.findViewById(R.id.view_tgloff);
                dialogDateField.setText(getCurrentDate());
                radioIjin = presenceDialog.findViewById(R.id.radio_ijin);
                radioOff = presenceDialog.findViewById(R.id.radio_off);
                radioSakit = presenceDialog.findViewById(R.id.radio_sakit);
                radioCuti = presenceDialog.findViewById(R.id.radio_cuti);
                submitPresenceButton = presenceDialog.findViewById(R.id.buttonSubmitPresence);
                // Off is pre-selected, so the first submit has a status.
                radioOff.setChecked(true);
                submitPresenceButton.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("SyntheticAccessor")
                    @Override
                    public void onClick(View v) {
                        updateCurrentLocation();
                        String username = usernameField.getText().toString();
                        String outlet = outletField.getText().toString();
                        String toko = tokoField.getText().toString();
                        double longi = Double.parseDouble(longitudeText.getText().toString());
                        double latti = Double.parseDouble(latitudeText.getText().toString());
                        // The date comes from the activity's dateField, not from the dialog's own
                        // date field.
                        String tanggal = dateField.getText().toString();
                        division = divisionField.getText().toString();
                        position = positionField.getText().toString();
                        // If no radio is checked, statusValue keeps its previous value, which is
                        // null before the first submit.
                        if (radioIjin.isChecked()) {
                            statusValue = "IJIN";
                        } else if (radioSakit.isChecked()) {
                            statusValue = "SAKIT";
                        } else if (radioOff.isChecked()) {
                            statusValue = "OFF";
                        } else if (radioCuti.isChecked()) {
                            statusValue = "CUTI";
                        }
                        submitCheckIn(username, outlet, toko, longi, latti, tanggal, statusValue, division, position);
                    }
                });
                presenceDialog.show();
            }
        });

        // Replaces the intent username used for navigation and the report screen, and loads the
        // stored toko for the menu extras.
        username = preferences.getString("username", null);
        storedToko = preferences.getString("toko", null);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting with the same intent reruns onCreate, which fetches the limit again
                // and restarts the location reads and the distance loop.
                finish();
                startActivity( getIntent() );
            }
        });
    }

    /**
     * The toolbar up arrow acts like Back: it starts the menu with the stored username and toko,
     * using a custom transition.
     */
    @Override
    public boolean onOptionsItemSelected(@SuppressLint("UnknownNullness") MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(this, Menu.class);
            intent.putExtra("username", username);
            intent.putExtra("outlet", storedToko);
            finish();
            overridePendingTransition(R.anim.open_main, R.anim.close_next);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Any result for this request code reruns updateCurrentLocation. That call asks again if
     * permission is still missing, or reads the location once it is granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            updateCurrentLocation();
        }
    }

    /**
     * Stops the distance loop; without this the handler would keep reposting the runnable after
     * the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(distanceUpdater);
    }

    /**
     * Refreshes the location on return to the screen, for example after visiting the settings
     * screens opened by the GPS and date dialogs.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (hasLocationPermission()) {
            updateCurrentLocation();
        }
    }
}
