/*
 * Shows one attendance day in detail for a given sales entry. onCreate copies the extras into the
 * on-screen fields and starts a worker thread. On that thread, loadData posts sales and tanggal to
 * a web endpoint, reads the reply as text and splits a JSON array into five parallel String
 * arrays. showList then runs on the UI thread and hands those arrays to DetailRekapAdapter. The
 * back key and the Up arrow both finish this screen and reopen Rekap with the same extras.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.tallelix.dions.mysag2021.adapter.DetailRekapAdapter;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Detailrekap extends AppCompatActivity {
    ListView listView;
    /**
     * Filled from the extras in onCreate. username, tagId, division and the two range dates are
     * only carried back to Rekap, while sales and tanggal also form the request.
     */
    String username, tagId, division, startDate, endDate, tanggal,sales;
    /**
     * These are fields rather than locals, so the three stages of loadData hand their results to
     * each other through them.
     */
    InputStream inputStream = null;
    String line = null;
    String response = null;
    EditText salesView, dateView, divisionView, startDateView, endDateView;
    /**
     * Parallel arrays filled by loadData: index i of each array belongs to the i-th JSON object in
     * the reply.
     */
    public String[] tanggalList, checkinList, checkoutList, statusList, salesList;

    private String url = "http://203.0.113.10:8181/mysag/android/rekapdetail.php";

    /**
     * Runs on a background thread. sales and tanggal must be non-null, because toString is called
     * on them outside any try block. Each of the three stages catches and logs its own exception,
     * and the later stages still run. A failed request leaves inputStream null, so reading fails.
     * A failed read leaves response unchanged (null on the first load), so parsing fails.
     */
    private void loadData(){
        List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("sales", sales.toString()));
        nameValuePairs.add(new BasicNameValuePair("tanggal", tanggal.toString()));
        try{
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            inputStream = httpClient.execute(httpPost).getEntity().getContent();
        }catch(Exception e){
            Log.e("Webservice 1",e.toString());
        }
        try{
            // Decodes the body as ISO-8859-1 with an 8-character buffer, and appends a newline
            // after each line it reads.
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();

            while ((line = br.readLine()) != null){
                sb.append(line+"\n");
            }
            inputStream.close();
            response = sb.toString();
        }catch (Exception e){Log.e("Webservice 2",e.toString());}

        try{
            // Expects a top-level array; for example, a reply of three objects gives five arrays
            // of length three. getString throws if a key is missing, which stops the loop and
            // leaves the later slots null.
            JSONArray jArray = new JSONArray(response);
            tanggalList = new String[jArray.length()];
            checkinList = new String[jArray.length()];
            checkoutList = new String[jArray.length()];
            statusList = new String[jArray.length()];
            salesList = new String[jArray.length()];
            for (int i=0;i<jArray.length();i++){
                JSONObject jObject = jArray.getJSONObject(i);
                tanggalList[i] = jObject.getString("tanggal");
                checkinList[i] = jObject.getString("checkin");
                checkoutList[i] = jObject.getString("checkout");
                statusList[i] = jObject.getString("status");
                salesList[i] = jObject.getString("sales");
            }
        }catch (Exception e){Log.e("historyabsen",e.toString());}
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed normally finishes the activity. The code then also starts Rekap,
        // carrying back the five extras it received.
        super.onBackPressed();
        Intent i = new Intent(Detailrekap.this, Rekap.class);
        i.putExtra("username",username);
        i.putExtra("TAG_ID", tagId);
        i.putExtra("divisi", division);
        i.putExtra("TanggalAwal",startDate);
        i.putExtra("TanggalAkhir",endDate);
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailrekap);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // All view lookups, extra reads and the data load sit inside this check, so none of them
        // happen when there is no action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Detail Absensi");
            salesView = findViewById(R.id.vSales);
            dateView = findViewById(R.id.vTanggal);
            divisionView = findViewById(R.id.vDivisi);
            startDateView = findViewById(R.id.vTglAwal);
            endDateView = findViewById(R.id.vTglAkhir);

            Intent intent = getIntent();

            username = intent.getStringExtra("username");
            tagId = getIntent().getStringExtra("TAG_ID");
            division = getIntent().getStringExtra("divisi");
            sales = getIntent().getStringExtra("sales");
            tanggal = getIntent().getStringExtra("tanggal");
            startDate = getIntent().getStringExtra("TanggalAwal");
            endDate = getIntent().getStringExtra("TanggalAkhir");

            salesView.setText(sales);
            dateView.setText(tanggal);
            divisionView.setText(division);
            startDateView.setText(startDate);
            endDateView.setText(endDate);

            // permitAll disables the StrictMode thread checks, although the load itself already
            // runs on a separate thread.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                        .permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }

            listView = findViewById(R.id.list_view);
            // loadData does the network work off the UI thread. showList is posted back with
            // runOnUiThread because views such as the ListView must be changed on the UI thread.
            new Thread(() -> {
                loadData();
                runOnUiThread(Detailrekap.this::showList);
            }).start();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = false;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home : {
                // Same navigation as onBackPressed, with the same five extras.
                Intent i = new Intent(Detailrekap.this, Rekap.class);
                i.putExtra("username",username);
                i.putExtra("TAG_ID", tagId);
                i.putExtra("divisi", division);
                i.putExtra("TanggalAwal",startDate);
                i.putExtra("TanggalAkhir",endDate);
                finish();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                startActivity(i);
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
     * Any exception from building or attaching the adapter is logged and shown as a short toast
     * instead of ending the activity.
     */
    public void showList(){
        try{
            DetailRekapAdapter adapter = new DetailRekapAdapter(Detailrekap.this, tanggalList,checkinList,checkoutList,statusList,salesList);
            listView.setAdapter(adapter);
        }catch (Exception e){
            Log.e("Error Tampil",e.toString());
            Toast.makeText(getApplicationContext(),"Kesalahan data !!!",Toast.LENGTH_SHORT).show();
        }
    }
}
