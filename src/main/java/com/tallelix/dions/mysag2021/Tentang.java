/*
 * Shows an about screen that keeps the username from its launching Intent, so back and up can pass
 * it on to Menu. Two click handlers each open a VIEW intent on a messaging send link. Each link
 * carries a fixed phone number and a prefilled message. Any exception from starting that intent is
 * printed and otherwise ignored.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Tentang extends AppCompatActivity {
    /**
     * Comes from the launching Intent and may be null if the caller sent no extra, and it is
     * passed on unchanged.
     */
    String username;

    @Override
    public void onBackPressed() {
        Intent nextIntent = new Intent(Tentang.this, Menu.class);
        nextIntent.putExtra("username", username);
        finish();
        // The transition override is set before startActivity, in the same order as the up-button
        // path.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(nextIntent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tentang);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Tentang Aplikasi");
        }
        username = getIntent().getStringExtra("username");
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            case android.R.id.home:
                Intent nextIntent= new Intent(Tentang.this, Menu.class);
                nextIntent.putExtra("username", username);
                finish();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                startActivity(nextIntent);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void waDev(View v){
        try {
            String devPhone = "6280000000000";
            String devMessage= "Hallo, saya ada kendala di aplikasi..";
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            // Phone and message are joined straight into the query string, so the message text
            // reaches the link as written here.
            sendIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + devPhone + "&text=" + devMessage));
            startActivity(sendIntent);

        } catch (Exception e) {
            // Failures such as no installed app handling the VIEW intent are only printed, and the
            // screen stays as it was.
            e.printStackTrace();
        }
    }

    public void waHrd(View v){
        try {
            String hrdPhone= "6280000000000";
            String hrdMessage = "Hallo, mohon maaf ada yang ingin saya tanyakan..";
            Intent sendIntent = new Intent("android.intent.action.VIEW");
            sendIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + hrdPhone + "&text=" + hrdMessage));
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
