/*
 * Gates entry to MainActivity behind a disclaimer. If it was accepted before, the activity
 * forwards at once and closes. Otherwise it shows the disclaimer, and the first tap on accept
 * swaps in the privacy text. A second tap records acceptance and moves on.
 */
package com.ixmetia.nets;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class DisclaimerActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (SignalSettings.isDisclaimerShown(this)){
            startActivity(new Intent(this,MainActivity.class));
            // super.onCreate still has to run on the skip path, because Android requires it in
            // every onCreate before the activity finishes.
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disclaimer);
        TextView disclaimerBody = findViewById(R.id.disclaimer_body);

        disclaimerBody.setText(Html.fromHtml(getString(R.string.disclaimer)));
        final Button accept = findViewById(R.id.accept);
        // first tap shows the privacy text, second tap accepts
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((TextView)findViewById(R.id.disclaimer_body)).setText(Html.fromHtml(getString(R.string.privacyBody1)+getString(R.string.privacyBody2)));
                // Replacing the listener inside the first click is what turns the second tap into
                // acceptance.
                accept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Saving acceptance before leaving makes the next launch take the skip
                        // path.
                        SignalSettings.markDisclaimerShown(DisclaimerActivity.this);
                        startActivity(new Intent(DisclaimerActivity.this,MainActivity.class));
                        finish();
                    }
                });
            }
        });

    }
}
