/*
 * Hosts the leave screen: a toolbar with an Up arrow, a floating button that opens PeraturanCuti,
 * and a ViewPager with three fragments linked to a TabLayout. onCreate fills the inner
 * PageAdapter, whose parallel fragment and title lists supply the pages and the tab labels, and
 * then reads the caller's extras. The back key and the toolbar Up arrow both finish this screen
 * and start Menu, passing along the username field.
 */
package com.tallelix.dions.mysag2021;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CutiMain extends AppCompatActivity {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    FloatingActionButton fab;
    String username;
    EditText usernameView;
    SharedPreferences preferences;
    @Override
    public void onBackPressed(){
        Intent i = new Intent(CutiMain.this, Menu.class);
        i.putExtra("username", username);
        finish();
        // Called right after finish so the open_main and close_next animations are used for this
        // transition instead of the default one.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cuti_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Cuti");
        }

        fab = findViewById(R.id.add_fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CutiMain.this, PeraturanCuti.class);
                startActivity(intent);
                // Finishing here means this screen is not left beneath PeraturanCuti.
                finish();
            }
        });

        usernameView = findViewById(R.id.viewUsername);



        viewPager = findViewById(R.id.viewPager);
        // All pages must be added before setAdapter. The adapter reports its count from the
        // fragment list, and no change is signalled to it afterwards.
        PageAdapter pageAdapter = new PageAdapter(getSupportFragmentManager());
        // The call order here fixes the tab positions: this page is position 0, and the next two
        // are 1 and 2.
        pageAdapter.addFragment(new Pengajuan(), "Status Pengajuan");
        pageAdapter.addFragment(new CutiFragment(), "Form Cuti Tahunan");
        pageAdapter.addFragment(new LeaveRequestFragment(), "Form Izin Normatif");
        viewPager.setAdapter(pageAdapter);

        tabLayout = findViewById(R.id.tabView);
        // Creates one tab per page, labelled by PageAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        preferences = getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);
        Intent intent = getIntent();
        username = intent.getStringExtra("username");
        // The view shows the "username" extra. The field is then reassigned from preferences and
        // finally from the "TAG_ID" extra, so that last value is what back navigation forwards to
        // Menu under the "username" key.
        usernameView.setText(username);
        username = preferences.getString("username", null);
        username = getIntent().getStringExtra("TAG_ID");
        // permitAll turns off every StrictMode thread check, so disk or network work on the main
        // thread is not reported or penalised.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();

        switch (id) {
            case android.R.id.home : {
                Intent i = new Intent(CutiMain.this, Menu.class);
                i.putExtra("username", username);
                finish();
                overridePendingTransition(R.anim.open_main, R.anim.close_next);
                startActivity(i);
                handled = true;
                break;
            }
            default: {
                handled = super.onOptionsItemSelected(item);
                break;
            }
        }

        return handled;
    }

    /**
     * Keeps two parallel lists, so index i of fragments and titles always describes the same page.
     * addFragment is the only place that fills them.
     */
    class PageAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Stays in range because getCount uses the fragment list, which addFragment keeps the
            // same length as titles.
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
