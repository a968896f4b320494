/*
 * Shows a fixed screen under a toolbar whose up arrow and the back key both close it and open
 * Menu.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class Bantuan extends AppCompatActivity {

    /**
     * Finishing before Menu starts keeps this screen off the back stack. The override sets the
     * animations used as it closes.
     */
    private void backToMenu() {
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(new Intent(this, Menu.class));
    }

    @Override
    public void onBackPressed() {
        backToMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bantuan);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Bantuan");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that onCreate enables. Other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            backToMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
