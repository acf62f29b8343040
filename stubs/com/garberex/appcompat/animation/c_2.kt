// Stand-in for the COUI UI kit's ease interpolator (com.garberex.appcompat.animation.c_2).
package com.garberex.appcompat.animation

import android.view.animation.PathInterpolator

class c_2 : PathInterpolator(0.33f, 0f, 0.67f, 1f)
