/*
 * Lists the four right-angle rotation corrections, each carrying its angle in degrees as value.
 */
package com.oplus.aiunit.vision.client

enum class Rotate(val value: Int) {
    /**
     * 不进行角度矫正
     */
    R_O(0),
    /**
     * 进行90度角度矫正
     */
    R_90(90),
    /**
     * 进行180度角度矫正
     */
    R_180(180),
    /**
     * 进行270度角度矫正
     */
    R_270(270)
}
