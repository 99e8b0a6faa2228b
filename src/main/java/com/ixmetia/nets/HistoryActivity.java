/*
 * Hosts the signal history screen. It picks the dark or light theme and the navigation bar colour
 * from SignalSettings before super.onCreate, so the inflated views use that theme. It then adds a
 * SignalHistoryFragment to the container on a fresh start only.
 */
package com.ixmetia.nets;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class HistoryActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (SignalSettings.isDarkMode(this)) {
            setTheme(R.style.AppTheme);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.black));
            }
        } else {
            setTheme(R.style.AppThemeLight);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.white));
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_activity);
        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            transaction.add(R.id.container, new SignalHistoryFragment());
            // commitNow applies the transaction synchronously, before onCreate returns.
            transaction.commitNow();
        }
    }
}
