/*
 * Shows a switch row whose icon and label follow whether GtUtil reports GT mode on, and sends
 * clicks on that row to GtUtil. It extends SceneHolder and reuses its mImg, mTxt and onItemClick;
 * clicks flip the mode but do not rebind, so bindData must run again before the row shows the new
 * state.
 */
package com.oplus.view.calvovo.scene

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.coloros.smartsidebar.R
import com.oplus.view.utils.GtUtil

/**
 * Holder for the GT mode switch item
 */
class GtHolder(itemView: View, onItemClick: (Int) -> Unit = {}) :
    SceneHolder(itemView, onItemClick) {

    private var mDoubt: ImageView? = null

    init {
        mDoubt = itemView.findViewById(R.id.doubt)
        // The doubt icon, image and text each get this holder as listener, so onClick below
        // dispatches on the view id; the base init already registered itemView itself.
        mDoubt?.setOnClickListener(this)
        mImg?.setOnClickListener(this)
        mTxt?.setOnClickListener(this)
    }

    fun bindData() {
        if (GtUtil.isGTModeOn(itemView.context)) {
            mImg?.setImageResource(R.drawable.ic_gt_mode_on)
            mTxt?.setText(R.string.coloros_ep_gt_mode_open)
        } else {
            mImg?.setImageResource(R.drawable.ic_gt_mode_off)
            mTxt?.setText(R.string.coloros_ep_gt_mode_close)
        }
    }

    /**
     * click action
     *
     * @param view view click
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.doubt -> {
                // Every branch passes -100 rather than a data index; here the callback runs before
                // the video state is sent.
                onItemClick(-100)
                GtUtil.sendGtmodeVideoState(view.context)
            }

            R.id.img -> {
                // Toggles by writing the negation of the current mode, read fresh from GtUtil at
                // click time.
                GtUtil.switchGtMode(view.context, !GtUtil.isGTModeOn(view.context))
                onItemClick(-100)
            }

            R.id.txt -> {
                onItemClick(-100)
                GtUtil.switchGtMode(view.context, !GtUtil.isGTModeOn(view.context))
            }

            else -> {
                onItemClick(-100)
                GtUtil.switchGtMode(view?.context, !GtUtil.isGTModeOn(view?.context))
            }
        }
    }
}
