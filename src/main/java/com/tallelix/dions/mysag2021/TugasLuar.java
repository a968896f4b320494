/*
 * An Android screen that records an off-site check-in or check-out. The user photographs
 * themselves and the device location is read, then both are posted to a server with the date and
 * time shown on screen. On creation it loads the user's division and position from the server into
 * two text fields and starts a clock that rewrites the date and time buttons. Check-in and
 * check-out share one chain of gates: developer mode, GPS, automatic time, a non-"0" location and
 * a photo. A saved "checkin_status" flag decides which of the two buttons is visible, and each
 * successful submission flips it.
 */
package com.tallelix.dions.mysag2021;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TugasLuar extends AppCompatActivity {

    /**
     * The text of dateButton and timeButton is what gets submitted, so those two buttons double as
     * the clock display and the source of the posted date and time.
     */
    Button takeButton,dateButton,timeButton,checkoutButton,checkinButton;
    TextView usernameView;
    TextView longitudeView;
    TextView latitudeView;
    ImageView photoView;
    /**
     * capturedBitmap is the raw camera result. scaledBitmap is the resized and JPEG-round-tripped
     * image, which is both previewed and uploaded.
     */
    Bitmap capturedBitmap;
    Bitmap scaledBitmap;
    SharedPreferences prefs;
    EditText divisiEdit,jabatanEdit;
    String username;
    String userId;
    String divisi,jabatanValue;
    /**
     * Shared by all three server callbacks; each response overwrites it before testing it against
     * 1.
     */
    int successCode;
    LocationManager locationManager;
    /**
     * Read once from preferences in onCreate and used only to pick the visible button there; later
     * button swaps do not update it.
     */
    Boolean checkedIn = false;
    /**
     * Both values are re-read from system settings on every check-in or check-out tap; 1 means
     * developer options are on, and 0 means automatic network time is off.
     */
    int devModeEnabled;
    int autoTimeEnabled;

    /**
     * Server endpoints for check-in, check-out and the division/position lookup; each receives a
     * form-encoded POST and answers with JSON carrying "success" and usually "message".
     */
    private String checkinUrl = "http://203.0.113.10:8181/mysag/android/uploadluarin.php";
    private String checkoutUrl = "http://203.0.113.10:8181/mysag/android/uploadluarout.php";
    private String divisiUrl = "http://203.0.113.10:8181/mysag/android/getdivisijabatan.php";
    /**
     * Form parameter names the server reads. Check-in and check-out use separate names for their
     * coordinates, image and time, so one server row can hold both halves.
     */
    private String employeeKey = "karyawan";
    private String dateKey = "tanggal";
    private String checkinLongitudeKey = "longiin";
    private String checkinLatitudeKey = "lattiin";
    private String checkinImageKey = "imagein";
    private String checkinTimeKey = "checkin";
    private String statusKey = "status";
    private String checkoutLongitudeKey = "longiout";
    private String checkoutLatitudeKey = "lattiout";
    private String checkoutImageKey = "imageout";
    private String checkoutTimeKey = "checkout";
    public String divisiKey = "divisi";
    public String jabatanKey = "jabatan";
    /**
     * Applied twice per photo: once in showCompressedPhoto for the preview and again in
     * encodeBase64 when uploading, so the uploaded image has been JPEG-encoded two times.
     */
    int jpegQuality = 60;
    private static final String TAG = TugasLuar.class.getSimpleName();
    /**
     * Every request from this screen is queued under this same tag.
     */
    String requestTag = "json_obj_req";

    private Handler handler = new Handler();
    /**
     * Refreshes the date as yyyy-MM-dd and the time as 24-hour HH:mm, then reposts itself on the
     * handler 100 ms later, so the shown minute is never more than about 100 ms stale. The loop
     * runs until onDestroy removes it.
     */
    private Runnable clockTask = new Runnable() {
        @Override
        public void run() {

            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            String formattedDate = df.format(c.getTime());
            dateButton.setText(formattedDate);

            String formattedTime = sdf.format(c.getTime());
            timeButton.setText(formattedTime);

            //Reschedule the clock update every 100 milliseconds
            handler.postDelayed(this, 100);
        }
    };

    /**
     * Encodes the bitmap to JPEG at jpegQuality and decodes it back. scaledBitmap therefore holds
     * the compressed-quality image, and the preview shows exactly the image that will be sent.
     */
    private void showCompressedPhoto(Bitmap imageBitmap) {
        //Compress the captured bitmap and show it in image view
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outStream);
        scaledBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(outStream.toByteArray()));

        // Setting a drawable here is what later satisfies the "photo present" check in both click
        // handlers.
        photoView.setImageBitmap(scaledBitmap);
    }

    /**
     * Posts the user id as "username" to the lookup endpoint. On success it fills divisiEdit and
     * jabatanEdit, whose text check-in later sends. The call is asynchronous, so the fields stay
     * empty until the response arrives.
     */
    private void fetchDivisiJabatan(final String userId){


        StringRequest stringRequest = new StringRequest(Request.Method.POST, divisiUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {

                        Log.e(TAG, "getLimit Response: " + response);

                        try {
                            // parsing the JSON response
                            JSONObject jObj = new JSONObject(response);

                            // Check for error node in json
                            successCode = jObj.getInt("success");

                            // Only a success of 1 fills the fields. Any other value shows the
                            // server's "message", and a response without that key throws
                            // JSONException, which is logged and dropped.
                            if (successCode == 1) {

                                divisi = jObj.getString(divisiKey);
                                jabatanValue = jObj.getString(jabatanKey);

                                divisiEdit.setText(divisi);
                                jabatanEdit.setText(jabatanValue);

                                Log.e("Successfully Limit!", jObj.toString());

                            } else{

                                Toast.makeText(getApplicationContext(),
                                        jObj.getString("message"), Toast.LENGTH_LONG).show();

                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures are only logged; the division and position fields simply stay
                // as they were.
                Log.e(TAG, "Limit Error: " + error.getMessage());
            }
        }) {

            // Volley calls this while building the request body; the single parameter is the id
            // captured from the intent.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to divisi url
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", userId);

                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(stringRequest, requestTag);

    }

    /**
     * A blocking prompt that cannot be dismissed by tapping outside. Yes opens the system date
     * settings and leaves this screen running, so the user must tap the button again afterwards.
     * No closes the screen.
     */
    private void showDateSettingsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(TugasLuar.this);

        builder.setTitle("Peringatan");
        builder.setMessage(
                "Tanggal dan waktu otomatis Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        startActivity(new Intent(
                                Settings.ACTION_DATE_SETTINGS));

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        // Ends this activity; nothing is submitted.
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Same shape as the date prompt but opens the location source settings. Shown when the GPS
     * provider is off, which is checked before automatic time.
     */
    private void showGpsDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(TugasLuar.this);

        builder.setTitle("Peringatan");
        builder.setMessage(
                "GPS di Device Anda Tidak Aktif, Tekan Yes Untuk Mengaktifkan dan Melanjutkan Aplikasi")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {

                        startActivity(new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS));

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Writes the device's last known network-provider location into the longitude and latitude
     * views, or "0" in both when none is cached. Those views, not a field, carry the coordinates
     * to the submit methods.
     */
    private void fetchLocation(){
        // A permission request is made only when both fine and coarse location are denied; holding
        // either one goes straight to reading the location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

            // The request is asynchronous. The views keep their old text for this call, and
            // fetchLocation runs again from onRequestPermissionsResult if access is granted.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    1);
        }else{
            // Reads a cached fix from the network provider, not GPS. It returns immediately and
            // can be null when no fix has been cached.
            Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if ( location != null ) {
                double lat = location.getLatitude();
                double lng = location.getLongitude();
                longitudeView.setText(String.valueOf(lng));
                latitudeView.setText(String.valueOf(lat));
            } else {
                // "0" is the marker the click handlers test to refuse a submission.
                longitudeView.setText("0");
                latitudeView.setText("0");
            }

        }
    }

    /**
     * Removes the preview drawable so getDrawable returns null and a new photo is required before
     * the next submission; scaledBitmap itself is left set.
     */
    private void clearPhoto(){
        photoView.setImageResource(0);
    }

    /**
     * Sends the check-in form with a blocking progress dialog. On success it saves
     * "checkin_status" true and "toko" as "Tugas Luar", clears the photo and swaps to the
     * check-out button.
     */
    private void submitCheckin(){

        // Not cancelable by the user; each path through both listeners dismisses it.
        final ProgressDialog progress = ProgressDialog.show(this, "Proses CheckIn...", "Please wait...", false,false);

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                checkinUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Response: " + response);
                try {
                    // parsing the JSON response
                    JSONObject jObj = new JSONObject(response);
                    successCode = jObj.getInt("success");
                    // Check for error node in json
                    if (successCode == 1) {

                        Log.e("v Add", jObj.toString());
                        Toast.makeText(TugasLuar.this, jObj.getString("message"), Toast.LENGTH_LONG).show();

                        // commit writes synchronously, so the flag is stored before the buttons
                        // swap and before any restart of this screen reads it.
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("checkin_status", true);
                        editor.putString("toko", "Tugas Luar");
                        editor.commit();

                        clearPhoto();

                        // Only the check-out button stays visible, which prevents a second
                        // check-in from this screen until check-out succeeds.
                        checkinButton.setVisibility(View.GONE);
                        checkoutButton.setVisibility(View.VISIBLE);

                    } else {

                        // Get the error message
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(TugasLuar.this,
                                errorMsg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    // A body that is not valid JSON lands here. The message is shown, and the
                    // dialog is still dismissed by the line after the catch.
                    Toast.makeText(TugasLuar.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Placed after the try/catch so the dialog closes whether parsing succeeded or
                // threw.
                progress.dismiss();
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                // String.valueOf turns a null error message into the text "null" rather than
                // throwing.
                Toast.makeText(TugasLuar.this, String.valueOf(error.getMessage()), Toast.LENGTH_SHORT).show();
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        }) {

            // Runs when Volley builds the body, so the view texts are read at send time. The date
            // and time come from the clock buttons, not from a fresh clock read.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                params.put(employeeKey, usernameView.getText().toString().trim());
                params.put(dateKey, dateButton.getText().toString().trim());
                params.put(checkinLongitudeKey, longitudeView.getText().toString().trim());
                params.put(checkinLatitudeKey, latitudeView.getText().toString().trim());
                // Re-encodes the already-compressed preview bitmap as JPEG and Base64 for the
                // form.
                params.put(checkinImageKey, encodeBase64(scaledBitmap));
                params.put(checkinTimeKey, timeButton.getText().toString().trim());
                // Both check-in and check-out send this same fixed status value.
                params.put(statusKey, "TL");
                params.put(divisiKey,divisiEdit.getText().toString().trim());
                params.put(jabatanKey,jabatanEdit.getText().toString().trim());
                Log.e(TAG, "" + params);

                return params;
            }

        };

        App.getInstance().addToRequestQueue(stringRequest, requestTag);
    }

    /**
     * Mirror of submitCheckin for the check-out endpoint. On success it clears the saved state and
     * shows the check-in button again.
     */
    private void submitCheckout(){

        final ProgressDialog progress = ProgressDialog.show(this, "Proses CheckOut...", "Please wait...", false,false);
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                checkoutUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Response: " + response);
                try {
                    // parsing the JSON response
                    JSONObject jObj = new JSONObject(response);
                    successCode = jObj.getInt("success");
                    // Check for error node in json
                    if (successCode == 1) {
                        Log.e("v Add", jObj.toString());

                        Toast.makeText(TugasLuar.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();

                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putBoolean("checkin_status", false);
                        // Putting null for a key in a SharedPreferences editor removes that key.
                        editor.putString("toko", null);
                        editor.commit();

                        clearPhoto();

                        checkinButton.setVisibility(View.VISIBLE);
                        checkoutButton.setVisibility(View.GONE);

                    } else {

                        // Get the error message
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(TugasLuar.this,
                                errorMsg, Toast.LENGTH_LONG).show();

                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(TugasLuar.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                progress.dismiss();
            }
        },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Toast.makeText(TugasLuar.this, String.valueOf(error.getMessage()), Toast.LENGTH_LONG).show();
                Log.e(TAG, String.valueOf(error.getMessage()));
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();

                // Check-out sends no date, division or position, only the employee, coordinates,
                // image, time and status.
                params.put(employeeKey, usernameView.getText().toString().trim());
                params.put(checkoutLongitudeKey, longitudeView.getText().toString().trim());
                params.put(checkoutLatitudeKey, latitudeView.getText().toString().trim());
                params.put(checkoutImageKey, encodeBase64(scaledBitmap));
                params.put(checkoutTimeKey, timeButton.getText().toString().trim());
                params.put(statusKey, "TL");

                Log.e(TAG, "" + params);

                return params;
            }

        };

        App.getInstance().addToRequestQueue(stringRequest, requestTag);
    }

    /**
     * Scales so the longer side becomes maxSize and keeps the aspect ratio. Example with maxSize
     * 512: 1600x1200 gives scale 1.333 and a height of (int)(512/1.333) = 384, so 512x384.
     * 1200x1600 gives scale 0.75 and a width of 384, so 384x512. A square image has scale 1, takes
     * the else branch and becomes 512x512.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {

        float width = bitmap.getWidth();
        float height = bitmap.getHeight();

        float scale = width/height;

        //do the following if you need to determine whether landscape, portrait or Square
        if (scale > 1) {
            //Landscape
            height = (int)(maxSize/scale);
            width = maxSize;

        }else {
            //Portrait
            width = (int)(maxSize*scale);
            // Nothing caps the factor at 1, so an image smaller than maxSize is enlarged to it.
            // The camera "data" thumbnail is small, so this usually upsamples.
            height = maxSize;
        }

        return Bitmap.createScaledBitmap(bitmap,(int)width,(int)height,true);
    }

    /**
     * Compresses the bitmap to JPEG at jpegQuality and returns the bytes as Base64 text for a form
     * field.
     */
    public String encodeBase64(Bitmap imageBitmap){

        // bitmap object
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        imageBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, outStream);
        byte[] imageBArray = outStream.toByteArray();

        // Base64.DEFAULT inserts line breaks in the output, so the posted string contains
        // newlines.
        return Base64.encodeToString(imageBArray, Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7 matches the request code the take-photo button starts the camera with. Cancelled
        // captures are ignored, which leaves any earlier photo in place.
        if( requestCode == 7 && resultCode == RESULT_OK) {

            // Without an output URI, the camera intent returns a small thumbnail bitmap in the
            // "data" extra.
            capturedBitmap = (Bitmap) data.getExtras().get("data");
            // Order matters: scale to 512 on the longer side first, then compress, preview and
            // keep the result in scaledBitmap.
            showCompressedPhoto(scaleBitmap(capturedBitmap,512));
        }
    }

    /**
     * Returns to Menu, passing the stored username and the "Tugas Luar" label, and closes this
     * screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent menu = new Intent(this, Menu.class);
        menu.putExtra("username",username);
        menu.putExtra("toko","Tugas Luar");
        finish();
        startActivity(menu );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tugas_luar);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Check In Diluar");
        }

        // The id used for the division/position lookup comes from the launching intent. The
        // displayed and submitted username comes from preferences instead.
        userId = getIntent().getStringExtra("TAG_ID");

        prefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        // When no username is stored, the literal text "null" is shown and later posted as the
        // employee.
        username = prefs.getString("username", "null");
        checkedIn  = prefs.getBoolean("checkin_status", false);

        takeButton = findViewById(R.id.buttonTake);
        dateButton = findViewById(R.id.buttonTanggal);
        timeButton = findViewById(R.id.buttonJam);
        checkoutButton = findViewById(R.id.buttonCheckout);
        checkinButton = findViewById(R.id.buttonCheckin);

        usernameView = findViewById(R.id.txt_username);
        longitudeView = findViewById(R.id.txt_longi);
        latitudeView = findViewById(R.id.txt_latti);

        photoView = findViewById(R.id.imageView);

        divisiEdit = findViewById(R.id.view_divisi);
        jabatanEdit = findViewById(R.id.view_jabatan);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        usernameView.setText(username);
        fetchDivisiJabatan(userId);
        // Called directly once so the date and time appear immediately; the runnable then keeps
        // rescheduling itself.
        clockTask.run();
        // The camera permission is asked for on entry rather than when the take-photo button is
        // pressed.
        requestCameraPermission();

        // The saved flag chooses the single visible action, so the screen resumes in check-out
        // mode after a successful check-in even across restarts.
        if (checkedIn == true){
            checkinButton.setVisibility(View.GONE);
            checkoutButton.setVisibility(View.VISIBLE);
        }else if(checkedIn == false){
            checkinButton.setVisibility(View.VISIBLE);
            checkoutButton.setVisibility(View.GONE);
        }

        takeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The result is handled in onActivityResult under code 7.
                startActivityForResult(takePictureIntent, 7);

            }
        });

        // Runs the gate chain and submits a check-in only if every gate passes. The order is
        // developer mode, GPS provider, automatic time, a non-"0" location, then a photo, and the
        // first failing gate shows its message and stops.
        checkinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);

                //for developer mode checking
                devModeEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
                //for auto date and time check
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    // AUTO_TIME lives in Settings.Global from API 17 (JELLY_BEAN_MR1); older
                    // devices read it from Settings.System.
                    autoTimeEnabled = Settings.Global.getInt(getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME, 0);
                }else{
                    autoTimeEnabled = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME, 0);
                }

                // If Dev Mode Active User Can't go to Next Activity
                if(devModeEnabled==1){

                    // Only OK is offered, and it closes the screen, so developer mode must be
                    // turned off before any submission.
                    new AlertDialog.Builder(TugasLuar.this)
                            .setTitle("Peringatan")
                            .setMessage("Device Anda Terdeteksi mengaktifkan mode pengembang,Nonaktifkan terlebih dahulu, untuk melanjutkan aplikasi...!!!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();

                }else{
                    // The GPS provider must be enabled even though fetchLocation reads the network
                    // provider's cached fix.
                    if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGpsDialog();

                    }else if (autoTimeEnabled == 0){

                        showDateSettingsDialog();

                    }else{
                        fetchLocation();
                        // A coordinate whose text is exactly "0" blocks submission. That text is
                        // written by fetchLocation when no location is cached.
                        if (longitudeView.getText().toString().equals("0") || latitudeView.getText().toString().equals("0")){

                            Toast.makeText(getApplicationContext(), "Koordinat lokasi gps tidak ditemukan, pastikan gps di hp anda dinyalakan...", Toast.LENGTH_SHORT).show();

                        } else{
                            // A photo is required; clearPhoto after each success resets this.
                            if(photoView.getDrawable() != null){

                                // Reads the location again just before queuing, so the views hold
                                // the latest cached fix when getParams runs.
                                fetchLocation();
                                submitCheckin();

                            }else{

                                Toast.makeText(getApplicationContext(), "Foto tidak boleh kosong...", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
            }
        });

        // Same gate chain as check-in, ending in submitCheckout.
        checkoutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);

                //for developer mode checking
                devModeEnabled = Settings.Secure.getInt(getApplicationContext().getContentResolver(), Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED, 0);
                //for auto date and time check
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    autoTimeEnabled = Settings.Global.getInt(getApplicationContext().getContentResolver(), Settings.Global.AUTO_TIME, 0);
                }else{
                    autoTimeEnabled = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.AUTO_TIME, 0);
                }

                // If Dev Mode Active User Can't go to Next Activity
                if(devModeEnabled==1){

                    new AlertDialog.Builder(TugasLuar.this)
                            .setTitle("Peringatan")
                            .setMessage("Device Anda Terdeteksi mengaktifkan mode pengembang,Nonaktifkan terlebih dahulu, untuk melanjutkan aplikasi...!!!")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();

                }else{

                    if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        showGpsDialog();

                    }else if (autoTimeEnabled == 0){

                        showDateSettingsDialog();

                    }else{
                        fetchLocation();
                        if (longitudeView.getText().toString().equals("0") || latitudeView.getText().toString().equals("0")){

                            Toast.makeText(getApplicationContext(), "Koordinat lokasi gps tidak ditemukan, pastikan gps di hp anda dinyalakan...", Toast.LENGTH_SHORT).show();

                        }else{

                            if(photoView.getDrawable() != null){

                                fetchLocation();
                                submitCheckout();

                            }else {

                                Toast.makeText(getApplicationContext(), "Foto tidak boleh kosong...", Toast.LENGTH_SHORT).show();

                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * The toolbar up arrow enabled in onCreate returns to Menu like the back key, with a custom
     * transition.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                Intent menu = new Intent(this, Menu.class);
                menu.putExtra("username",username);
                menu.putExtra("toko","Tugas Luar");

                finish();
                // Called after finish and before startActivity, so the two animations apply to the
                // transition that finish starts.
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                startActivity(menu);

                return true;

            default:

                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling clock. Without it the runnable would keep firing against
        // this screen's views after it is destroyed.
        handler.removeCallbacks(clockTask);
    }

    //Location Permission Request
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            // The camera permission request also uses code 1, so its result arrives here too. A
            // grant of whichever permission was asked then runs fetchLocation.
            case 1:

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    fetchLocation();

                break;
        }
    }

    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made in that call. Otherwise the camera permission is requested under code 1.
     */
    public void requestCameraPermission(){

        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {

            //explain why the CAMERA permission is needed
            Toast.makeText(TugasLuar.this, "CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();

        } else {

            //request the CAMERA permission
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        }
    }
}
