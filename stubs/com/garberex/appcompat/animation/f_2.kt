// Stand-in for the COUI UI kit's move-ease interpolator (com.garberex.appcompat.animation.f_2).
package com.garberex.appcompat.animation

import android.view.animation.PathInterpolator

class f_2 : PathInterpolator(0.3f, 0f, 0.1f, 1f)
