package com.oplus.smartsidebar.panelview.calvovo.custom

import android.view.animation.Interpolator
import android.view.animation.PathInterpolator

/**
 * The soft ease-in-out curve of the panel's fades and guide animations.
 */
class SmoothInterpolator : Interpolator by PathInterpolator(0.33f, 0f, 0.67f, 1f)
