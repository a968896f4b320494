/*
 * Fragment that shows one record fetched from the server for the current user. onCreateView binds
 * the text views, reads extras from the host activity's intent, shows the "username" extra, and
 * then swaps username for the "TAG_ID" extra before calling fetchLatestLeave. That method posts
 * username through Volley and, on a success reply, copies seven JSON fields into the fields and
 * views.
 */
package com.tallelix.dions.mysag2021;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Pengajuan extends Fragment {
	/**
	 * These start as intent extras in onCreateView and are overwritten by a successful fetch.
	 */
	String startDate, endDate, leaveType, leaveDays, status, year, username;
	TextView startDateView, endDateView, leaveTypeView, leaveDaysView, statusTextView, statusView, yearView;
	EditText usernameView;
	TextView nameView;
	private static final String TAG = Pengajuan.class.getSimpleName();
	int result;
	String requestTag = "json_obj_req";
	private String leaveUrl = "http://203.0.113.10:8181/mysag/android/getcuti.php";

	/**
	 * The reply must hold an int "success"; 1 means the record fields are present, while any other
	 * value carries a "message" that is shown instead.
	 */
	private void fetchLatestLeave() {
		//Reqeust StringVoley
		StringRequest strReq = new StringRequest(Request.Method.POST, leaveUrl, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.e(TAG, "getLimit Response: " + response);
				try {
					JSONObject obj = new JSONObject(response);
					result = obj.getInt("success");
					if (result == 1) {
						startDate = obj.getString("tgl_awal");
						endDate = obj.getString("tgl_akhir");
						leaveType = obj.getString("jenis_cuti");
						status = obj.getString("status");
						leaveDays = obj.getString("lama_cuti");
						username = obj.getString("username");
						year = obj.getString("tahun");

						startDateView.setText(startDate);
						endDateView.setText(endDate);
						leaveTypeView.setText(leaveType);
						statusView.setText(status);
						// The same status text is written to two views, statusView and
						// statusTextView.
						statusTextView.setText(status);
						leaveDaysView.setText(leaveDays);
						yearView.setText(year);

						Log.e("Successfully Limit!", obj.toString());
					} else {
						// The toasts use the application instance as their context, not the
						// fragment's activity.
						Toast.makeText(App.getInstance(), obj.getString("message"), Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(App.getInstance(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			// Network errors are only logged, so the views keep whatever they showed before the
			// request.
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "Limit Error: " + error.getMessage());
			}
		}) {
			@Override
			protected Map<String, String> getParams() {
				Map<String, String> params = new HashMap<String, String>();
				// the POST parameters:
				params.put("username", username);
				return params;
			}
		};
		// Adding request ke request queue
		App.getInstance().addToRequestQueue(strReq, requestTag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_pengajuan, container, false);
		usernameView = view.findViewById(R.id.viewUsername);
		startDateView = view.findViewById(R.id.vdari);
		endDateView = view.findViewById(R.id.vsampai);
		leaveTypeView = view.findViewById(R.id.vjc);
		statusView = view.findViewById(R.id.vstatus);
		leaveDaysView = view.findViewById(R.id.vjumlah);
		nameView = view.findViewById(R.id.nama);
		statusTextView = view.findViewById(R.id.status);
		yearView = view.findViewById(R.id.vTahun);

		// These extras come from the activity that hosts the fragment; only username is put on
		// screen here, and the other values are replaced if the fetch succeeds.
		username = getActivity().getIntent().getStringExtra("username");
		startDate = getActivity().getIntent().getStringExtra("tgl_awal");
		endDate = getActivity().getIntent().getStringExtra("tgl_akhir");
		leaveType = getActivity().getIntent().getStringExtra("jenis_cuti");
		status = getActivity().getIntent().getStringExtra("status");
		leaveDays = getActivity().getIntent().getStringExtra("lama_cuti");
		year = getActivity().getIntent().getStringExtra("tahun");

		usernameView.setText(username);
		nameView.setText(username);
		// The order matters: both name views must be set from the "username" extra before this
		// line reuses the field for the "TAG_ID" value sent in the request.
		username = getActivity().getIntent().getStringExtra("TAG_ID");
		fetchLatestLeave();

		return view;
	}
}
