/*
 * Lets the user pick a gallery image or take a camera photo, shrinks and JPEG-recompresses it for
 * a preview, and posts it as Base64 with name, username, outlet and date form fields through
 * Volley. onCreate fills username and outlet from shared preferences and the date from the
 * calendar, then wires the three buttons. Both picker paths return through onActivityResult, which
 * scales the bitmap and hands it to setPreviewBitmap. That method stores scaledBitmap, which is
 * the only image getParams later encodes, so the upload sends whatever image was previewed last.
 */
package com.tallelix.dions.mysag2021;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Notes extends AppCompatActivity {
    private static final String TAG = Notes.class.getSimpleName();
    Button chooseButton, uploadButton, captureButton;
    ImageView previewImage;
    EditText nameInput, usernameInput, outletInput, dateInput;
    Bitmap originalBitmap, scaledBitmap;
    SharedPreferences prefs;
    String username, outlet;
    /**
     * pickImageRequest is the gallery request code; the camera uses the literal 7. jpegQuality 60
     * is shared by the preview recompression and the Base64 upload encoding.
     */
    int pickImageRequest = 1, uploadStatus, jpegQuality = 60;
    private String uploadUrl = "http://203.0.113.10:8181/mysag/android/upload.php";

    /**
     * These are the POST form field names the server receives; the date is sent under the key
     * "tanggal".
     */
    private String imageKey = "image";
    private String nameKey = "name";
    private String outletKey = "outlet";
    private String usernameKey = "username";
    private String dateKey = "tanggal";

    String requestTag = "json_obj_req";

    /**
     * Compresses to JPEG and decodes the bytes back, so the preview and scaledBitmap hold the
     * lossy quality-60 version; toBase64 later compresses that result once more at the same
     * quality.
     */
    private void setPreviewBitmap(Bitmap selectedBitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        selectedBitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, bos);

        scaledBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(bos.toByteArray()));
        previewImage.setImageBitmap(scaledBitmap);
    }

    /**
     * Called only after a successful upload; it resets the preview and name field but leaves
     * username, outlet, date and scaledBitmap as they are.
     */
    private void clearForm() {
        previewImage.setImageResource(0);
        nameInput.setText(null);
    }

    /**
     * Intent to Select image from gallery.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chosen image comes back in onActivityResult under pickImageRequest.
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), pickImageRequest);
    }

    private void uploadImage() {

        // The dialog is neither indeterminate nor cancelable, so only the response or error
        // listener below can close it.
        final ProgressDialog progressDialog = ProgressDialog.show(this, "Uploading...", "Please wait...", false, false);

        // Voley StringRequest
        StringRequest request = new StringRequest(Request.Method.POST, uploadUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e(TAG, "Response: " + response);

                try {
                    JSONObject json = new JSONObject(response);

                    // The server reply must be JSON with an int "success" and a "message"; 1
                    // clears the form, any other value only shows the message and keeps the inputs
                    // for another try.
                    uploadStatus = json.getInt("success");
                    if (uploadStatus == 1) {
                        Log.e("v Add", json.toString());
                        Toast.makeText(Notes.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        clearForm();
                    } else {
                        Toast.makeText(Notes.this, json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(Notes.this, "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                Toast.makeText(Notes.this, String.valueOf(volleyError.getMessage()), Toast.LENGTH_LONG).show();
                Log.e(TAG, String.valueOf(volleyError.getMessage()));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put(imageKey, toBase64(scaledBitmap));
                params.put(nameKey, nameInput.getText().toString().trim());
                params.put(usernameKey, usernameInput.getText().toString().trim());
                params.put(outletKey, outletInput.getText().toString().trim());
                params.put(dateKey, dateInput.getText().toString().trim());
                Log.e(TAG, "" + params);
                return params;
            }
        };
        App.getInstance().addToRequestQueue(request, requestTag);
    }

    /**
     * Keeps the aspect ratio and fits the longer side to targetSize, enlarging small images as
     * well. For example, 4000x3000 gives ratio 1.333, so width 512 and height 384; 3000x4000 gives
     * ratio 0.75, so height 512 and width 384; a square takes the else branch and becomes 512x512.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int targetSize) {    //targetSize is the length of the longer side
        float aspectRatio = (float) bitmap.getWidth() / bitmap.getHeight();
        int width, height;

        if (aspectRatio > 1) { //if the width is greater than the height
            width = targetSize;
            height = (int) (width / aspectRatio);
        } else {
            height = targetSize;
            width = (int) (height * aspectRatio);
        }

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public String toBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, jpegQuality, bos);
        // Base64.DEFAULT inserts line breaks into the encoded text, and these are sent as part of
        // the form value.
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The gallery path needs a data URI; a cancelled pick gives a result other than RESULT_OK
        // and changes nothing.
        if (requestCode == pickImageRequest && resultCode == RESULT_OK && intent != null && intent.getData() != null) {
            Uri filePath = intent.getData();
            try {
                //getting image from gallery
                originalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                setPreviewBitmap(scaleBitmap(originalBitmap, 512));
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(Notes.this, "Gambar tidak dapat dibaca", Toast.LENGTH_LONG).show();
            }
        } else if (requestCode == 7 && resultCode == RESULT_OK) {
            originalBitmap = (Bitmap) intent.getExtras().get("data");
            setPreviewBitmap(scaleBitmap(originalBitmap, 512));
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not just pop this screen; it finishes it and starts Menu, passing username and
        // outlet back.
        Intent intent = new Intent(this, Menu.class);
        intent.putExtra("username", username);
        intent.putExtra("outlet", outlet);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notes);
        prefs = getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);
        // If nothing is stored, the literal text "null" appears in the inputs and is posted.
        username = prefs.getString("username", "null");
        outlet = prefs.getString("outlet", "null");

        chooseButton = findViewById(R.id.buttonChoose);
        uploadButton = findViewById(R.id.buttonUpload);
        nameInput = findViewById(R.id.editText);
        usernameInput = findViewById(R.id.txt_username);
        outletInput = findViewById(R.id.txt_outlet);
        previewImage = findViewById(R.id.imageView);
        dateInput = findViewById(R.id.txt_tanggal);
        captureButton = findViewById(R.id.buttonTake);

        usernameInput.setText(username);
        outletInput.setText(outlet);
        dateInput.setText(getCurrentDate());

        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGallery();
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });

        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, 7);
            }
        });
    }

    /**
     * Calendar months start at 0, so 1 is added; parts are not zero-padded, so 5 March 2021 gives
     * "2021-3-5".
     */
    public String getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        //Jan value is '0'
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

}
