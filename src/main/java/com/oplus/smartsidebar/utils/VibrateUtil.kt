/*
 * Plays a linear-motor haptic effect only when the haptic_feedback_enabled setting is 1, and a
 * missing setting counts as 1. A null context skips the vibration without logging. Any thrown
 * error also skips it and is logged.
 */
package com.oplus.smartsidebar.utils

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.coloros.calvovo.utils.DebugLog
import com.oplus.os.LinearmotorVibrator
import com.oplus.os.WaveformEffect

object VibrateUtil {

    @JvmStatic
    @SuppressLint("WrongConstant")
    fun vibrate(context: Context?, effects: Int = 0) {
        try {
            if (context == null) return
            val vibrateWhenTouch =
                Settings.System.getInt(context.contentResolver, "haptic_feedback_enabled", 1)
            if (vibrateWhenTouch != 1) {
                DebugLog.d("VibrateUtil", "vibrate, vibrateWhenTouch == 0 return")
                return
            }
            // If the service is absent or is not a LinearmotorVibrator, the result is null and no
            // vibration plays, but "vibrate success" is still logged.
            val vibrator = context.getSystemService("linearmotor") as? LinearmotorVibrator
            val vibe =
                WaveformEffect.Builder().setEffectType(effects).build() //Linear Motor Effect here
            vibrator?.let {
                it.vibrate(vibe)
            }
            DebugLog.d("VibrateUtil", "vibrate success")
        } catch (e: Throwable) {
            DebugLog.e("VibrateUtil", "vibrate, error = $e")
        }
    }
}
