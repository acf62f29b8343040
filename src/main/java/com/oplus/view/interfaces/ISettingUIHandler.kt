/*
 * Hands three Boolean visibility settings to observers and takes setting-button clicks.
 */
package com.oplus.view.interfaces

import x9.c_2

interface ISettingUIHandler {
    fun subscribeShowSceneData(observer: c_2<Boolean>)

    fun subscribeShowAppLabel(observer: c_2<Boolean>)

    fun subscribeRecentDataShow(observer: c_2<Boolean>)

    fun onSettingBtnClicked()
}
