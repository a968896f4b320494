/*
 * Lists the employees of the division passed in the launching intent and opens a chat link for a
 * tapped employee. onCreate reads the identity extras, shows the division and queues an
 * asynchronous count request for it. On a worker thread it then posts the division to the employee
 * endpoint and parses the JSON reply into three parallel arrays, and back on the UI thread it
 * binds them to the list. Back and Up both go to Profil with the user name and tag id.
 */
package com.tallelix.dions.mysag2021;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

import com.tallelix.dions.mysag2021.adapter.KaryawanAdapter;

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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Karyawan extends AppCompatActivity {


    /**
     * Parallel arrays: index i in each is the same employee. They stay null until loadKaryawan
     * parses a reply.
     */
    public String[] fullNames, emails, phoneNumbers;
    ListView listView;
    InputStream responseStream = null;
    String responseLine = null;
    String responseBody = null;
    String userName;
    String tagId;
    String division;
    String limit;
    TextView limitView;
    EditText divisionEdit;
    private static final String TAG =  Karyawan.class.getSimpleName();
    private String limitUrl = "http://203.0.113.10:8181/mysag/android/getJK.php";
    private String karyawanUrl = "http://203.0.113.10:8181/mysag/android/getkaryawan.php";
    String requestTag = "json_obj_req";


    /**
     * Queues a Volley POST with divisi and returns at once. The reply's JSON array is walked in
     * order, each jumlah value replacing the shown text, so the last element remains. Parse errors
     * print a stack trace, and request errors are only logged.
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
        App.getInstance().addToRequestQueue(jsonReq, requestTag);

    }

    /**
     * Blocking; onCreate calls it from a worker thread. Each stage catches and logs its own
     * exception. A failed request leaves responseStream null, so reading throws, parsing then
     * fails and the arrays stay null.
     */
    private void loadKaryawan(){
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("divisi", division.toString()));

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(karyawanUrl);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            responseStream = httpClient.execute(httpPost).getEntity().getContent();
        }
        catch(Exception e){
            Log.e("Webservice 1", e.toString());
        }

        //konversi response ke dalam string
        try{
            // The body is decoded as ISO-8859-1, and each stripped line is re-joined with a
            // newline.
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
            // Elements need the keys fullname, email and nohp. A missing key throws, stopping the
            // loop and leaving later slots null.
            JSONArray jArray = new JSONArray(responseBody);
            fullNames = new String[jArray.length()];
            emails = new String[jArray.length()];
            phoneNumbers = new String[jArray.length()];

            for (int i =0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                fullNames[i] = json.getString("fullname");
                emails[i] = json.getString("email");
                phoneNumbers[i] = json.getString("nohp");

            }

        } catch (Exception e){
            Log.e("historyabsen", e.toString());
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity. Profil then gets the user name and
        // tag id but not the division.
        super.onBackPressed();
        Intent i = new Intent(this, Profil.class);
        i.putExtra("username", userName);
        i.putExtra("TAG_ID", tagId);
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(i);
    }

    @Override
    @SuppressLint("ObsoleteSdkInt")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_karyawan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // All view lookups and the load sit inside this check, so nothing is shown without a
        // support action bar.
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Karyawan");

            divisionEdit = findViewById(R.id.vDivisi);
            limitView = findViewById(R.id.vJK);

            userName =  getIntent().getStringExtra("username");
            tagId =  getIntent().getStringExtra("TAG_ID");
            division =  getIntent().getStringExtra("divisi");
            // Menyambungkan editText dengan divisi
            divisionEdit.setText(division);

            // Memanggil Function loadLimit dan mempassing divisi
            loadLimit(division);

            // Set Thread Policy, allows network calls on the main thread
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
                StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                StrictMode.setThreadPolicy(policy);
            }
            listView = findViewById(R.id.list_view);

            // The request blocks, so it runs on a worker thread. The list is bound through
            // runOnUiThread because views may only be touched on the UI thread.
            new Thread(() -> {
                loadKaryawan();
                runOnUiThread(Karyawan.this::showKaryawanList);
            }).start();

        }

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up mirrors back, except it does not call super.onBackPressed.
        switch (id){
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

    /**
     * Must run on the UI thread. Exceptions from building or attaching the adapter, for example
     * with null arrays after a failed load, are logged and shown as a toast.
     */
    public void showKaryawanList() {
        try {
            KaryawanAdapter adapter = new KaryawanAdapter(this, fullNames, emails, phoneNumbers);
            listView.setAdapter(adapter);

            // onClick: opens a WhatsApp chat with the selected employee's number
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // The number is read from the tapped row's displayed text in R.id.list3, not
                    // from phoneNumbers, so it is whatever the adapter wrote into that view.
                    TextView textView = view.findViewById(R.id.list3);
                    String waNumber = textView.getText().toString();
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+ waNumber +"&text=" + "Hallo, mohon maaf ada yang ingin saya tanyakan.."));
                    startActivity(intent);
                }
            });
        } catch (Exception e) {
            Log.e("Error Tampil", e.toString());
            Toast.makeText(getApplicationContext(), "Kesalahan data !!!", Toast.LENGTH_SHORT).show();
        }
    }
}
