/*
 * A leave-request form inside an Android fragment, which loads the user's details and leave types
 * from HTTP endpoints and then posts the completed request. onCreateView fills the fields from the
 * launching Intent, asks the server for division, position and location, and starts a background
 * thread that loads the leave types. Picking a leave type in that spinner asks for its quota. The
 * submit button posts every field as form parameters. Volley responses are handled on the main
 * thread. The leave-type load does its blocking I/O on its own thread and posts all view updates
 * back through leaveTypeSpinner.post.
 */
package com.tallelix.dions.mysag2021;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class CutiFragment extends Fragment {
    private static final String TAG = CutiMain.class.getSimpleName();

    /**
     * Plain fields are filled from the launching Intent, then partly overwritten from
     * SharedPreferences in onCreateView. division, position and location are also replaced by the
     * division lookup response.
     */
    String username,tagId,location,division,position,userId,year,leaveQuota,remainingQuota;
    EditText usernameField,startDateField, endDateField,dateField,remarksField,diffField,fullnameField,currentYearField,locationField,positionField,divisionField,quotaField;
    Spinner leaveTypeSpinner,statusSpinner;
    EditText yearField;
    DatePickerDialog datePickerDialog;
    SimpleDateFormat dateFormat;
    Button submitButton;
    SharedPreferences prefs;
    /**
     * Shared by all three Volley callbacks; each one overwrites it with the "success" value of the
     * latest response before testing it.
     */
    int responseSuccess;
    /**
     * line, inputStream and jsonText are written by loadLeaveTypes on its worker thread. jsonText
     * is then read inside the runnable posted to the spinner, so it carries the response body
     * across the thread hop.
     */
    String line = null;
    InputStream inputStream = null;
    String jsonText = null;
    /**
     * Single status choice, so the status spinner can only ever yield this value for
     * selectedStatus.
     */
    String[] statusOptions = {"Pengajuan"};
    String selectedStatus;

    /**
     * leaveTypeUrl is fetched with the Apache HTTP client on a worker thread. The other three URLs
     * go through Volley as form-encoded POSTs.
     */
    private String leaveTypeUrl = "http://203.0.113.10:8181/portal/android/getjeniscuti.php";
    private String quotaUrl = "http://203.0.113.10:8181/portal/android/cekjc.php";
    private String divisionUrl = "http://203.0.113.10:8181/portal/android/getdivisijabatan.php";
    private String submitUrl = "http://203.0.113.10:8181/portal/android/input_cuti.php";
    String requestTag = "json_obj_req";

    /**
     * Field values are read into final locals at click time. getParams, which Volley calls when it
     * builds the request body, therefore sends what was on screen when the button was pressed.
     * selectedStatus must already be set by the status spinner's listener before this runs.
     */
    private void submitLeave(){
        final String username = fullnameField.getText().toString();
        final String fullname = usernameField.getText().toString();
        final String requestDate = dateField.getText().toString();
        final String startDate = startDateField.getText().toString();
        final String endDate = endDateField.getText().toString();
        final String leaveType = leaveTypeSpinner.getSelectedItem().toString();
        final String remarks = remarksField.getText().toString();
        final String division = divisionField.getText().toString();
        final String year = yearField.getText().toString();
        final String status = selectedStatus.toString();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                submitUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Input data cuti: " +  response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    responseSuccess = jObj.getInt("success");

                    // Only success values 1 and 0 are handled. Any other number produces no toast
                    // and no dialog.
                    if (responseSuccess == 1) {
                        Toast.makeText(App.getInstance(), jObj.getString("message"), Toast.LENGTH_LONG).show();
                        // showSuccessDialog calls requireContext, which throws if the fragment has
                        // been detached while the request was in flight. The isAdded check guards
                        // that case.
                        if (isAdded()) {
                            showSuccessDialog();
                        }
                    } else if(responseSuccess == 0){
                        Toast.makeText(App.getInstance(),jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                    Toast.makeText(App.getInstance(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley errors (timeouts, connection failures, HTTP error codes) all end here
                // with one fixed message. The error details are not shown.
                Toast.makeText(App.getInstance(), "Pengajuan gagal terkirim", Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username",username);
                params.put("fullname",fullname);
                params.put("tgl_pengajuan",requestDate);
                params.put("tgl_awal",startDate);
                params.put("tgl_akhir",endDate);
                params.put("jenis_cuti",leaveType);
                params.put("keterangan",remarks);
                params.put("divisi",division);
                params.put("tahun",year);
                params.put("status",status);
                return params;
            }
        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so the user must press Ok. Ok
     * finishes the host activity and starts it again with the same Intent, which rebuilds the form
     * empty.
     */
    private void showSuccessDialog() {
        //membuat alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle("Berhasil Terkirim");
        builder.setMessage("Pengajuan cuti berhasil terkirim tunggu konfirmasi selanjutnya dan cek secara berkala pengajuan cuti anda");
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setCancelable(false);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
                getActivity().finish();
                startActivity(getActivity().getIntent());
            }
        });

        //menampilkan dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens on today's date. The chosen date is written to endDateField using dateFormat, which
     * onCreateView sets before any click listener can fire. DatePicker months are zero-based, so
     * year Y, monthOfYear 0, day 9 becomes "Y-01-09".
     */
    private void showEndDatePicker() {
        final Calendar newCal = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(requireContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        endDateField.setText(dateFormat.format(newDate.getTime()));
                    }
                }, newCal.get(Calendar.YEAR),
                newCal.get(Calendar.MONTH),
                newCal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Same flow as showEndDatePicker, but the result goes to startDateField. The two pickers share
     * the datePickerDialog field, so it holds whichever was opened last.
     */
    private void showStartDatePicker() {
        /* MENAMPILKAN TANGGAL */
        final Calendar newCal = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(requireContext(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, monthOfYear, dayOfMonth);
                        startDateField.setText(dateFormat.format(newDate.getTime()));
                    }
                }, newCal.get(Calendar.YEAR),
                newCal.get(Calendar.MONTH),
                newCal.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * Posts the selected leave-type name as "nama" and shows the returned "kuota_cuti" in
     * quotaField.
     */
    private void fetchQuota(String nama){
        final String name = nama.toString();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                quotaUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getLimit Response: " +  response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    responseSuccess = jObj.getInt("success");
                    // "kuota_cuti" is read before success is checked. A response without that key
                    // therefore lands in the catch block, and its "message" toast is never shown.
                    remainingQuota = jObj.getString("kuota_cuti");
                    if (responseSuccess == 1) {
                        quotaField.setText(remainingQuota);
                        Log.e("Successfully Limit!", jObj.toString());
                    } else {
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("nama", name);
                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Posts the user's id as "username" and writes the returned division, position and location
     * both into the fields and onto the screen. The posted value is read from the tagId field,
     * which onCreateView assigns just before calling this.
     */
    private void fetchDivision(String tagId){
        StringRequest strReq = new StringRequest(Request.Method.POST,
                divisionUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "getLimit Response: " +  response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    responseSuccess = jObj.getInt("success");

                    if (responseSuccess == 1) {
                        division = jObj.getString("divisi");
                        position = jObj.getString("jabatan");
                        location = jObj.getString("lokasi");
                        divisionField.setText(division);
                        positionField.setText(position);
                        locationField.setText(location);
                        Log.e("Successfully Limit!", jObj.toString());
                    } else {
                        String errorMsg = jObj.getString("message");
                        Toast.makeText(App.getInstance(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", CutiFragment.this.tagId);
                return params;
            }

        };

        // Adding request to request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * Must run off the main thread, because the Apache client call blocks until the server
     * answers. Every view update is posted to leaveTypeSpinner so that it runs on the UI thread.
     */
    private void loadLeaveTypes() {
        try {
            // Making HTTP request and taking the response content
            inputStream = new DefaultHttpClient().execute(new HttpPost(leaveTypeUrl)).getEntity().getContent();
            Log.e("Pass 1", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 1", e.toString());
            // Toast must be shown on the UI thread, hence the post. If this step fails,
            // inputStream stays null. The next block then throws, is caught and logged as "Fail
            // 2", and jsonText is left unset.
            leaveTypeSpinner.post(() -> Toast.makeText(App.getInstance(), "Invalid IP Address",
                    Toast.LENGTH_LONG).show());
        }

        try {
            // The body is decoded as ISO-8859-1 with an 8-character buffer. A newline is
            // re-appended after each line, so the JSON text keeps its line breaks.
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
                    "iso-8859-1"), 8); // Reading
            // content
            // with
            // buffer
            // reader
            StringBuilder sb = new StringBuilder(); // Contain all result data
            // string
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
            inputStream.close();

            jsonText = sb.toString();
            Log.e("Pass 2", "connection success ");
        } catch (Exception e) {
            Log.e("Fail 2", e.toString());
        }

        // Parsing and adapter setup run on the UI thread. If jsonText is null or is not a JSON
        // array, the exception is caught and only logged, and the spinner stays empty.
        leaveTypeSpinner.post(() -> {
        try {
            JSONArray jArray = new JSONArray(jsonText);
            // Each array element must be an object holding "nama" and "kuota_cuti". A missing key
            // throws and abandons the whole list.
            String[] itemName = new String[jArray.length()];
            String[] itemList = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);
                String name = json.getString("nama");
                String remainingQuota = json.getString("kuota_cuti");

                itemName[i] = name;
                itemList[i] = remainingQuota;

            }
            Spinner spinner = leaveTypeSpinner;
            List<String> list = new ArrayList<String>();
            for (int j = 0; j < jArray.length(); j++) {
                list.add(itemName[j]);
            }
            // Names are sorted in natural String order, so the spinner order does not follow the
            // server's order.
            Collections.sort(list);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity().getApplicationContext(),android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);

            // Each selection triggers a new quota request for the chosen name. The response then
            // overwrites quotaField and remainingQuota.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String item = spinner.getSelectedItem().toString();
                    fetchQuota(item);
                    Log.e("Item",item);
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
     * todayDateString and todayDateSlashString both format the current date with the default
     * locale and time zone as "yyyy/MM/dd".
     */
    private String todayDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date());
    }

    private String todayDateSlashString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        return sdf.format(new Date());
    }

    /**
     * The current year as four digits, used for both the year fields.
     */
    private String currentYear() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
        return sdf.format(new Date());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and every field is looked up before any listener or request is set
        // up. Callbacks dereference these fields without null checks.
        View view = inflater.inflate(R.layout.fragment_tahunan, container, false);

        dateField = view.findViewById(R.id.viewTgl);
        dateField.setText(todayDateString());

        currentYearField = view.findViewById(R.id.thSekarang);
        currentYearField.setText(currentYear());

        diffField = view.findViewById(R.id.view_selisih);
        diffField.setText(todayDateSlashString());

        startDateField = view.findViewById(R.id.btnTanggal1);
        dateFormat = new SimpleDateFormat( "yyyy-MM-dd");
        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStartDatePicker();
            }
        });

        endDateField = view.findViewById(R.id.btnTanggal2);
        endDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEndDatePicker();
            }
        });

        submitButton = view.findViewById(R.id.send);
        usernameField = view.findViewById(R.id.viewUsername);
        dateField = view.findViewById(R.id.viewTgl);
        leaveTypeSpinner = view.findViewById(R.id.jenisCuti);
        yearField = view.findViewById(R.id.viewTahun);
        statusSpinner = view.findViewById(R.id.view_status);
        remarksField = view.findViewById(R.id.keterngan);
        divisionField = view.findViewById(R.id.view_divisi);
        locationField = view.findViewById(R.id.view_lokasi);
        positionField = view.findViewById(R.id.view_jabatan);
        fullnameField = view.findViewById(R.id.viewFullname);
        quotaField = view.findViewById(R.id.viewKuotacuti);

        // The Intent extras are written into the views first. The preference reads below then
        // replace username, location, division and userId only in memory, so the views keep the
        // Intent values.
        prefs = getActivity().getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);
        username = getActivity().getIntent().getStringExtra("username");
        division = getActivity().getIntent().getStringExtra("divisi");
        userId = getActivity().getIntent().getStringExtra("TAG_ID");
        usernameField.setText(username);
        quotaField.setText(leaveQuota);
        fullnameField.setText(userId);
        divisionField.setText(division);
        yearField.setText(currentYear());
        // tagId is set from the same "TAG_ID" extra as userId. fetchDivision reads this field when
        // it builds its request parameters.
        tagId = getActivity().getIntent().getStringExtra("TAG_ID");
        fetchDivision(tagId);

        //get from shared preferences
        username = prefs.getString("username", null);
        location = prefs.getString("lokasi", null);
        division = prefs.getString("divisi", null);
        userId = prefs.getString("id", null);

        // allow blocking HTTP calls on the main thread
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            // permitAll disables StrictMode checks on the calling (main) thread. Among other
            // things, blocking network calls there then no longer raise
            // NetworkOnMainThreadException. The check admits API levels above 9.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        // Leave types are loaded on a new thread each time the view is created. The spinner
        // listener is only attached once that load finishes.
        new Thread(this::loadLeaveTypes).start();

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitLeave();
            }
        });

        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item, statusOptions);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        statusSpinner.setAdapter(adapter);
        statusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // selectedStatus is only set here. submitLeave depends on this listener having
                // fired at least once.
                selectedStatus = statusOptions[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        return view;
    }
}
