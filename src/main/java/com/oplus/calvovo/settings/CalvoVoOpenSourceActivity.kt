/*
 * Shows the open-source license text from the app's assets under a transparent status bar and
 * navigation bar. It sets the layout first. On an unfolded screen, the app bar then swaps its
 * first child for a spacer as tall as the status bar. AppBarUtil reports the app bar's height, and
 * the scroll view is padded by that height plus a fixed gap. Last, the text view is filled from
 * the asset file.
 */
package com.oplus.calvovo.settings

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import com.coloros.common.settings.BaseActivity
import com.coloros.common.settings.helper.AppBarUtil
import com.coloros.common.settings.helper.OnAppBarLayoutMeasuredCallback
import com.coloros.common.settings.others.ThemeBundleUtils
import com.coloros.common.utils.StatusBarUtils
import com.coloros.smartsidebar.R
import com.google.android.material.appbar.AppBarLayout
import com.oplus.view.utils.CalvoVoFileUtil
import com.oplus.view.utils.ResourceUtil
import i0.v_2

class CalvoVoOpenSourceActivity : BaseActivity() {
    companion object OpenSourceCompanion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edge_panel_open_source)

        StatusBarUtils.setStatusBarTransparentAndBlackFont(this)
        StatusBarUtils.setTransparentNavigationBar(this)

        val scrollView = findViewById<ScrollView>(R.id.scrollView)
        val dividerLine = findViewById<View>(R.id.divider_line)

        if (ResourceUtil.isUnFoldScreen()) {
            val appBarLayout = findViewById<AppBarLayout>(R.id.appbar_layout)
            // This runs on every insets dispatch, so the first child is replaced each time;
            // removeViewAt(0) needs the app bar to have at least one child.
            appBarLayout.setOnApplyWindowInsetsListener { _: View, insets: WindowInsets ->
                // Replace the app bar's first child with a spacer as tall as the status bar
                val statusInsets = insets.getInsetsIgnoringVisibility(WindowInsets.Type.statusBars())
                // Because the status bar height is taken while ignoring visibility, the spacer
                // keeps its height while the bar is hidden; a top inset of 80 px gives a
                // full-width spacer 80 px tall.
                val statusImage = ImageView(baseContext)
                statusImage.scaleType = ImageView.ScaleType.FIT_XY
                statusImage.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    statusInsets.top
                )
                appBarLayout.removeViewAt(0)
                appBarLayout.addView(statusImage, 0, statusImage.layoutParams)
                // The insets are returned unchanged, so this listener consumes none of them.
                insets
            }
        }
        AppBarUtil.setupWithActivity(this,
            object : OnAppBarLayoutMeasuredCallback {
                override fun onMeasured(appBarTotalHeight: Int) {
                    // The app bar height plus the coui_list_to_ex_top_padding dimension: for
                    // example, a 300 px app bar and a 24 px gap give 324 px of top padding.
                    val topPadding: Int =
                        (appBarTotalHeight + resources.getDimensionPixelSize(
                            R.dimen.coui_list_to_ex_top_padding
                        ))
                    scrollView.setPadding(0, topPadding, 0, 0)
                    // With clipToPadding off, content scrolling up is still drawn in the padded
                    // strip instead of being cut off at the padding edge.
                    scrollView.clipToPadding = false

                }
            })
        v_2.A0(scrollView, true)

        // Under the immersive theme the divider under the app bar is hidden.
        if (ThemeBundleUtils.getImmersiveTheme()) {
            dividerLine.visibility = View.GONE
        }


        val openSourceTextView = findViewById<TextView>(R.id.ep_open_source_content)
        openSourceTextView.setText(
            CalvoVoFileUtil.getInstance().getFromAssets(this,
                "written-offer-version-license.txt"))
    }
}
