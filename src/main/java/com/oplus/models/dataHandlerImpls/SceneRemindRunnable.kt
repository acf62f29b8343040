/*
 * Delayed reminder that shows the anim only if the user is still on the scene package it was
 * scheduled for, then records the count plus one and the scheduling time.
 */
package com.oplus.models.dataHandlerImpls

import com.oplus.repository.local.SharedPrefsHelper

internal class SceneRemindRunnable(
        private val scenePackage: String?,
        private val show: (boolean: Boolean) -> Boolean,
        private val count: Int,
        private val time: Long): Runnable {
    override fun run() {
        if (scenePackage == SceneDataHandlerImpl.mLastCheckedPackage &&
            SceneDataHandlerImpl.mLastCheckedPackage == SceneDataHandlerImpl.mLastScenePackage) {
            if(show(true)) {//展示成功才累计提醒次数
                SharedPrefsHelper.putInt(scenePackage + SceneDataHandlerImpl.SP_COUNT_SUFFIX, count + 1)
                SharedPrefsHelper.putLong(scenePackage + SceneDataHandlerImpl.SP_TIME_SUFFIX, time)
            }
        }
    }
}
