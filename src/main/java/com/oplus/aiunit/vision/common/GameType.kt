/*
 * Pairs each game constant with a short lowercase string alias.
 */
package com.oplus.aiunit.vision.common

enum class GameType(val alias: String) {
    WZ("wz"),
    CJ("cj")
}
