/*
 * Lets a user send a username and new password to the reset endpoint. resetPassword builds a
 * Volley POST whose form parameters come from getParams and adds it to the shared queue in App
 * under requestTag. The reply is reported only by a toast. After each tap the screen restarts
 * itself with empty fields, and back and the Up arrow lead to Login.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class Resetpassword extends AppCompatActivity {

    Button resetButton;
    EditText usernameInput;
    EditText passwordInput;
    private String resetUrl = "http://203.0.113.10:8181/mysag/android/reset_password.php";
    /**
     * Tag the request is queued under in App's queue, so requests with this tag can be found again
     * as a group.
     */
    String requestTag = "json_obj_req";

    /**
     * Volley delivers the result asynchronously. Any response body counts as success, and only
     * network or HTTP errors reach the error toast. The application context is used because this
     * activity may already be finished when the reply arrives.
     */
    private void resetPassword(final String username, final String password) {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                resetUrl, new Response.Listener<String>() {

            public void onResponse(String response) {
                Toast.makeText(getApplicationContext(),
                        "Password berhasil diubah", Toast.LENGTH_LONG).show();

            }
        }, new Response.ErrorListener() {

            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(),
                        "Password gagal diubah", Toast.LENGTH_LONG).show();
            }
        }) {


            @Override
            protected Map<String, String> getParams() {
                // Posting parameters ke post url
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", username);
                params.put("password", password);

                return params;
            }

        };

        // menambahkan request ke request queue
        App.getInstance().addToRequestQueue(strReq, requestTag);
    }

    /**
     * super.onBackPressed finishes this screen, and Login is then started explicitly with a
     * transition animation.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainIntent = new Intent(Resetpassword.this, Login.class);

        Resetpassword.this.finish();
        Resetpassword.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
        Resetpassword.this.startActivity(mainIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resetpassword);

        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Reset Password");

            resetButton = findViewById(R.id.btn_reset);
            usernameInput = findViewById(R.id.txt_username);
            passwordInput = findViewById(R.id.txt_password);

            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String username = usernameInput.getText().toString();
                    String password = passwordInput.getText().toString();

                    // The request is only queued here, and it keeps running after the restart
                    // below. finish followed by startActivity(getIntent()) relaunches the screen
                    // with cleared inputs.
                    resetPassword(username, password);

                    Resetpassword.this.finish();
                    Resetpassword.this.startActivity(getIntent());

                }
            });
        }
    }

    /**
     * The Up arrow returns to Login like the back button; other items fall through to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {

            Intent mainIntent = new Intent(Resetpassword.this, Login.class);

            Resetpassword.this.finish();
            Resetpassword.this.overridePendingTransition(R.anim.open_main, R.anim.close_next);
            Resetpassword.this.startActivity(mainIntent);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
