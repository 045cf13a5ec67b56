/*
 * Lets the user choose personalised or non-personalised ads. The radio group starts on the stored
 * ConsentInformation status, and every change is written straight back.
 */
package com.lorvolor.cutter.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.ringting.cutter.R;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows whether ads may be personalised and stores the user's choice through ConsentInformation.
 */
public class ConsentSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.consent_settings);
        getSupportActionBar().setTitle(getString(R.string.ad_consent));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final ConsentInformation consent = ConsentInformation.getInstance(this);
        RadioGroup choice = findViewById(R.id.consentRadioGroup);
        // Any other status, such as unknown, leaves both buttons unchecked.
        if (consent.getConsentStatus() == ConsentStatus.PERSONALIZED)
            choice.check(R.id.personalizedRadioButton);
        else if (consent.getConsentStatus() == ConsentStatus.NON_PERSONALIZED)
            choice.check(R.id.nonPersonalizedRadioButton);
        // The listener is attached after the initial check, so restoring the stored status does
        // not write it again.
        choice.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id other than the personalised button counts as non-personalised.
                consent.setConsentStatus(checkedId == R.id.personalizedRadioButton
                        ? ConsentStatus.PERSONALIZED : ConsentStatus.NON_PERSONALIZED);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including up, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
