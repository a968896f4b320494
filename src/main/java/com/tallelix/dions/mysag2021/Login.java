/*
 * Signs a user in. The button checks that both trimmed fields are non-empty, and login posts them.
 * On a JSON reply with success 1, the returned username, id, divisi, jabatan and lokasi are
 * written to the my_shared_preferences file before Menu starts; Notification and Profil read those
 * keys from it. Any other success value shows the server's message, and a network error shows a
 * fixed toast. The reset link closes this screen and opens Resetpassword.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    private static final String TAG = Login.class.getSimpleName();

    Button loginButton;
    TextView resetLink;
    EditText usernameInput, passwordInput;
    SharedPreferences prefs;
    /**
     * Holds the code of the latest reply and is read only inside onResponse.
     */
    int success;
    private String loginUrl = "http://203.0.113.10:8181/mysag/android/login.php";
    String requestTag = "json_obj_req";

    private void login(final String username, final String password) {
        StringRequest strReq = new StringRequest(Request.Method.POST, loginUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Login Response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-numeric success throws JSONException. It is only printed,
                    // so nothing is stored and no toast appears.
                    success = jObj.getInt("success");

                    if (success == 1) {
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("username", jObj.getString("username"));
                        editor.putString("id", jObj.getString("id"));
                        editor.putString("divisi", jObj.getString("divisi"));
                        editor.putString("jabatan", jObj.getString("jabatan"));
                        editor.putString("lokasi", jObj.getString("lokasi"));
                        // commit writes synchronously, so the preferences are complete before Menu
                        // starts and reads them.
                        editor.commit();

                        Intent intent = new Intent(Login.this, Menu.class);
                        intent.putExtra("username", jObj.getString("username"));
                        // Finishing first means the back key in Menu does not return to this login
                        // form.
                        finish();
                        startActivity(intent);
                    } else {
                        Toast.makeText(getApplicationContext(),
                                jObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Login Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), "Login gagal", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);
                return params;
            }
        };

        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Assigned before any click can reach login, whose reply handler writes through it.
        prefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);

        loginButton = findViewById(R.id.btn_login);
        resetLink = findViewById(R.id.txt_reset);
        usernameInput = findViewById(R.id.txt_username);
        passwordInput = findViewById(R.id.txt_password);

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns input of only spaces into an empty string, which gets the toast
                // and sends no request. Edge spaces are never sent.
                String username = usernameInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();

                if (username.isEmpty() || password.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "Username dan password tidak boleh kosong", Toast.LENGTH_LONG).show();
                } else {
                    login(username, password);
                }
            }
        });

        resetLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                startActivity(new Intent(Login.this, Resetpassword.class));
            }
        });
    }
}
