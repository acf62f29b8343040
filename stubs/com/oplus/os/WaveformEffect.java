// Stand-in for the vendor framework's linear-motor waveform (com.oplus.os.WaveformEffect) and its builder.
package com.oplus.os;

public class WaveformEffect {
    public final int effectType;
    public final boolean effectLoop;
    public final int usageHint;

    WaveformEffect(int effectType, boolean effectLoop, int usageHint) {
        this.effectType = effectType;
        this.effectLoop = effectLoop;
        this.usageHint = usageHint;
    }

    public static class Builder {
        private int mEffectType;
        private boolean mEffectLoop;
        private int mUsageHint;

        public Builder setEffectType(int type) {
            mEffectType = type;
            return this;
        }

        public Builder setEffectLoop(boolean loop) {
            mEffectLoop = loop;
            return this;
        }

        public Builder setUsageHint(int hint) {
            mUsageHint = hint;
            return this;
        }

        public WaveformEffect build() {
            return new WaveformEffect(mEffectType, mEffectLoop, mUsageHint);
        }
    }
}
