/*
 * Shows a recap of attendance history for a date range and division. Two date-picker dialogs write
 * the chosen dates into the start and end buttons. loadHistory posts those button texts, together
 * with the username and division from the launching Intent, as form fields and parses the JSON
 * reply into five parallel arrays. showHistoryList then hands those arrays to HistoryAdapter2 on
 * the UI thread. Tapping a row opens Detailrekap with the row's name and date plus the current
 * range, while back and the Up arrow return to Profil.
 */
package com.tallelix.dions.mysag2021;

import android.annotation.SuppressLint;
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

import com.tallelix.dions.mysag2021.adapter.HistoryAdapter2;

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

import org.json.JSONArray;
import org.json.JSONObject;

public class Rekap extends AppCompatActivity {

    Button startDateButton;
    Button endDateButton;
    /**
     * Static, so both picker fragments share these three slots and the dialog confirmed last
     * overwrites them; the month is zero-based, as the dialog reports it.
     */
    private static int pickedDay;
    private static int pickedYear;
    private static int pickedMonth;
    /**
     * Parallel arrays filled by loadHistory: index i of each array describes the same JSON row,
     * and showHistoryList passes all five to the adapter together.
     */
    public String[] karyawanNames;
    public String[] tanggalList;
    public String[] checkinTimes;
    public String[] checkoutTimes;
    public String[] statusList;
    String username, tanggalAwal, tanggalAkhir, selectedSales, selectedTanggal, tagId, divisi;
    Button previewButton;
    /**
     * Scratch fields reused by every loadHistory run instead of locals; loadHistory resets
     * responseStream and responseBody at its start.
     */
    InputStream responseStream = null;
    String line = null;
    String responseBody = null;
    ListView listView;
    EditText divisiInput;
    private String historyUrl = "http://203.0.113.10:8181/mysag/android/historysemua.php";

    /**
     * super.onBackPressed already finishes the activity; Profil is then started explicitly with
     * username and TAG_ID so that screen gets its extras back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainIntent = new Intent(Rekap.this, Profil.class);
        mainIntent.putExtra("username", username);
        mainIntent.putExtra("TAG_ID", tagId);

        Rekap.this.finish();
        Rekap.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
        Rekap.this.startActivity(mainIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rekap);


        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Rekap History Absen");

            previewButton = findViewById(R.id.btnPreview);
            startDateButton = findViewById(R.id.btnTanggal);
            endDateButton = findViewById(R.id.btnTanggal2);

            Intent i = getIntent();
            username = i.getStringExtra("username");
            tagId = i.getStringExtra("TAG_ID");
            divisi = i.getStringExtra("divisi");
            tanggalAwal = i.getStringExtra("TanggalAwal");
            tanggalAkhir = i.getStringExtra("TanggalAkhir");

            divisiInput = findViewById(R.id.vDivisi);
            divisiInput.setText(divisi);

            startDateButton.setText(tanggalAwal);
            endDateButton.setText(tanggalAkhir);

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            listView = findViewById(R.id.list_view2);

            // The first load runs on a worker thread, and the adapter is attached through
            // runOnUiThread because views may only be changed on the UI thread.
            new Thread(() -> {
                loadHistory();
                runOnUiThread(Rekap.this::showHistoryList);
            }).start();

            startDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new StartDatePickerFragment();
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            endDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogFragment newFragment = new EndDatePickerFragment();
                    newFragment.show(getFragmentManager(), "datePicker");
                }
            });

            previewButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // "Tanggal" is taken as the not-yet-picked text; if either button still shows
                    // it, only a warning toast appears and nothing is fetched.
                    if (startDateButton.getText().toString().equals("Tanggal") || endDateButton.getText().toString().equals("Tanggal")) {
                        Toast.makeText(getApplicationContext(),
                                "Tanggal belum di pilih !!", Toast.LENGTH_SHORT).show();

                    } else {

                        new Thread(() -> {
                            loadHistory();
                            runOnUiThread(Rekap.this::showHistoryList);
                        }).start();
                    }
                }
            });
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // Reads the tapped row's list1 and list2 texts as the sales name and date, then passes
            // them with the current range texts and the user's extras to Detailrekap before
            // finishing this screen.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView userText = view.findViewById(R.id.list1);
                TextView tanggalText = view.findViewById(R.id.list2);
                Button startDateButton = findViewById(R.id.btnTanggal);
                Button endDateButton = findViewById(R.id.btnTanggal2);

                selectedSales = userText.getText().toString();
                selectedTanggal = tanggalText.getText().toString();
                tanggalAwal = startDateButton.getText().toString();
                tanggalAkhir = endDateButton.getText().toString();

                Intent i = new Intent(Rekap.this, Detailrekap.class);
                i.putExtra("username", username);
                i.putExtra("TAG_ID", tagId);
                i.putExtra("divisi", divisi);
                i.putExtra("sales", selectedSales);
                i.putExtra("tanggal", selectedTanggal);
                i.putExtra("TanggalAwal", tanggalAwal);
                i.putExtra("TanggalAkhir", tanggalAkhir);
                startActivity(i);
                finish();
            }

        });
    }

    /**
     * The Up arrow repeats the back navigation to Profil with the same extras; other menu items
     * fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            Intent mainIntent = new Intent(Rekap.this, Profil.class);
            mainIntent.putExtra("username", username);
            mainIntent.putExtra("TAG_ID", tagId);

            Rekap.this.finish();
            Rekap.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
            Rekap.this.startActivity(mainIntent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs in three stages (POST, read body, parse JSON), each with its own catch that only logs.
     * If one stage fails, the next one usually fails too, because its input is still null.
     */
    private void loadHistory() {
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("TanggalAwal", startDateButton.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("TanggalAkhir", endDateButton.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("Sales", username));
        nameValuePairs.add(new BasicNameValuePair("divisi", divisi.toString()));
        // Clearing karyawanNames means a failed run leaves it null, while the other four arrays
        // keep their previous contents until a parse succeeds.
        responseStream = null;
        responseBody = null;
        karyawanNames = null;
        try {
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(
                    historyUrl);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            // If execute throws, responseStream stays null, so the reader stage below fails on it
            // and responseBody stays null for the JSON stage.
            responseStream = httpclient.execute(httppost).getEntity().getContent();

        } catch (Exception e) {
            Log.e("Webservice 1", e.toString());
        }

        try {
            // Decodes the body as ISO-8859-1 with a buffer of 8 chars, joining every line back
            // with "\n" so the JSON text is rebuilt line by line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null)
                sb.append(line).append("\n");
            responseStream.close();

            responseBody = sb.toString();
        } catch (Exception e) {
            Log.e("Webservice 2", e.toString());
        }

        try {
            // Expects a top-level array of objects that each have karyawan, Tanggal, checkin,
            // checkout and status. For example, a reply of
            // [{"karyawan":"A","Tanggal":"2021-3-5","checkin":"08:00","checkout":"17:00","status":"H"}]
            // gives five arrays of length 1. A missing key throws inside the loop and leaves the
            // remaining slots null.
            JSONArray jArray = new JSONArray(responseBody);

            karyawanNames = new String[jArray.length()];
            tanggalList = new String[jArray.length()];
            checkinTimes = new String[jArray.length()];
            checkoutTimes = new String[jArray.length()];
            statusList = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                karyawanNames[i] = json.getString("karyawan");
                tanggalList[i] = json.getString("Tanggal");
                checkinTimes[i] = json.getString("checkin");
                checkoutTimes[i] = json.getString("checkout");
                statusList[i] = json.getString("status");
            }
        } catch (Exception e) {
            Log.e("historyabsen", e.toString());
        }
    }

    /**
     * Builds a new adapter from the current arrays on each call. Any exception while creating or
     * attaching it is logged and turned into a toast asking for a date range.
     */
    public void showHistoryList() {
        try {
            HistoryAdapter2 arrayAdapter =
                    new HistoryAdapter2(this,
                            karyawanNames, tanggalList, checkinTimes, checkoutTimes, statusList);
            listView.setAdapter(arrayAdapter);
        } catch (Exception e) {
            Log.e("Error Tampil", e.toString());
            Toast.makeText(getApplicationContext(),
                    "Silahkan masukkan rangge tanggal..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a DatePickerDialog preset to today's date from the device Calendar and reports the
     * choice back through onDateSet.
     */
    public static class StartDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @SuppressLint("NewApi")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * The dialog's month is zero-based, hence the +1. Picking 5 March 2021 arrives as (2021,
         * 2, 5), and the button then reads "2021-3-5 " with no zero padding and a trailing space,
         * which loadHistory sends exactly as shown.
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            pickedYear = year;
            pickedMonth = month;
            pickedDay = day;
            ((Rekap) getActivity()).startDateButton.setText(new StringBuilder().append(pickedYear)
                    .append("-").append(pickedMonth + 1).append("-").append(pickedDay)
                    .append(" "));
        }
    }

    /**
     * Same as the start picker but writes to endDateButton; it also shares the static picked
     * fields, so either dialog overwrites the other's values.
     */
    public static class EndDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @SuppressLint("NewApi")
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        /**
         * Formats like the start picker, e.g. (2021, 11, 31) becomes "2021-12-31 ".
         */
        public void onDateSet(DatePicker view, int year, int month, int day) {
            pickedYear = year;
            pickedMonth = month;
            pickedDay = day;
            ((Rekap) getActivity()).endDateButton.setText(new StringBuilder().append(pickedYear)
                    .append("-").append(pickedMonth + 1).append("-").append(pickedDay)
                    .append(" "));

        }
    }

}
