/*
 * Shows a division's attendance history for a date the user picks, next to a count fetched for
 * that division. onCreate reads the user name, tag id and division from the launching intent,
 * shows the division and queues an asynchronous Volley POST whose reply fills limitView.
 * DatePickerFragment writes the picked date into tanggalButton's text. The preview button then
 * runs two blocking HTTP POSTs one after another on worker threads; each refills the shared
 * parallel arrays, which the two list adapters receive on the UI thread. Back, Up and list taps
 * leave for other activities, passing the same identity extras.
 */
package com.tallelix.dions.mysag2021;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallelix.dions.mysag2021.adapter.KadivAdapter;
import com.tallelix.dions.mysag2021.adapter.KadivSecondAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kadiv extends AppCompatActivity {
    Button tanggalButton;
    Button previewButton;
    private static final String TAG =  Kadiv.class.getSimpleName();
    /**
     * These hold the last picked date. They are static so the static nested DatePickerFragment can
     * write them without an activity reference, and only onDateSet reads them.
     */
    private static int selectedYear;
    private static int selectedMonth;
    private static int selectedDay;
    ListView absenListView;
    ListView absenSecondListView;
    TextView limitView;
    String limit;
    /**
     * Scratch state reused by both history loaders; each loader nulls the stream and body before
     * its own request.
     */
    InputStream responseStream = null;
    String responseLine = null;
    String responseBody = null;
    String userName;
    String tagId;
    String division;
    EditText divisionEdit;
    private String historyUrl = "http://203.0.113.10:8181/mysag/android/historiabsen2.php";
    private String historyUrl2 = "http://203.0.113.10:8181/mysag/android/historiabsen3.php";
    private String limitUrl = "http://203.0.113.10:8181/mysag/android/getJK.php";
    /**
     * Parallel arrays: index i in every array describes the same row of the last parsed history
     * reply. Each loader replaces them with new arrays, so an adapter built earlier keeps its own
     * references.
     */
    public String[] employeeNames, dates, checkIns, checkOuts, statuses;
    String requestTag = "json_obj_req";

    /**
     * Queues a POST with the form field divisi on the app-wide Volley queue and returns at once;
     * the listener runs later on the main thread. The reply must be a JSON array. Each element's
     * jumlah value is stored in limit and shown in turn, so the last element wins and an empty
     * array leaves the view unchanged. Bad JSON only prints a stack trace, and request errors are
     * only logged.
     */
    private void loadLimit(final String divisionValue){
        StringRequest jsonReq = new StringRequest(Request.Method.POST,
                limitUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getLimit Response: " + response);
                try {
                    JSONArray array =  new JSONArray(response);
                    for(int i=0;i<array.length();i++){
                        JSONObject json = array.getJSONObject(i);
                        limit = json.getString("jumlah");
                        limitView.setText(limit);
                        Log.e("Successfully Limit!", json.toString());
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
                // Posting parameters to getJK url
                Map<String, String> params = new HashMap<String, String>();
                params.put("divisi", divisionValue);
                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(jsonReq, requestTag);

    }

    /**
     * Blocking, so it must run off the main thread; the preview handler calls it from a new
     * Thread. It posts the date text, user name and division, reads the whole body, then parses it
     * into the five arrays. Each stage catches and logs its own exception. If the request fails,
     * responseStream stays null, the read throws, responseBody stays null and parsing throws, so
     * employeeNames ends up null.
     */
    private void loadHistory(){
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
        // The button text has the form built by onDateSet: year-month-day with unpadded month and
        // day and a trailing space.
        nameValuePairs.add(new BasicNameValuePair("TanggalAwal",  tanggalButton.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("karyawan", userName));
        nameValuePairs.add(new BasicNameValuePair("divisi", division.toString()));
        responseStream = null;
        responseBody = null;
        // Clearing employeeNames first means a failed parse leaves it null, rather than leaving
        // names from an earlier reply.
        employeeNames = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(historyUrl);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            responseStream = httpClient.execute(httpPost).getEntity().getContent();
        }
        catch(Exception e){
            Log.e("Webservice 1", e.toString());
        }

        //konversi response ke dalam string
        try{
            // readLine strips line terminators, so each line is appended again with a newline. The
            // reader buffer is 8 characters.
            BufferedReader reader = new BufferedReader(new
                    InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((responseLine = reader.readLine()) != null) {
                sb.append(responseLine + "\n");
            }
            responseStream.close();
            responseBody = sb.toString();

        }
        catch(Exception e){
            Log.e("Webservice 2", e.toString());
        }
        try {
            // Each element needs the keys karyawan, Tanggal, checkin, checkout and status.
            // getString throws on a missing key, which ends the loop and leaves the remaining
            // slots null.
            JSONArray jArray = new JSONArray(responseBody);
            employeeNames = new String[jArray.length()];
            dates = new String[jArray.length()];
            checkIns = new String[jArray.length()];
            checkOuts = new String[jArray.length()];
            statuses = new String[jArray.length()];

            for (int i =0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                employeeNames[i] = json.getString("karyawan");
                dates[i] = json.getString("Tanggal");
                checkIns[i] = json.getString("checkin");
                checkOuts[i] = json.getString("checkout");
                statuses[i] = json.getString("status");

            }

        } catch (Exception e){
            Log.e("historyabsen", e.toString());
        }
    }

    /**
     * Same form fields and stages as loadHistory, but posted to the second history endpoint. It
     * overwrites the same fields, so the preview handler starts it only after showHistoryList has
     * already given the first result's arrays to its adapter.
     */
    private void loadHistoryAlt(){
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("TanggalAwal",  tanggalButton.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("karyawan", userName));
        nameValuePairs.add(new BasicNameValuePair("divisi", division.toString()));
        responseStream = null;
        responseBody = null;
        employeeNames = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(historyUrl2);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            responseStream = httpClient.execute(httpPost).getEntity().getContent();
        }
        catch(Exception e){
            Log.e("Webservice 1", e.toString());
        }

        try{
            BufferedReader reader = new BufferedReader(new
                    InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((responseLine = reader.readLine()) != null) {
                sb.append(responseLine + "\n");
            }
            responseStream.close();
            responseBody = sb.toString();

        }
        catch(Exception e){
            Log.e("Webservice 2", e.toString());
        }
        try {
            JSONArray jArray = new JSONArray(responseBody);
            employeeNames = new String[jArray.length()];
            dates = new String[jArray.length()];
            checkIns = new String[jArray.length()];
            checkOuts = new String[jArray.length()];
            statuses = new String[jArray.length()];

            for (int i =0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                employeeNames[i] = json.getString("karyawan");
                dates[i] = json.getString("Tanggal");
                checkIns[i] = json.getString("checkin");
                checkOuts[i] = json.getString("checkout");
                statuses[i] = json.getString("status");

            }

        } catch (Exception e){
            Log.e("historyabsen", e.toString());
        }
    }

    /**
     * Hands the identity extras to Karyawan and closes this screen. The tapped row is not passed,
     * so every row leads to the same employee list.
     */
    private void openKaryawan(){
        Intent i = new Intent(this, Karyawan.class);
        i.putExtra("username", userName);
        i.putExtra("TAG_ID", tagId);
        i.putExtra("divisi", division);
        startActivity(i);
        finish();

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity. The Profil screen started below gets
        // the user name and tag id but not the division.
        super.onBackPressed();
        Intent i = new Intent(this, Profil.class);
        i.putExtra("username", userName);
        i.putExtra("TAG_ID", tagId);
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(i);
    }

    /**
     * Every view lookup and listener setup sits inside the action-bar null check, so without a
     * support action bar the buttons and lists are never wired.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kadiv);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            // Menggunakan Actionbar
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("History Absen Perdivisi");

            previewButton = findViewById(R.id.btnPreview);
            tanggalButton = findViewById(R.id.btnTanggal);
            Button tanggal2Button = findViewById(R.id.btnTanggal2);
            TextView absenView = findViewById(R.id.txtAbsen);
            TextView cutiView = findViewById(R.id.txtCuti);
            TextView sakitView = findViewById(R.id.txtSakit);
            TextView tugasLuarView = findViewById(R.id.txtTugasLuar);
            TextView normalView = findViewById(R.id.txtNormal);
            divisionEdit = findViewById(R.id.vDivisi);
            EditText jabatanEdit = findViewById(R.id.vJabatan);
            limitView = findViewById(R.id.vJK);

            userName =  getIntent().getStringExtra("username");
            tagId =  getIntent().getStringExtra("TAG_ID");
            division =  getIntent().getStringExtra("divisi");
            // Menyambungkan editText dengan divisi
            divisionEdit.setText(division);

            // Memanggil Function loadLimit
            loadLimit(division);

            // Set Thread Policy, allows network calls on the main thread
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            absenListView = findViewById(R.id.list_view);
            absenSecondListView = findViewById(R.id.list_view2);

            tanggalButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new DatePickerFragment();
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });


            //listener btnPreview

            previewButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A button label equal to "Tanggal" means no date has been picked yet. Text
                    // written by onDateSet always ends in a space, so it never matches.
                    if (tanggalButton.getText().toString().equals("Tanggal")){
                        Toast.makeText(getApplicationContext(), "Tanggal belum di pilih !!", Toast.LENGTH_SHORT).show();
                    }else {
                        // The chain runs: first load on a worker thread, first list on the UI
                        // thread, second load on a new worker thread, second list on the UI
                        // thread. Starting the second load only after showHistoryList keeps the
                        // two loaders from racing on the shared fields.
                        new Thread(() -> {
                            loadHistory();
                            runOnUiThread(() -> {
                                showHistoryList();
                                new Thread(() -> {
                                    loadHistoryAlt();
                                    runOnUiThread(Kadiv.this::showSecondList);
                                }).start();
                            });
                        }).start();

                    }
                }
            });

            }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Up does the same as back, except it does not call super.onBackPressed.
        switch (id) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                Intent i = new Intent(this, Profil.class);
                i.putExtra("username", userName);
                i.putExtra("TAG_ID", tagId);
                finish();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                startActivity(i);
                return true;

            // This item only shows a test toast.
            case R.id.btnCalender:
                Toast.makeText(getApplicationContext(), "Tess Calender", Toast.LENGTH_SHORT).show();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** this class is used for getting the date via DatePicker */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {
        //setting the current date on datepicker
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Opens the picker on the device's current date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }


        /**
         * The picker's month is zero-based, hence the +1. For example, month index 2 and day 5
         * give text ending in "-3-5 ", including the trailing space. The cast assumes the hosting
         * activity is Kadiv.
         */
        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            //set the date on buttonTanggal
            selectedYear = year;
            selectedMonth = month;
            selectedDay = day;
            ((Kadiv) getActivity()).tanggalButton.setText(new StringBuilder().append(selectedYear)
                    .append("-").append(selectedMonth + 1)
                    .append("-").append(selectedDay)
                    .append(" "));
        }
    }

    /**
     * Must run on the UI thread. Any exception from building or attaching the adapter, for example
     * with arrays from a failed load, is logged and shown as a toast. Every row tap opens
     * Karyawan.
     */
    public void showHistoryList() {
        try {
            KadivAdapter adapter = new KadivAdapter(this, employeeNames, dates, checkIns, checkOuts, statuses);
            absenListView.setAdapter(adapter);

            // onClick
            absenListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openKaryawan();
                }
            });
        } catch (Exception e) {
            Log.e("Error Tampil", e.toString());
            Toast.makeText(getApplicationContext(), "Kesalahan data !!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds the second reply's arrays to the lower list. No click listener is set here, so its
     * rows do nothing when tapped.
     */
    public void showSecondList() {
        try {
            KadivSecondAdapter adapter = new KadivSecondAdapter(this, employeeNames, dates, checkIns, checkOuts, statuses);
            absenSecondListView.setAdapter(adapter);
        } catch (Exception e) {
            Log.e("Error Tampil", e.toString());
            Toast.makeText(getApplicationContext(), "Kesalahan data !!!", Toast.LENGTH_SHORT).show();
        }
    }

}
