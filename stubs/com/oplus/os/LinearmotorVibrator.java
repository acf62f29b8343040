// Stand-in for the vendor framework's linear-motor vibrator service (com.oplus.os.LinearmotorVibrator):
// records the effects it is asked to play.
package com.oplus.os;

import java.util.ArrayList;
import java.util.List;

public class LinearmotorVibrator {
    private final List<WaveformEffect> mPlayed = new ArrayList<>();

    public synchronized void vibrate(WaveformEffect effect) {
        mPlayed.add(effect);
    }

    public synchronized List<WaveformEffect> getPlayed() {
        return new ArrayList<>(mPlayed);
    }
}
