/*
 * Checks, on each call, whether the device vibrator can vary its strength.
 */
package v4

import android.content.Context
import android.os.Vibrator

/**
 * Vibration motor kind: a linear motor is one whose strength can be set (amplitude control).
 */
object VibrateUtils {
    @JvmStatic
    fun isLinearMotor(context: Context): Boolean {
        // A null or non-Vibrator service answers false, and so does a device without a vibrator.
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return false
        return vibrator.hasVibrator() && vibrator.hasAmplitudeControl()
    }
}
