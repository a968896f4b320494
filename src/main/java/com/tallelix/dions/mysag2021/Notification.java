/*
 * Shows how many leave submissions await approval for the signed-in user's division in the current
 * year. onCreate reads divisi from my_shared_preferences, taking the string "null" when absent,
 * and takes the year from the device calendar. loadNotif posts both values, and the reply's notif
 * count or its message fills one TextView. The back key and the up arrow return to Menu with a
 * custom transition.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notification extends AppCompatActivity {
    private static final String TAG = Notification.class.getSimpleName();

    TextView notifView;
    private String notifUrl = "http://203.0.113.10:8181/mysag/android/gettampilnotif.php";
    String requestTag = "json_obj_req";

    /**
     * A reply such as success 1 with notif 3 becomes "3 pengajuan cuti menunggu persetujuan". If
     * parsing fails or the request errors, the layout's text stays, and the error is only logged.
     */
    private void loadNotif(final String divisi, final String tahun) {
        StringRequest strReq = new StringRequest(Request.Method.POST, notifUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Notif Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (jObj.getInt("success") == 1) {
                        notifView.setText(jObj.getString("notif") + " pengajuan cuti menunggu persetujuan");
                    } else {
                        notifView.setText(jObj.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Notif Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("divisi", divisi);
                params.put("tahun", tahun);
                return params;
            }
        };

        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    private void backToMenu() {
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(new Intent(this, Menu.class));
    }

    @Override
    public void onBackPressed() {
        backToMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Notifikasi");
        }

        // Assigned before the request is queued, because the reply handler writes into it.
        notifView = findViewById(R.id.txt_notif);
        SharedPreferences prefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        // String.valueOf turns the calendar's int year into its decimal text for the form.
        loadNotif(prefs.getString("divisi", "null"), String.valueOf(Calendar.getInstance().get(Calendar.YEAR)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
