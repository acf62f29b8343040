// Stand-in for the track SDK's environment.
package com.oplus.nearx.track.internal.common

enum class TrackEnv {
    RELEASE,
    TEST
}
