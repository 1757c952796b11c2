/*
 * Builds the about screen by joining the app name, the installed version name and the about text
 * into one label.
 */
package com.telvaza.calm.music;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/**
 * The app's name, version and what it does.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the label reads "Version " with
            // nothing after it.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        TextView tvAbout = findViewById(R.id.tvAbout);
        tvAbout.setText(getString(R.string.app_name) + "\nVersion " + version + "\n\n" + getString(R.string.about_text));
    }
}
