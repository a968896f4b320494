/*
 * Lets the user pick a start date and an end date, then lists their attendance in that range. Two
 * DialogFragment pickers write the chosen dates as text onto the start and end buttons. The
 * preview button checks that both dates were set, then starts a worker thread that runs loadData.
 * loadData posts the two button texts and the username to a web endpoint and splits the JSON reply
 * into four parallel arrays. showList, posted back to the UI thread, binds those arrays to a
 * HistoryAdapter, and Back and Up both finish this screen and open Menu.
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallelix.dions.mysag2021.adapter.HistoryAdapter;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class History extends AppCompatActivity {
    InputStream inputStream = null;
    String line = null;
    String response = null;
    /**
     * Parallel result arrays: index i of each array comes from the i-th object in the reply.
     */
    public String[] tanggalList, checkinList, checkoutList, statusList;
    private String url = "http://203.0.113.10:8181/mysag/android/historiabsen.php";
    ListView listView;
    String username;
    Button previewButton;
    Button startDateButton;
    Button endDateButton;
    /**
     * Static, so both picker fragments write the same three values and each pick overwrites the
     * last one. They are only read while the button text is built.
     */
    private static int year;
    private static int month;
    private static int day;

    /**
     * The button texts are used as the request dates, so whatever a picker wrote, including its
     * trailing space, is sent unchanged. The reset below makes each load start fresh: a failed
     * request or parse leaves tanggalList null instead of the previous result, though the other
     * three arrays keep their old values.
     */
    private void loadData(){
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("TanggalAwal", startDateButton.getText().toString()));
        nameValuePairs.add(new BasicNameValuePair("TanggalAkhir", endDateButton.getText().toString()));
        // The parameter names differ from Detailrekap's: the dates go under TanggalAwal and
        // TanggalAkhir, and the user goes under Sales.
        nameValuePairs.add(new BasicNameValuePair("Sales", username));
        inputStream = null;
        response = null;
        tanggalList = null;
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            inputStream = httpClient.execute(httpPost).getEntity().getContent();
        }catch(Exception e){
            Log.e("Webservice 1",e.toString());
        }
        try{
            // Reads the reply as ISO-8859-1 text, storing each line with a trailing newline.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            while ((line = br.readLine()) != null){
                sb.append(line+"\n");
            }
            inputStream.close();
            response = sb.toString();
        }catch (Exception e){Log.e("Webservice 2",e.toString());}

        try{
            JSONArray jArray = new JSONArray(response);
            tanggalList = new String[jArray.length()];
            checkinList = new String[jArray.length()];
            checkoutList = new String[jArray.length()];
            statusList = new String[jArray.length()];
            for (int i=0;i<jArray.length();i++){
                JSONObject jObject = jArray.getJSONObject(i);
                // This endpoint's date key is capitalised "Tanggal", unlike the other keys. A
                // missing key throws, which stops the loop and leaves the later slots null.
                tanggalList[i] = jObject.getString("Tanggal");
                checkinList[i] = jObject.getString("checkin");
                checkoutList[i] = jObject.getString("checkout");
                statusList[i] = jObject.getString("status");
            }
        }catch (Exception e){Log.e("historyabsen",e.toString());}
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed normally finishes the activity. Menu is then started with no extras.
        super.onBackPressed();
        Intent i = new Intent(History.this, Menu.class);
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Everything below, including all the button listeners, is set up only when the toolbar
        // became the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("History Absen");

            previewButton = findViewById(R.id.btnPreview);
            startDateButton = findViewById(R.id.btnTanggal);
            endDateButton = findViewById(R.id.btnTanggal2);
            TextView txtAbsen = findViewById(R.id.txtAbsen);
            TextView txtCuti = findViewById(R.id.txtCuti);
            TextView txtSakit = findViewById(R.id.txtSakit);
            TextView txtTugasLuar = findViewById(R.id.txtTugasLuar);
            TextView txtNormal = findViewById(R.id.txtNormal);

            Intent intent = getIntent();
            username = intent.getStringExtra("username");

            // permitAll disables every StrictMode thread check for the main thread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            listView = findViewById(R.id.list_view);
            startDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the framework DialogFragment, so it is shown through getFragmentManager
                    // rather than the support fragment manager.
                    DialogFragment newFragment = new History.StartDatePickerFragment();
                    newFragment.show(History.this.getFragmentManager(), "datePicker");
                }
            });

            endDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment newFragment = new History.EndDatePickerFragment();
                    newFragment.show(History.this.getFragmentManager(), "datePicker");
                }
            });

            previewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button whose text still equals "Tanggal" counts as not yet chosen, and
                    // both texts must differ from it before loading. Each valid tap starts a new
                    // worker thread.
                    if((!startDateButton.getText().toString().equals("Tanggal"))&&
                            (!endDateButton.getText().toString().equals("Tanggal"))){
                        new Thread(() -> {
                            loadData();
                            runOnUiThread(History.this::showList);
                        }).start();
                    } else {
                        Toast.makeText(getApplicationContext(),"Tanggal belum di pilih !!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home : {
                Intent i = new Intent(History.this, Menu.class);
                finish();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                startActivity(i);
                handled = true;
                break;
            }
            // Toolbar menu item that only shows a test toast.
            case R.id.btnCalender : {
                Toast.makeText(getApplicationContext(),"Tess Calender",Toast.LENGTH_SHORT).show();
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    /**
     * Builds a new adapter on every preview, so the list reflects the arrays from the latest load.
     * A failure is logged and shown as a short toast.
     */
    public void showList(){
        try{
            HistoryAdapter adapter = new HistoryAdapter(History.this, tanggalList,checkinList,checkoutList,statusList);
            listView.setAdapter(adapter);
        }catch (Exception e){
            Log.e("Error Tampil",e.toString());
            Toast.makeText(getApplicationContext(),"Kesalahan data !!!",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens a date picker preset to today's date on every show. The host activity must be a
     * History, because onDateSet casts getActivity to that type to reach the start button.
     */
    public static class StartDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            History.year = year;
            History.month = month;
            History.day = day;

            StringBuilder builder = new StringBuilder();
            builder.append(History.year).append("-").append(History.month + 1).append("-").append(History.day).append(" ");

            ((History) getActivity()).startDateButton.setText(builder);
        }
    }

    /**
     * Works like StartDatePickerFragment, except that the picked date goes to the end button. It
     * also overwrites the shared static year, month and day.
     */
    public static class EndDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            History.year = year;
            History.month = month;
            History.day = day;

            StringBuilder builder = new StringBuilder();
            builder.append(History.year).append("-").append(History.month + 1).append("-").append(History.day).append(" ");

            ((History) getActivity()).endDateButton.setText(builder);
        }
    }
}
