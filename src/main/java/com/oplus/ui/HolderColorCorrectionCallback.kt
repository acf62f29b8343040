/*
 * Refreshes color correction on the holder at index. It is skipped when no holder is bound there
 * or the holder is not a VideoAssistantHolder.
 */
package com.oplus.ui

import com.oplus.holder.VideoAssistantHolder
import callback.NullaryCallback

class HolderColorCorrectionCallback(private val realme:UserPanelRealme,private val index:Int):NullaryCallback {

    override fun invoke() {
        val holder=(realme.mUserList.findViewHolderForAdapterPosition(index)as?
                VideoAssistantHolder)
        holder?.notifyColorCorrectionChanged()
    }
}
