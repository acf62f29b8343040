/*
 * Base activity for settings screens. It inflates the shared main layout, applies the status bar
 * setup, finishes on the home/up item and places a given fragment into main_content. Orientation
 * is reapplied on every window focus change: sensor-driven on tablets and fixed otherwise.
 */
package com.coloros.common.settings;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.e_2;

import com.coloros.common.utils.StatusBarUtils;
import com.coloros.smartsidebar.R;
import com.oplus.view.utils.ResourceUtil;

/**
 * Base settings activity
 */
public class BaseSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        StatusBarUtils.setStatusBarVisibility(this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on both gaining and losing focus.
        setRequestedOrientation();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The item is still passed to super after finish.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    protected void switchToFragment(e_2 fragment) {
        getSupportFragmentManager().a().a(R.id.main_content, fragment).b();
    }

    private void setRequestedOrientation() {
        if (ResourceUtil.Companion.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
        }
    }
}
