// Stand-in for the COUI UI kit's release (ease-out) interpolator (com.garberex.appcompat.animation.d_2).
package com.garberex.appcompat.animation

import android.view.animation.PathInterpolator

class d_2 : PathInterpolator(0f, 0f, 0.2f, 1f)
