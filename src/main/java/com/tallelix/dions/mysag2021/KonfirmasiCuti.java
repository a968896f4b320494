/*
 * Lets a reviewer approve or reject one leave submission. onCreate copies name, division, id and
 * submission date from the launching intent into fields and shows them. Each button calls confirm
 * with a status word, which posts those fields through the app's shared Volley queue. A reply with
 * success 1 returns to the PersetujuanCuti list. The back key, the up arrow and a successful reply
 * all leave through backToList.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class KonfirmasiCuti extends AppCompatActivity {
    private static final String TAG = KonfirmasiCuti.class.getSimpleName();

    String fullName, division, employeeId, submissionDate;
    TextView fullNameView, divisionView, idView, dateView;
    Button approveButton, rejectButton;
    private String confirmUrl = "http://203.0.113.10:8181/mysag/android/konfirmasicuti.php";
    /**
     * The same tag string is used for the requests in Login and Notification.
     */
    String requestTag = "json_obj_req";

    /**
     * status is posted verbatim. The other form values are read from the fields when Volley builds
     * the body, so onCreate must have filled them first.
     */
    private void confirm(final String status) {
        StringRequest strReq = new StringRequest(Request.Method.POST, confirmUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Konfirmasi Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // The server's message is shown whatever success holds. A reply without
                    // message or success throws JSONException, which is only printed, and the
                    // screen stays open.
                    Toast.makeText(getApplicationContext(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                    if (jObj.getInt("success") == 1) {
                        backToList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure is only logged, so the reviewer can press a button again.
                Log.e(TAG, "Konfirmasi Error: " + error.getMessage());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fullname", fullName);
                params.put("tgl_pengajuan", submissionDate);
                params.put("status", status);
                params.put("id", employeeId);
                return params;
            }
        };

        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * The submitter's id from the "id" extra goes back under TAG_ID, and the division under
     * "divisi". finish runs first so this screen is dropped from the stack.
     */
    private void backToList() {
        Intent intent = new Intent(this, PersetujuanCuti.class);
        intent.putExtra("divisi", division);
        intent.putExtra("TAG_ID", employeeId);
        finish();
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        backToList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_konfirmasi_cuti);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Konfirmasi Cuti");
        }

        // Each value is null if the launcher did not put that key.
        fullName = getIntent().getStringExtra("fullname");
        division = getIntent().getStringExtra("divisi");
        employeeId = getIntent().getStringExtra("id");
        submissionDate = getIntent().getStringExtra("tgl_pengajuan");

        fullNameView = findViewById(R.id.viewFullname);
        divisionView = findViewById(R.id.vDivisi);
        idView = findViewById(R.id.vID);
        dateView = findViewById(R.id.viewTgl);
        fullNameView.setText(fullName);
        divisionView.setText(division);
        idView.setText(employeeId);
        dateView.setText(submissionDate);

        approveButton = findViewById(R.id.btn_setuju);
        rejectButton = findViewById(R.id.btn_tolak);
        approveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Approve and reject differ only in the status word, "Disetujui" or "Ditolak".
                confirm("Disetujui");
            }
        });
        rejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm("Ditolak");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            backToList();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
