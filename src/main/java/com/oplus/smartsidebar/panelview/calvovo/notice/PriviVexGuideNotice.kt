/*
 * Shows a guide dialog with a swipeable carousel, a page-dot indicator, an optional cloud-sync
 * checkbox and one confirm button, and reports the user's choice through the event callback as
 * TRANSFER_DOCK_DISAGREE_CLOUD_SYNC (0) or TRANSFER_DOCK_AGREE_CLOUD_SYNC (1). initAndShowDialog
 * inflates the layout, wires the pager to the indicator, wires the checkbox and button, then
 * builds and shows the dialog. The dialog is held in alertDialog until it is dismissed, when the
 * reference is cleared and the dismiss callback runs. showNotice can only re-show a dialog that
 * already exists and never builds one, so initAndShowDialog has to run first.
 */
package com.oplus.smartsidebar.panelview.calvovo.notice

import com.coloros.smartsidebar.R

import android.content.DialogInterface
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.viewpager2.widget.ViewPager2
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import app.res.ViewIds
import com.coloros.common.App
import com.coloros.calvovo.utils.DebugLog
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.checkbox.COUICheckBox
import com.garberex.appcompat.indicator.COUIPageIndicator
import com.garberex.appcompat.textview.COUITextView
import com.oplus.smartsidebar.panelview.privivex.cloudsync.util.CloudSyncSwitchHelper
import com.oplus.smartsidebar.settings.widgets.CalvoVoCarouselPreference
import com.oplus.smartsidebar.utils.BlurUtil
import com.oplus.smartsidebar.utils.TextStyleUtil
import com.oplus.smartsidebar.utils.AlertDialogBuilder

class PriviVexGuideNotice(private val mOnDialogEventCallBack: ((Int) -> Unit)?,
                              private val mOnDismissCallBack: (() -> Unit)?) {

    private var alertDialog:AlertDialog? = null

    companion object {
        private const val TAG = "PriviVexGuideNotice"
        const val TRANSFER_DOCK_DISAGREE_CLOUD_SYNC = 0
        const val TRANSFER_DOCK_AGREE_CLOUD_SYNC = 1
        private const val TRANSFER_DOCK_DIALOG_RES = 2
    }

    private fun initPriviVexGuideViewPager(view: View) {
        val priviVexCarouselAdapter = CalvoVoCarouselPreference.CarouselAdapter(TRANSFER_DOCK_DIALOG_RES)
        val viewPager2 = view.requireViewById<ViewPager2>(ViewIds.view_pager)
        viewPager2.adapter = priviVexCarouselAdapter

        val indicator = view.requireViewById<COUIPageIndicator>(ViewIds.cpi)
        // The dot count comes from the adapter, so the indicator always has one dot per carousel
        // page.
        indicator.dotsCount = priviVexCarouselAdapter.itemCount
        setPagerCallback(viewPager2, indicator)
        // Tapping a dot moves the pager to that page, which then fires the page callbacks below.
        indicator.setOnDotClickListener { position: Int ->
            viewPager2.setCurrentItem(position)
        }
    }

    private fun setPagerCallback(viewPager2: ViewPager2, indicator: COUIPageIndicator) {
        // Every pager event (scroll state, scroll offsets, selected page) is passed on to the
        // indicator, so the dots follow the user's swipes.
        viewPager2.registerOnPageChangeCallback(object : OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                indicator.q(state)
            }

            override fun onPageScrolled(
                position: Int, positionOffset: Float, positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                indicator.r(position, positionOffset, positionOffsetPixels)
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                indicator.s(position)
                // This cast only holds because initPriviVexGuideViewPager sets a CarouselAdapter;
                // any other adapter would throw ClassCastException here.
                val carouselAdapter = viewPager2.adapter as CalvoVoCarouselPreference.CarouselAdapter
                val count = carouselAdapter.getItemCount()
                // Only the selected page animates. For example, with 3 pages and position 1, pages
                // 0 and 2 are stopped and page 1 is played.
                for (i in 0 until count) {
                    if (i == position) carouselAdapter.playAnimation(i) else carouselAdapter.stopAnimation(
                        i
                    )
                }
            }
        })
    }

    private fun showAlertDialog(view: View) {
        val builder = AlertDialogBuilder(App.getInstance().dialogContext)
        builder.setView(view)
        builder.setWindowType(2314)
        // Blur is applied to the builder before create(), so the created dialog has it.
        BlurUtil.applyDialogBlur(builder)
        alertDialog = builder.create()
        alertDialog?.apply {
            setOnKeyListener { _: DialogInterface?, keyCode: Int, event: KeyEvent? ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event != null && event.action == KeyEvent.ACTION_UP) {
                    this.dismiss()
                    return@setOnKeyListener true
                }
                false
            }
            // This runs on every dismissal (the button, Back or dismissNotice). Clearing the
            // reference makes isShowing return false and turns showNotice into a no-op.
            setOnDismissListener {
                alertDialog = null
                mOnDismissCallBack?.invoke()
            }

        }
        alertDialog?.show()
    }

    fun dismissNotice() {
        if (alertDialog != null && alertDialog!!.isShowing) {
            alertDialog!!.dismiss()
        }
        // The reference is cleared even when the dialog was not showing, so the instance cannot
        // show that dialog again.
        alertDialog = null
    }

    fun initAndShowDialog() {
        val view = LayoutInflater.from(App.getInstance().dialogContext)
            .inflate(R.layout.guide_dialog_transfer_dack, null)

        initPriviVexGuideViewPager(view)
        initCheckBoxAndButton(view, mOnDialogEventCallBack)
        showAlertDialog(view)
    }

    fun initCheckBoxAndButton(view: View, callback: ((Int) -> Unit)?) {
        val checkBox = view.findViewById<COUICheckBox>(ViewIds.checkbox)
        val checkBoxView = view.findViewById<LinearLayout>(ViewIds.checkbox_layout)
        // When cloud sync is off, the checkbox is forced unchecked and its row is hidden, so the
        // button can only report disagree.
        if (CloudSyncSwitchHelper.isCloudOff(false)) {
            checkBox.isChecked = false
            checkBoxView.visibility = View.GONE
        } else {
            val checkSummary = view.requireViewById<COUITextView>(ViewIds.checkbox_summary)
            TextStyleUtil.applyCaptionStyle(checkSummary)
            // The whole row acts as the toggle. Any state other than 0 or 2 is left unchanged.
            checkBoxView.setOnClickListener {
                // 在未选中(0)与全选(2)之间切换
                when (checkBox.state) {
                    0 -> {
                        checkBox.state = 2
                    }
                    2 -> {
                        checkBox.state = 0
                    }
                }
            }
        }

        val agreeButton = view.findViewById<COUIButton>(ViewIds.button)
        agreeButton.setOnClickListener {
            // The checkbox decides the reported value. The callback is invoked before the dialog
            // is dismissed in both branches.
            if (checkBox.isChecked) {
                DebugLog.d(TAG, "checkbox is ${checkBox.state}")
                callback?.invoke(TRANSFER_DOCK_AGREE_CLOUD_SYNC)
                alertDialog?.dismiss()
            } else {
                callback?.invoke(TRANSFER_DOCK_DISAGREE_CLOUD_SYNC)
                alertDialog?.dismiss()
            }
        }
    }

    fun isShowing(): Boolean {
        return alertDialog != null && alertDialog!!.isShowing
    }

    fun showNotice() {
        // This only re-shows a dialog that exists but is hidden. Once it has been dismissed,
        // alertDialog is null and nothing happens.
        if (alertDialog != null && !alertDialog!!.isShowing) {
            alertDialog!!.show()
        }
    }
}
