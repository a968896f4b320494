/*
 * Runs a forced check-out screen for a user who is away from the outlet. onCreate reads username,
 * outlet, time and store from shared preferences and fills four text fields, with today's date in
 * the date field. Pressing the button either refuses when the stored store is "Tugas Luar" or
 * calls checkOut. checkOut sends the current field values as a Volley POST. On a success code of 1
 * it clears the check-in state in the same preferences and returns to Menu. Back and up navigation
 * also return to Menu.
 */
package com.tallelix.dions.mysag2021;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends AppCompatActivity {

    private static final String TAG = Setting.class.getSimpleName();
    /**
     * Endpoint that receives the form POST built in checkOut.
     */
    private String checkOutUrl = "http://203.0.113.10:8181/mysag/android/checkoutpaksa.php";
    /**
     * Tag passed with the request to the app-wide request queue.
     */
    String requestTag = "json_obj_req";
    EditText usernameInput;
    EditText outletInput;
    EditText dateInput;
    EditText timeInput;
    String username;
    String outlet;
    String time;
    String store;
    /**
     * Holds the "success" field of the last response, and only the value 1 counts as an accepted
     * check-out.
     */
    int checkOutStatus;
    Button checkOutButton;
    ProgressDialog progressDialog;
    SharedPreferences prefs;

    @Override
    public void onBackPressed() {
        // Back passes both username and outlet, while the up button passes only username.
        Intent nextIntent = new Intent(Setting.this, Menu.class);
        nextIntent.putExtra("username", username);
        nextIntent.putExtra("outlet", outlet);
        finish();
        startActivity(nextIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Check Out Diluar");
        }
        prefs = this.getSharedPreferences("my_shared_preferences",Context.MODE_PRIVATE);
        // Each missing key falls back to the literal text "null", so store is never a Java null
        // and the equals call in the click handler cannot throw.
        username = prefs.getString("username","null");
        outlet = prefs.getString("outlet","null");
        time = prefs.getString("jam","null");
        store = prefs.getString("toko", "null");

        usernameInput = findViewById(R.id.txt_username);
        outletInput = findViewById(R.id.txt_outlet);
        dateInput = findViewById(R.id.txt_tanggal);
        timeInput = findViewById(R.id.txt_jam);

        outletInput.setText(outlet);
        usernameInput.setText(username);
        // The date comes from the device clock, while the time comes from the stored "jam" value.
        dateInput.setText(currentDate());
        timeInput.setText(time);

        checkOutButton = findViewById(R.id.btn_checkout);

        checkOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored store of "Tugas Luar" blocks the request and only shows a toast.
                if(store.equals("Tugas Luar")){
                    Toast.makeText(getApplicationContext(), "CheckOut Diluar tidak dapat Digunakan Untuk CheckOut Tugas Luar, Gunakan Menu Tugas Luar Untuk CheckOut...", Toast.LENGTH_LONG).show();
                }else{
                    checkOut();
                }
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                Intent nextIntent= new Intent(Setting.this, Menu.class);
                nextIntent.putExtra("username", username);
                finish();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                startActivity(nextIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void checkOut(){

        // A new dialog is made on each call, and it is non-cancelable so it stays up until a
        // response or error dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Check Out ...");
        showProgress();

        StringRequest checkOutReq = new StringRequest(StringRequest.Method.POST, checkOutUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Check Out Response: " + response);
                // The dialog is dismissed before parsing, so a JSON failure below does not leave
                // it showing.
                dismissProgress();
                try {

                    JSONObject jObj = new JSONObject(response);
                    // getInt throws JSONException when "success" is missing or not numeric, and
                    // the catch turns that into a toast.
                    checkOutStatus = jObj.getInt("success");

                    if (checkOutStatus == 1) {
                        Log.e("Check Out Paksa Sukses!", jObj.toString());
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                        //Input Shared Preferences
                        SharedPreferences.Editor editor = prefs.edit();
                        // Clearing the flag and the store marks the user as checked out for
                        // screens that read these keys, and putString with null removes the "toko"
                        // key.
                        editor.putBoolean("checkin_status", false);
                        editor.putString("toko", null);
                        // commit writes synchronously, so the values are stored before Menu
                        // starts.
                        editor.commit();

                        // This Intent carries no username or outlet extras, unlike the back
                        // navigation.
                        Intent intent = new Intent(Setting.this, Menu.class);
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e(TAG, "Check Out Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                // The dialog is dismissed on network or server errors as well, so it never stays
                // stuck.
                dismissProgress();

            }

        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<>();
                params.put("outlet",outletInput.getText().toString());
                params.put("tanggal", dateInput.getText().toString());
                params.put("jam",timeInput.getText().toString());
                params.put("sales", usernameInput.getText().toString());

                return params;
            }
        };
        App.getInstance().addToRequestQueue(checkOutReq, requestTag);
    }

    /**
     * Month is shifted from zero-based, and neither month nor day is zero-padded, so single-digit
     * parts give a shorter string than yyyy-MM-dd.
     */
    public String currentDate() {
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH) + 1;       // Note: zero based!
        int year = calendar.get(Calendar.YEAR);

        return year+"-"+month+"-"+day;
    }

    private void showProgress(){
        // The isShowing checks make repeated show or dismiss calls harmless.
        if(!progressDialog.isShowing()){
            progressDialog.show();
        }
    }

    private void dismissProgress(){
        if(progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }


}
