/*
 * An attendance screen. On creation it binds views, shows username, division and position from
 * shared preferences, puts the last known device location into the longitude and latitude views,
 * and starts a clock that refreshes the date and two time buttons. It then posts the intent's user
 * ID to a server to load division, position and location, overwriting the preference values. The
 * two send buttons post the currently displayed fields as check-in or check-out through the App
 * request queue. A success code of 1 shows a dialog whose OK button restarts the activity, while
 * other codes toast the server's message.
 */
package com.tallelix.dions.mysag2021;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Abseneror extends AppCompatActivity {

  Button checkInButton, checkOutButton, dateButton, checkInTimeButton, checkOutTimeButton;
  EditText divisionField, storeField;

  TextView usernameView, longitudeView, latitudeView, positionView;

  /**
   * Filled first from preferences and then from the server reply; userId comes from the intent
   * extra TAG_ID.
   */
  String userId, username, location, position, division;

  SharedPreferences prefs;
  /**
   * Holds the status code parsed from whichever of the three responses arrived last; it is only
   * read right after being set.
   */
  int success;

  @SuppressLint("SimpleDateFormat")
  Handler handler = new Handler();
  /**
   * Rewrites the date and both time buttons from the current time every 100 ms until onDestroy
   * removes it. Because the texts are refreshed constantly, a send reads the time of the press
   * truncated to minutes, for example 08:05 at 08:05:59.
   */
  private final Runnable clock = new Runnable() {

    @SuppressLint("SimpleDateFormat")
    @Override
    public void run() {
      Calendar c = Calendar.getInstance();

      // All three formats use the default locale and time zone.
      SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
      SimpleDateFormat tf = new SimpleDateFormat("HH:mm");
      SimpleDateFormat tf2 = new SimpleDateFormat("HH:mm");

      // formatted date.
      String formattedDate = df.format(c.getTime());
      dateButton.setText(formattedDate);
      // formatted time.
      formattedDate = tf.format(c.getTime());
      checkInTimeButton.setText(formattedDate);
      formattedDate = tf2.format(c.getTime());
      checkOutTimeButton.setText(formattedDate);

      // Re-posts itself; onCreate starts the cycle with a direct call.
      handler.postDelayed(this, 100);
    }
  };

  static final String TAG = Abseneror.class.getSimpleName();
  String requestTag = "json_obj_req";

  /**
   * onCreate passes the TAG_ID intent value here, and it is sent under the parameter name
   * username.
   */
  private void getUserAttribute(final String user) {
    StringRequest strReq = new StringRequest(Request.Method.POST,
      "http://203.0.113.21:8181/portal/android/getdivisijabatan.php", response -> {
      Log.e(TAG, "getLimit Response: " + response);

      try {
        JSONObject jObj = new JSONObject(response);
        success = jObj.getInt("success");
        // Check the status flag in json
        if (success == 1) {
          division = jObj.getString("divisi");
          position = jObj.getString("jabatan");
          location = jObj.getString("lokasi");

          divisionField.setText(division);
          positionView.setText(position);
          storeField.setText(location);

          Log.e("Successfully Limit!", jObj.toString());

        } else {
          // Get the error message
          String errorMsg = jObj.getString("message");
          Toast.makeText(getApplicationContext(),
            errorMsg, Toast.LENGTH_LONG).show();
        }
      } catch (JSONException e) {
        // JSON error
        e.printStackTrace();
      }

    }, error -> Log.e(TAG, "Limit Error: " + error.getMessage())) {

      @Override
      protected Map<String, String> getParams() {
        // Posting parameters
        Map<String, String> params = new HashMap<>();
        params.put("username", user);

        return params;
      }

    };

    // Adding request to request queue
    App.getInstance().addToRequestQueue(strReq, requestTag);
  }

  /**
   * Fields are captured when the button is pressed, so getParams sends that snapshot even if the
   * clock changes the buttons before the request runs.
   */
  private void sendCheckIn() {
    // Values are read when the button is pressed
    final String sales = usernameView.getText().toString().trim();
    final String date = dateButton.getText().toString().trim();
    final String checkIn = checkInTimeButton.getText().toString().trim();
    // parseDouble requires numeric text in the location views; otherwise it throws before any
    // request is queued. The values go back to strings in getParams, so 1e2 is sent as 100.0.
    final double longi = Double.parseDouble(longitudeView.getText().toString());
    final double latti = Double.parseDouble(latitudeView.getText().toString());
    final String store = storeField.getText().toString().trim();
    final String jobTitle = positionView.getText().toString();
    final String department = divisionField.getText().toString().trim();

    StringRequest strReq = new StringRequest(Request.Method.POST,
      "http://203.0.113.21:8181/portal/android/input_eror.php", response -> {
      Log.e(TAG, "getLimit Response: " + response);

      try {
        JSONObject jObj = new JSONObject(response);
        success = jObj.getInt("success");
        // Check the status flag in json
        if (success == 2) {
          Log.e("Check In Gagal", jObj.toString());
          String errorMsg = jObj.getString("message");
          Toast.makeText(getApplicationContext(),
            errorMsg, Toast.LENGTH_LONG).show();

        } else if (success == 1) {
          Log.e("Successfully Limit!", jObj.toString());
          // The confirmation dialog appears only for code 1.
          showCheckIn();
        } else {

          String errorMsg = jObj.getString("message");
          Toast.makeText(Abseneror.this,
                  errorMsg, Toast.LENGTH_LONG).show();

        }

      } catch (JSONException e) {
        // JSON error
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
      }

    }, error -> Log.e(TAG, "Limit Error: " + error.getMessage())) {

      @Override
      protected Map<String, String> getParams() {
        // Posting parameters
        Map<String, String> params = new HashMap<>();
        // Eight fields are sent, with the server's parameter names used as they stand.
        params.put("sales", sales);
        params.put("tanggal", date);
        params.put("checkin", checkIn);
        params.put("longi", String.valueOf(longi));
        params.put("latti", String.valueOf(latti));
        params.put("lokasi", store);
        params.put("jabatan", jobTitle);
        params.put("divisi", department);

        return params;
      }

    };

    // Adding request to request queue
    App.getInstance().addToRequestQueue(strReq, requestTag);
  }

  /**
   * Mirrors sendCheckIn but reads the second time button, posts to a separate endpoint, and sends
   * checkout in place of checkin.
   */
  private void sendCheckOut() {
    // Values are read when the button is pressed
    final String sales = usernameView.getText().toString().trim();
    final String date = dateButton.getText().toString().trim();
    final double longi = Double.parseDouble(longitudeView.getText().toString());
    final double latti = Double.parseDouble(latitudeView.getText().toString());
    final String store = storeField.getText().toString().trim();
    final String jobTitle = positionView.getText().toString();
    final String department = divisionField.getText().toString().trim();
    final String checkOut = checkOutTimeButton.getText().toString().trim();

    StringRequest strReq = new StringRequest(Request.Method.POST,
      "http://203.0.113.21:8181/portal/android/input_eror2.php", response -> {
      Log.e(TAG, "getLimit Response: " + response);

      try {
        JSONObject jObj = new JSONObject(response);
        success = jObj.getInt("success");
        // Check the status flag in json
        if (success == 2) {
          Log.e("Check In Gagal", jObj.toString());
          String errorMsg = jObj.getString("message");
          Toast.makeText(getApplicationContext(),
            errorMsg, Toast.LENGTH_LONG).show();

        } else if (success == 1) {
          Log.e("Successfully Limit!", jObj.toString());
          showCheckOut();
        } else {

          String errorMsg = jObj.getString("message");
          Toast.makeText(getApplicationContext(),
            errorMsg, Toast.LENGTH_LONG).show();

        }

      } catch (JSONException e) {
        // JSON error
        e.printStackTrace();
        Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
      }

    }, error -> Log.e(TAG, "Limit Error: " + error.getMessage())) {

      @Override
      protected Map<String, String> getParams() {
        // Posting parameters
        Map<String, String> params = new HashMap<>();
        params.put("sales", sales);
        params.put("tanggal", date);

        params.put("longi", String.valueOf(longi));
        params.put("latti", String.valueOf(latti));
        params.put("lokasi", store);
        params.put("jabatan", jobTitle);
        params.put("divisi", department);
        params.put("checkout", checkOut);

        return params;
      }

    };

    // Adding request to request queue
    App.getInstance().addToRequestQueue(strReq, requestTag);
  }

  @Override
  public void onBackPressed() {
    // Returns to Menu, carrying the preference username; the custom transition is applied between
    // finishing and starting.
    Intent i = new Intent(this, Menu.class);
    i.putExtra("username", username);
    finish();
    overridePendingTransition(R.anim.open_main, R.anim.close_next);
    startActivity(i);
  }

  @Override
  protected void onCreate(@SuppressLint("UnknownNullness") Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_abseneror);

    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setTitle("Absensi Erorr!");
    }

    FusedLocationProviderClient fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

    // The location is read only when at least one of the two permissions is already held.
    // Otherwise a request with code 1 is made, and the location views keep their layout text for
    // this run.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
      ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
    else
    fusedLocationClient.getLastLocation().addOnSuccessListener(Abseneror.this, location -> {

      // The last known location can be null, for example when none is cached, and in that case the
      // views are left unchanged.
      if (location != null) {
        Log.d("My Current location", "Lat : " + location.getLatitude() + " Long : " + location.getLongitude());
        double latti = location.getLatitude();
        double longi = location.getLongitude();

        longitudeView.setText(String.valueOf(longi));
        latitudeView.setText(String.valueOf(latti));

      }

    });

    // Initialize button
    dateButton = findViewById(R.id.buttonTanggal);
    // The time buttons must be bound before clock.run(), which writes to them immediately.
    checkInTimeButton = findViewById(R.id.buttonJam);
    checkOutTimeButton = findViewById(R.id.buttonJam2);

    clock.run();

    Intent intent = getIntent();
    userId = intent.getStringExtra("TAG_ID");

    prefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
    // The literal text null is shown when a key was never saved.
    username = prefs.getString("username", "null");
    division = prefs.getString("divisi", "null");
    position = prefs.getString("jabatan", "null");

    // Initialize TextView
    usernameView = findViewById(R.id.txt_username);
    longitudeView = findViewById(R.id.txt_longi);
    latitudeView = findViewById(R.id.txt_latti);
    divisionField = findViewById(R.id.view_divisi);
    positionView = findViewById(R.id.view_jabatan);
    checkInButton = findViewById(R.id.btnSend);
    checkOutButton = findViewById(R.id.btnSend2);
    storeField = findViewById(R.id.view_toko);

    // These preference values are shown until getUserAttribute's reply replaces division and
    // position and fills the store field.
    usernameView.setText(username);
    positionView.setText(position);
    divisionField.setText(division);
    getUserAttribute(userId);

    checkInButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendCheckIn();
      }
    });

    checkOutButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sendCheckOut();
      }
    });
  }

  /**
   * The dialog is not cancelable. OK finishes the activity and restarts it with the same intent,
   * so onCreate reloads the location, preferences and server data.
   */
  private void showCheckIn() {

    final AlertDialog.Builder builder = new AlertDialog.Builder(Abseneror.this);
    builder.setTitle("Kuota Cuti");
    builder.setMessage("Absen masuk berhasil. Jangan lupa klik menu checkout di halaman ini sebelum pulang!");
    builder.setIcon(R.mipmap.ic_launcher);
    builder.setCancelable(false);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        finish();
        startActivity(getIntent());
      }
    });

    //Creating dialog box
    AlertDialog alert = builder.create();
    alert.show();
  }

  private void showCheckOut() {

    final AlertDialog.Builder builder = new AlertDialog.Builder(Abseneror.this);
    builder.setTitle("Kuota Cuti");
    builder.setMessage("Absen pulang berhasil. Selamat beristirahat hati-hati dijalan!");
    builder.setIcon(R.mipmap.ic_launcher);
    builder.setCancelable(false);
    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        finish();
        startActivity(getIntent());
      }
    });

    //Creating dialog box
    AlertDialog alert = builder.create();
    alert.show();
  }



  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the clock; otherwise the runnable would keep re-posting and writing to the buttons
    // after destruction.
    handler.removeCallbacks(clock);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    switch (item.getItemId()){
      // The toolbar up button behaves the same as back.
      case android.R.id.home:
        Intent i = new Intent(this, Menu.class);
        i.putExtra("username", username);
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(i);
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

}
