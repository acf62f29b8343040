/*
 * Gives a number's sign as 1, -1 or 0, judged after truncating to Int, so 0.7 and -0.7 both give
 * 0.
 */
package com.oplus.view.utils

fun <T : Number> T.getSign(): Int = if (this.toInt() > 0) 1 else if (this.toInt() < 0) -1 else 0
