/*
 * Shows the signed-in user's username and division from my_shared_preferences and offers two
 * cards. btn_rekap opens Rekap and the other card opens Kadiv, each started with username, id as
 * TAG_ID and divisi after this screen finishes. The bottom bar marks the profile item and goes to
 * Menu when home is chosen. The back key also returns to Menu.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public class Profil extends AppCompatActivity implements View.OnClickListener {

    String username, userId, divisi;
    SharedPreferences prefs;
    TextView usernameView, divisiView;
    CardView rekapCard, kadivCard;

    @Override
    public void onClick(View v) {
        Intent i;
        // Only the two cards use this listener, so any id other than btn_rekap means the Kadiv
        // card.
        if (v.getId() == R.id.btn_rekap) {
            i = new Intent(this, Rekap.class);
        } else {
            i = new Intent(this, Kadiv.class);
        }
        i.putExtra("username", username);
        i.putExtra("TAG_ID", userId);
        i.putExtra("divisi", divisi);
        finish();
        startActivity(i);
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(new Intent(this, Menu.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profil);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Profil");
        }

        prefs = getSharedPreferences("my_shared_preferences", MODE_PRIVATE);
        // Each key falls back to the string "null", which is then shown and passed on as is.
        username = prefs.getString("username", "null");
        userId = prefs.getString("id", "null");
        divisi = prefs.getString("divisi", "null");

        usernameView = findViewById(R.id.txt_username);
        divisiView = findViewById(R.id.vDivisi);
        usernameView.setText(username);
        divisiView.setText(divisi);

        rekapCard = findViewById(R.id.btn_rekap);
        kadivCard = findViewById(R.id.btn_kadiv);
        rekapCard.setOnClickListener(this);
        kadivCard.setOnClickListener(this);

        BottomNavigationView navigation = findViewById(R.id.nav_view);
        // The selection is set before the listener exists, so marking the profile item starts no
        // navigation.
        navigation.setSelectedItemId(R.id.action_profile);
        navigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                if (item.getItemId() == R.id.action_home) {
                    finish();
                    startActivity(new Intent(getApplicationContext(), Menu.class));
                }
                // Returning false leaves the profile item highlighted. Home has already finished
                // this screen and opened Menu.
                return false;
            }
        });
    }
}
