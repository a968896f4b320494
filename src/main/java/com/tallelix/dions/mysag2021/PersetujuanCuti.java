/*
 * Lists pending submissions for one division and opens a confirmation screen for the tapped row.
 * onCreate reads the username, TAG_ID, divisi and fullname extras, fills the division and ID
 * inputs, and starts a worker thread. That thread runs loadSubmissions, which posts divisi with
 * Apache HttpClient, reads the reply, and parses a JSON array into nine parallel arrays. showList
 * then runs on the UI thread and feeds those arrays to CutiListAdapter. A row tap sends the row's
 * name and date, plus the header's division and ID, to KonfirmasiCuti.
 */
package com.tallelix.dions.mysag2021;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallelix.dions.mysag2021.adapter.CutiListAdapter;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersetujuanCuti extends AppCompatActivity {
    /**
     * Parallel arrays: index i in every array comes from the i-th object of the JSON reply. They
     * stay null if the reply never parses.
     */
    public String[] fullNames, submissionDates, startDates, endDates, leaveTypes, leaveDays, remarks, usernames, years;
    String username, fullName, employeeId, division, submissionDate;
    /**
     * Scratch state for loadSubmissions: line is the current read line and response the joined
     * reply text.
     */
    String line = null, response = null;
    InputStream responseStream = null;
    EditText divisionInput, idInput;
    ListView listView;

    private String listUrl = "http://203.0.113.10:8181/mysag/android/getpengajuancuti.php";

    /**
     * Runs on the worker thread started in onCreate because it blocks on the network. Each of its
     * three stages has its own try, so a failure is logged and the next stage works with whatever
     * the fields already hold.
     */
    private void loadSubmissions() {
        ArrayList<BasicNameValuePair> param = new ArrayList<>();
        // The division from the intent extra is sent as the form field "divisi".
        param.add(new BasicNameValuePair("divisi", division.toString()));

        // http post
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(listUrl);
            httppost.setEntity(new UrlEncodedFormEntity(param));
            responseStream = httpclient.execute(httppost).getEntity().getContent();

        } catch (Exception e) {
            Log.e("Webservice 1", e.toString());
        }

        // convert response to string
        try {
            // The reply is decoded as ISO-8859-1 and rejoined with a newline after each line; the
            // trailing newline is whitespace that JSONArray parsing accepts.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            responseStream.close();
            response = sb.toString();
        } catch (Exception e) {
            Log.e("Webservice 2", e.toString());
        }

        try {
            // For a reply of two objects, every array gets length 2. An object missing any of the
            // nine keys throws, which stops the loop, so that index and all later ones stay null.
            JSONArray jArray = new JSONArray(response);
            fullNames = new String[jArray.length()];
            submissionDates = new String[jArray.length()];
            startDates = new String[jArray.length()];
            endDates = new String[jArray.length()];
            leaveTypes = new String[jArray.length()];
            leaveDays = new String[jArray.length()];
            remarks = new String[jArray.length()];
            usernames = new String[jArray.length()];
            years = new String[jArray.length()];

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject obj = jArray.getJSONObject(i);
                fullNames[i] = obj.getString("fullname");
                submissionDates[i] = obj.getString("tgl_pengajuan");
                startDates[i] = obj.getString("tgl_awal");
                endDates[i] = obj.getString("tgl_akhir");
                leaveTypes[i] = obj.getString("jenis_cuti");
                leaveDays[i] = obj.getString("lama_cuti");
                remarks[i] = obj.getString("keterangan");
                usernames[i] = obj.getString("username");
                years[i] = obj.getString("tahun");
            }
        } catch (Exception e) {
            Log.e("Data Cuti", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, it finishes the screen and starts Menu with the
        // username.
        super.onBackPressed();
        Intent intent = new Intent(this, Menu.class);
        intent.putExtra("username", username);
        finish();
        startActivity(intent);
    }

    @SuppressLint("ObsoleteSdkInt")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_persetujuan_cuti);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // All view setup, the click listener and the data load sit inside this check, so they run
        // only when the toolbar was installed as the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Akses Khusus Kadiv");
            divisionInput = findViewById(R.id.vDivisi);
            idInput = findViewById(R.id.vID);
            username = getIntent().getStringExtra("username");
            employeeId = getIntent().getStringExtra("TAG_ID");
            division = getIntent().getStringExtra("divisi");
            fullName = getIntent().getStringExtra("fullname");

            divisionInput.setText(division);
            idInput.setText(employeeId);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            listView = findViewById(R.id.list_view);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Name and submission date come from the tapped row's views, but division and
                    // ID come from the screen's header inputs, so every row sends the same
                    // division and ID.
                    TextView fullNameView = view.findViewById(R.id.list1);
                    TextView dateView = view.findViewById(R.id.list2);
                    TextView divisionView = findViewById(R.id.vDivisi);
                    TextView idView = findViewById(R.id.vID);

                    fullName = fullNameView.getText().toString();
                    submissionDate = dateView.getText().toString();
                    division = divisionView.getText().toString();
                    employeeId = idView.getText().toString();

                    Intent intent = new Intent(PersetujuanCuti.this, KonfirmasiCuti.class);
                    intent.putExtra("fullname", fullName);
                    intent.putExtra("divisi", division);
                    intent.putExtra("id", employeeId);
                    intent.putExtra("tgl_pengajuan", submissionDate);
                    startActivity(intent);
                    // The screen is finished after the confirmation activity starts, so going back
                    // from there does not return to this list.
                    finish();
                }
            });
            // Loading happens off the main thread. showList is queued to the UI thread only after
            // loadSubmissions returns, so the adapter is built after the arrays are filled.
            new Thread(() -> {
                loadSubmissions();
                runOnUiThread(PersetujuanCuti.this::showList);
            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        // Up mirrors back, but with the slide transition and without the default back handling.
        Intent intent = new Intent(this, Menu.class);
        intent.putExtra("username", username);
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(intent);
        return true;
    }

    /**
     * Any exception from building or setting the adapter is logged and reported with a short toast
     * instead of a list.
     */
    public void showList() {
        try {
            CutiListAdapter adapter = new CutiListAdapter(this, fullNames, submissionDates, startDates, endDates, leaveTypes, leaveDays, remarks, usernames, years);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("Error Tampil", e.toString());
            Toast.makeText(getApplicationContext(), "Belum ada pengajuan cuti !!!", Toast.LENGTH_SHORT).show();
        }
    }
}
