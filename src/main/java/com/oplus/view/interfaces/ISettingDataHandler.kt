package com.oplus.view.interfaces

import android.content.Context
import io.reactivex.rxjava3.functions.Consumer as Subscriber

/**
 * All five members are abstract, and subscribeRequestSau takes flags and a Context rather than a
 * Subscriber.
 */
interface ISettingDataHandler {
    // subscribe request sau
    fun subscribeRequestSau(ifSetPolicy: Boolean, context: Context, ifShow: Boolean)

    // subscribe show scene data
    fun subscribeShowSceneData(subscriber: Subscriber<Boolean>)

    // subscribe show app label
    fun subscribeShowAppLabel(subscriber: Subscriber<Boolean>)

    // subscribe recent data show
    fun subscribeRecentDataShow(subscriber: Subscriber<Boolean>)

    // on setting button clicked
    fun onSettingBtnClicked()
}
