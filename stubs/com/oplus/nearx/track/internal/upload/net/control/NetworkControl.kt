package com.oplus.nearx.track.internal.upload.net.control

import tracknet.TrackResponse

// Stand-in for the track SDK's network control interface: sends its request and answers.
interface NetworkControl {
    fun sendRequest(): TrackResponse
}
