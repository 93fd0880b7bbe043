/*
 * Shows the upgrade layout and, on a click, sends a view intent for a market: URI built from this
 * app's own package name.
 */
package com.peltevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.peltevio.R;

/**
 * Tells the user this version is no longer supported and opens its store page. BaseActivity lets
 * it show whether or not a user is logged in.
 */
public class ForceUpgrade extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_upgrade);
    }

    /**
     * Public with a single View argument, the form an android:onClick handler set in a layout must
     * have.
     */
    public void upgradeClicked(View view) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
    }
}
