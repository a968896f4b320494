/*
 * Shows a server-hosted HTML page in a WebView with JavaScript enabled, under a toolbar titled
 * "Peraturan Cuti". Link clicks stay inside the WebView through InAppWebViewClient. Both the back
 * key and the toolbar Up button finish this screen and start Menu with the same slide animation.
 */
package com.tallelix.dions.mysag2021;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class PeraturanCuti extends AppCompatActivity {
    private String pageUrl = "http://203.0.113.10:8181/mysag/android/aturan_cuti/index.html";

    /**
     * Loading the URL itself and returning true keeps followed links inside this WebView instead
     * of opening another app.
     */
    private class InAppWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, Menu.class);
        finish();
        // The transition is set between finish and startActivity, so the open_main and close_next
        // animations apply to leaving this screen.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_peraturan_cuti);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle("Peraturan Cuti");
        }
        WebView myWebView = findViewById(R.id.webView);
        WebSettings settings = myWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        myWebView.loadUrl(pageUrl);
        myWebView.setWebViewClient(new InAppWebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the Up button is handled here; any other item falls through to the default
        // handling.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        Intent intent = new Intent(this, Menu.class);
        finish();
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
        startActivity(intent);
        return true;
    }
}
