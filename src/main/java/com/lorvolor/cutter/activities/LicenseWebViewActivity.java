/*
 * Shows the license page bundled in the app's assets in a WebView, under an action bar whose up
 * arrow closes the screen.
 */
package com.lorvolor.cutter.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;

import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A simple WebView activity to display the open source licenses.
 */
public class LicenseWebViewActivity extends AppCompatActivity {

    private WebView licenseWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.license_webview);
        setupWebView();
    }

    private void setupWebView() {
        getSupportActionBar().setTitle(getString(R.string.licenses));
        // Up and home are enabled so the arrow produces a menu item selection, which
        // onOptionsItemSelected handles.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        licenseWebView = findViewById(R.id.licenseWebView);
        licenseWebView.getSettings().setJavaScriptEnabled(true); // Enable JavaScript
        licenseWebView.loadUrl("file:///android_asset/licenses.html"); // Load from assets
    }

    /**
     * Any menu item, including the up arrow turned on in setupWebView, finishes the activity
     * before the default handling runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
}
