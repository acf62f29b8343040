// Stand-in for the COUI responsive-UI config (com.garberex.responsiveui.config.UIConfig): the fold
// states that the code computes from the configuration.
package com.garberex.responsiveui.config

class UIConfig {
    enum class Status {
        FOLD, UNFOLD, UNKNOWN
    }
}
