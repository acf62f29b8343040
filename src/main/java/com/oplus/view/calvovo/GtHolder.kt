/*
 * Binds an item to the GT mode state that GtUtil reports, picking the on or off icon and text on
 * each bindData call. A click on the doubt icon reports -100 through onItemClick and sends the GT
 * mode video state. A click on the image, the text or any other view flips GT mode and also
 * reports -100.
 */
package com.oplus.view.calvovo

import android.view.View
import android.widget.ImageView
import com.coloros.smartsidebar.R
import com.oplus.view.utils.GtUtil

class GtHolder(itemView: View, onItemClick: (Int) -> Unit = {}) : SceneHolder(itemView, onItemClick) {
	private var mDoubt: ImageView? = null

	fun bindData() {
		if (GtUtil.isGTModeOn(itemView.context)) {
			mImg?.setImageResource(R.drawable.ic_gt_mode_on)
			mTxt?.setText(R.string.coloros_ep_gt_mode_open)
		} else {
			mImg?.setImageResource(R.drawable.ic_gt_mode_off)
			mTxt?.setText(R.string.coloros_ep_gt_mode_close)
		}
	}

	override fun onClick(v: View?) {
		when (v?.id) {
			R.id.doubt -> {
				onItemClick(-100)
				GtUtil.sendGtmodeVideoState(v.context)
			}
			R.id.img -> {
				GtUtil.switchGtMode(v.context, !GtUtil.isGTModeOn(v.context))
				onItemClick(-100)
			}
			R.id.txt -> {
				onItemClick(-100)
				GtUtil.switchGtMode(v.context, !GtUtil.isGTModeOn(v.context))
			}
			else -> {
				onItemClick(-100);
				GtUtil.switchGtMode(v?.context, !GtUtil.isGTModeOn(v?.context))
			}
		}
	}

	// mImg and mTxt are inherited from SceneHolder, and only mDoubt is looked up here; this holder
	// listens to clicks on all three.
	init {
		mDoubt = itemView.findViewById(R.id.doubt)
		mDoubt?.setOnClickListener(this)
		mImg?.setOnClickListener(this)
		mTxt?.setOnClickListener(this)
	}

}
