/*
 * Base for the settings activities. onCreate inflates getLayoutId (main_layout unless overridden),
 * makes the status bar transparent with dark text and registers the activity with ActivityTracker.
 */
package com.oplus.smartsidebar.settings

import com.coloros.smartsidebar.R

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.coloros.common.utils.StatusBarUtils
import activity.ActivityTracker

abstract class BaseActivity : AppCompatActivity() {

    open fun getLayoutId(): Int {
        return R.layout.main_layout
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        StatusBarUtils.setStatusBarTransparentAndBlackFont(this)
        ActivityTracker.getInstance().register(this)
    }
}
