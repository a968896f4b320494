/*
 * A leave-request form: onCreateView fills today's date and year, shows identity from the
 * launching intent, and posts the TAG_ID extra to the division endpoint through the app's Volley
 * queue. A worker thread fetches the leave-type list with Apache HttpClient, then hands the JSON
 * back to the main thread to fill the type spinner. Picking a type posts its name to the quota
 * endpoint, and the submit button posts the form fields. The Volley listeners and loadJenisIzin
 * share the success, responseStream and responseBody fields, and every widget must be bound in
 * onCreateView before any of these callbacks run.
 */
package com.tallelix.dions.mysag2021;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Fragment whose widget fields are assigned in onCreateView and then read by the network callbacks
 * and click handlers below.
 */
public class LeaveRequestFragment extends Fragment {
    Spinner statusSpinner, leaveTypeSpinner;
    Button submitButton;
    EditText usernameField, requestDateField, startDateField, endDateField,
            differenceField, yearField, noteField, divisionField, locationField, positionField,
            fullnameField, quotaField, currentYearField;
    DatePickerDialog datePickerDialog;
    SimpleDateFormat dateFormat;
    /**
     * Overwritten by every Volley response listener in this class and read right after being set,
     * so it only ever reflects the latest response.
     */
    int success;
    SharedPreferences preferences;
    /**
     * The log tag is the simple name of CutiMain, not of this fragment.
     */
    private static final String TAG = CutiMain.class.getSimpleName();

    /**
     * currentLine, responseStream and responseBody carry state between the steps of loadJenisIzin;
     * responseBody is read later by the runnable posted to the main thread.
     */
    String  currentLine = null;
    InputStream responseStream = null;
    String responseBody = null;
    String username, division, position, location, year;
    /**
     * Only one option, so the status spinner can only yield index 0 and selectedStatus only ever
     * gets this value.
     */
    String [] statusOptions = {"Pengajuan"};
    String selectedStatus;
    String employeeId, tagId, leaveQuota, izinQuota;

    /**
     * Every endpoint below is called with an HTTP POST: leave types, quota for one type, division
     * lookup and leave submission.
     */
    private String jenisIzinUrl = "http://203.0.113.10:8181/mysag/android/getjenisizin.php";
    private String checkLimitUrl = "http://203.0.113.10:8181/mysag/android/cekic.php";
    private String divisionUrl = "http://203.0.113.10:8181/mysag/android/getdivisijabatan.php";
    private String submitLeaveUrl = "http://203.0.113.10:8181/mysag/android/input_cuti.php";
    /**
     * Tag passed with every Volley request this fragment adds to the app-wide queue.
     */
    private String requestTag = "json_obj_req";

    /**
     * Reads every field at click time into locals captured by getParams, because Volley builds the
     * request body later on its own network thread, where views should not be read.
     */
    private void submitLeave() {
        String fullname = fullnameField.getText().toString();
        String username = usernameField.getText().toString();
        String leaveDate = requestDateField.getText().toString();
        String startDate = startDateField.getText().toString();
        String endDate = endDateField.getText().toString();
        // Requires loadJenisIzin to have filled the type spinner first; with no items
        // getSelectedItem returns null.
        String leaveType = leaveTypeSpinner.getSelectedItem().toString();
        String leaveDescription = noteField.getText().toString();
        String division = divisionField.getText().toString();
        String year = yearField.getText().toString();
        String status = selectedStatus.toString();

        StringRequest submitLeaveRequest = new StringRequest(Request.Method.POST, submitLeaveUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Input data cuti: " + response);
                String message;

                try {
                    JSONObject jObject = new JSONObject(response);
                    // A success of 1 shows the server message and the dialog, 0 shows only the
                    // message, and any other value does nothing; a missing key throws
                    // JSONException and lands in the catch below.
                    success                 = jObject.getInt("success");
                    if (success == 1){
                        message             = jObject.getString("message");
                        // The toast uses the application instance rather than the fragment, so it
                        // still shows if the user has left the screen.
                        Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                        // showSuccessDialog calls requireContext, which throws when the fragment
                        // is detached, so the dialog is only built while it is still added.
                        if (isAdded()) {
                            showSuccessDialog();
                        }
                    }
                    else if (success == 0) {
                        message             = jObject.getString("message");
                        Toast.makeText(App.getInstance(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(App.getInstance(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and non-2xx replies only produce this generic toast; the
                // VolleyError details are not logged.
                Toast.makeText(App.getInstance(),"Pengajuan gagal terkirim", Toast.LENGTH_LONG).show();
            }
        })
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", fullname);
                params.put("fullname", username);
                params.put("tgl_pengajuan", leaveDate);
                params.put("tgl_awal", startDate);
                params.put("tgl_akhir", endDate);
                params.put("jenis_cuti", leaveType);
                params.put("keterangan", leaveDescription);
                params.put("divisi", division);
                params.put("tahun", year);
                params.put("status", status);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(submitLeaveRequest, requestTag);
    }

    // Tampilkan dialog saat tombol kirim di klik
    private void showSuccessDialog() {
        // Non-cancelable, so Ok is the only way out of the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Berhasil Terkirim");
        builder.setMessage("Pengajuan cuti berhasil terkirim tunggu konfirmasi selanjutnya dan cek secara berkala pengajuan cuti anda");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                // Finishing and restarting the host activity with its own intent rebuilds the form
                // empty while the username and TAG_ID extras are read again in onCreateView.
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });
        builder.create().show();
    }

    /**
     * Opens on today's date; the chosen date goes to endDateField in the yyyy-MM-dd form of
     * dateFormat, which onCreateView must have set first.
     */
    private void showEndDatePicker() {
        // Tampilkan datepicker dialog saat memilih tanggal akhir
        final Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog( requireContext(),
                new DatePickerDialog.OnDateSetListener() {

                    // atur end date text saat memilih tanggal yang diinginkan
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // atur calendar tanggal yang telah dipilih dengan spinner
                        Calendar newDate = Calendar.getInstance();
                        // monthOfYear is zero-based like Calendar.MONTH, so picking the third
                        // month arrives as 2 and prints as 03. The time of day from getInstance
                        // stays in newDate but the format drops it.
                        newDate.set(year, monthOfYear, dayOfMonth);

                        // atur dateFormatter ke teks efeknya saat tombol
                        // end-date di pilih
                        endDateField.setText(dateFormat.format(newDate.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Same flow as showEndDatePicker but writes startDateField; both reuse the datePickerDialog
     * field, so it only references the dialog opened last.
     */
    private void showStartDatePicker() {
        // Tampilkan datepicker dialog saat memilih tanggal Mulai
        final Calendar calendar = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog( requireContext(),
                new DatePickerDialog.OnDateSetListener() {

                    // atur start date text saat memilih tanggal yang diinginkan
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {

                        // atur calendar tanggal yang telah dipilih dengan spinner
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);

                        // atur dateFormatter ke teks efeknya saat tombol
                        // start-date di pilih
                        startDateField.setText(dateFormat.format(newDate.getTime()));
                    }
                }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    // Parsing data json kuota izin berdasarkan nama jenis izin
    private void fetchQuotaByName(String nama) {
        // Copied into a local so getParams, which runs later on Volley's thread, posts the name
        // chosen at selection time.
        String namaIzin = nama.toString();

        // Posts the leave-type name and shows the returned quota. The type name is the key, so the
        // order of spinner entries does not matter.
        StringRequest quotaRequest = new StringRequest(Request.Method.POST, checkLimitUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getLimit Response: " + response);

                try {
                    JSONObject jObject = new JSONObject(response);
                    success            = jObject.getInt("success");

                    // Sambungkan parameter ke variabel
                    izinQuota          = jObject.getString("kuota_izin");

                    if (success == 1){
                        quotaField.setText(izinQuota);
                        Log.e("Successfully Limit!", jObject.toString());

                    } else {
                        Toast.makeText(App.getInstance(), jObject.getString("message"), Toast.LENGTH_LONG).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Quota failures are only logged; quotaField keeps its previous text.
                Log.e(TAG, "Limit Error: " + error.getMessage());
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameter ke url post
                Map<String, String> params = new HashMap<String, String>();
                params.put("nama", namaIzin);
                return params;
            }
        };
        // tambahkan request aktifitas
        App.getInstance().addToRequestQueue(quotaRequest, requestTag);
    }

    // Parsing data json divisi , lokasi dan jabatan berdasarkan tagId / username
    private void fetchDivision(String tagId) {
        // Posts the employee id under the key username and, on success, fills the division,
        // position and location fields and text views.
        StringRequest divisionRequest = new StringRequest(Request.Method.POST, divisionUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getLimit Response: " + response);

                try {
                    JSONObject jObject = new JSONObject(response);
                    success            = jObject.getInt("success");

                    // Sambungkan parameter ke variabel
                    if (success == 1){
                        // Volley delivers on the main thread, and this call is made from inside
                        // onCreateView, so these assignments always come after onCreateView has
                        // set the same fields from shared preferences.
                        division = jObject.getString("divisi");
                        position = jObject.getString("jabatan");
                        location = jObject.getString("lokasi");

                        divisionField.setText(division);
                        positionField.setText(position);
                        locationField.setText(location);

                        Log.e("Successfully Limit!", jObject.toString());

                    } else {
                        // A failure reply must still carry a message key, otherwise JSONException
                        // is thrown and only the stack trace is printed.
                        Toast.makeText(App.getInstance(), jObject.getString("message"), Toast.LENGTH_LONG).show();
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
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameter ke url post
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", tagId);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(divisionRequest, requestTag);
    }

    /**
     * Runs on the worker thread started in onCreateView. It makes a blocking POST, reads the body
     * as ISO-8859-1 text line by line, then posts the JSON parsing and spinner setup to the main
     * thread.
     */
    private void loadJenisIzin() {
        ArrayList<String> result = new ArrayList<>();

        try {
            // If this throws, responseStream keeps its previous value, null on a first run, so the
            // reading step below fails too and only logs.
            responseStream = new DefaultHttpClient().execute(new HttpPost(jenisIzinUrl)).getEntity().getContent();
            Log.e("Pass 1", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // A toast must be shown from the main thread, so it is posted through the spinner's
            // view queue.
            leaveTypeSpinner.post(() -> Toast.makeText(App.getInstance(), "Invalid IP Address", Toast.LENGTH_LONG).show());
        }

        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(responseStream, "iso-8859-1"), 8);
            StringBuilder sb = new StringBuilder();
            while ((currentLine = reader.readLine()) != null) {
                sb.append(currentLine + "\n");
            }

            responseStream.close();
            responseBody = sb.toString();

            Log.e("Pass 2", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
        }

        // Views may only be changed on the main thread. If either earlier step failed,
        // responseBody is not valid JSON and the catch at the end logs it, leaving the spinner
        // empty.
        leaveTypeSpinner.post(() -> {
        try {
            JSONArray jArray = new JSONArray(responseBody);

            // Parse json
            String [] jenisIzin = new String[jArray.length()];
            String [] kuotaIzin = new String[jArray.length()];

            // Each array element must have both nama and kuota_izin; one missing key aborts the
            // whole parse and no adapter is set.
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                jenisIzin[i] = json.getString("nama");
                kuotaIzin[i] = json.getString("kuota_izin");
            }

            // Get Cuti / Izin spinner list items
            List<String> spinnerArray = new ArrayList<String>();
            for (String data : jenisIzin) {
                spinnerArray.add(data);
            }

            final Spinner spinner = leaveTypeSpinner;
            // Sorting by name changes the display order from the server's order, which is harmless
            // because quotas are looked up by name.
            Collections.sort(spinnerArray);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                    getActivity().getApplicationContext(),
                    android.R.layout.simple_spinner_item,
                    spinnerArray);

            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // The spinner also reports its initial selection, so the quota of the first type in
            // sorted order loads as soon as the adapter is set.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String item = spinner.getSelectedItem().toString();
                    fetchQuotaByName(item);

                    Log.e("Item", item);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (Exception e) {
            Log.e("skudepstore 3", e.toString());
        }
        });
    }

    /**
     * Four-digit year, two-digit month and day joined with slashes, unlike the dashes dateFormat
     * gives the picked dates.
     */
    private String currentDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date());
    }

    /**
     * Same output as currentDate; this one fills the difference field.
     */
    private String currentDateText() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        return format.format(new Date());
    }

    /**
     * Four-digit current year only; it fills both the current-year and year fields.
     */
    private String currentYear() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        return format.format(new Date());
    }


    /**
     * Order matters here: fields are bound before any listener or request can use them, intent
     * values are shown before the division request is queued, and the worker thread is started
     * before the submit and status listeners are set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_normatif, container, false);

        requestDateField = view.findViewById(R.id.viewTgl);
        requestDateField.setText(currentDate());

        currentYearField = view.findViewById(R.id.thSekarang);
        currentYearField.setText(currentYear());

        differenceField = view.findViewById(R.id.view_selisih);
        differenceField.setText(currentDateText());

        startDateField = view.findViewById(R.id.btnTanggal1);
        // Assigned before the date fields get click listeners, so a picker callback always finds a
        // formatter.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        startDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showStartDatePicker();
            }
        });

        endDateField = view.findViewById(R.id.btnTanggal2);
        endDateField.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEndDatePicker();
            }
        });

        submitButton = view.findViewById(R.id.send);
        usernameField = view.findViewById(R.id.viewUsername);
        requestDateField = view.findViewById(R.id.viewTgl);
        leaveTypeSpinner = view.findViewById(R.id.jenisCuti);
        yearField = view.findViewById(R.id.viewTahun);
        statusSpinner = view.findViewById(R.id.view_status);
        noteField = view.findViewById(R.id.keterngan);
        divisionField = view.findViewById(R.id.view_divisi);
        locationField = view.findViewById(R.id.view_lokasi);
        positionField = view.findViewById(R.id.view_jabatan);
        fullnameField = view.findViewById(R.id.viewFullname);
        quotaField = view.findViewById(R.id.viewKuotacuti);
        preferences = getActivity().getSharedPreferences(
                "my_shared_preferences",
                Context.MODE_PRIVATE);

        // Ambil intent data username dan tag
        Intent intent = getActivity().getIntent();
        // The visible username, full-name and division fields come from the launching intent;
        // fullnameField shows the TAG_ID extra.
        username = intent.getStringExtra("username");
        division = intent.getStringExtra("divisi");
        employeeId = intent.getStringExtra("TAG_ID");
        usernameField.setText(username);
        quotaField.setText(leaveQuota);
        fullnameField.setText(employeeId);
        divisionField.setText(division);
        yearField.setText(currentYear());

        // Ambil ID karyawan
        tagId = intent.getStringExtra("TAG_ID");
        // Result arrives after onCreateView returns and then replaces the division text shown from
        // the intent.
        fetchDivision(tagId);

        // Ambil data dari shared preference
        username = preferences.getString("username", null);
        location = preferences.getString("lokasi", null);
        division = preferences.getString("divisi", null);
        employeeId = preferences.getString("id", null);

        // Removes thread-policy checks on the current thread, which here is the main thread; the
        // condition holds on every API level above 9.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // operasi fungsi loadJenisIzin
        new Thread(this::loadJenisIzin).start();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Operasi fungsi submitLeave
                submitLeave();
            }
        });

        // Ambil select option status
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(requireContext(),
                android.R.layout.simple_spinner_item, statusOptions);

        // Setting the adapter also triggers one onItemSelected call for the first item, which is
        // how selectedStatus gets its value before any submit.
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // pos indexes statusOptions directly, so it can only be 0 here.
                selectedStatus = statusOptions[pos];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        return view;
    }
}
