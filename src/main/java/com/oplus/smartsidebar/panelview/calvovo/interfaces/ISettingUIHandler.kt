/*
 * Exposes three boolean settings streams, for scene data, recent data and app labels, plus the
 * settings button click.
 */
package com.oplus.smartsidebar.panelview.calvovo.interfaces

import io.reactivex.rxjava3.functions.Consumer as ValueObserver

interface ISettingUIHandler {

    fun subscribeShowSceneData(observer: ValueObserver<Boolean>)

    fun subscribeRecentDataShow(observer: ValueObserver<Boolean>)

    fun subscribeShowAppLabel(observer: ValueObserver<Boolean>)

    fun onSettingBtnClicked()

}
