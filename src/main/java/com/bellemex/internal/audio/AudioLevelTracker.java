/*
 * Maps raw audio level samples onto a 0-to-10 scale between a configured minimum and maximum, and
 * keeps a running mean of all samples. When the silence timeout is positive, each sample is also
 * checked against a threshold given as a percentage of the range. A run of quiet samples longer
 * than the timeout sets a timeout flag, but only after some sample has gone above the range
 * midpoint. reset clears this per-recording state so one instance can be reused.
 */
package com.bellemex.internal.audio;

import android.os.SystemClock;

public class AudioLevelTracker {

    private static final double SCALE = 10;

    private double minValue;

    private double maxValue;

    private float average;

    private int sampleCount;

    private float thresholdPercent;

    private long silenceTimeout;

    private boolean done;

    private final double step;

    private long silenceStart;

    private boolean timedOut;

    private boolean passedMidpoint;

    public AudioLevelTracker(double minValue, double maxValue) {
        // Passing -1 turns off silence tracking, since isTimeoutEnabled needs a positive timeout.
        this(minValue, maxValue, -1, -1);
    }

    public AudioLevelTracker(double minValue, double maxValue, long silenceTimeout, float silenceThresholdPercent) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.silenceTimeout = silenceTimeout;
        this.thresholdPercent = silenceThresholdPercent;
        // This is the width of one scale unit; for example, min 40 and max 80 give a step of 4.
        step = (maxValue - minValue) / SCALE;
        reset();
    }

    public void reset() {
        average = 0;
        sampleCount = 0;
        done = false;
        silenceStart = 0;
        timedOut = false;
        passedMidpoint = false;
    }

    public boolean isDone() {
        return done;
    }

    private float normalize(float value) {
        // The offset from minValue is floored, divided by step, then clamped to 0..SCALE. With min
        // 40: 63.7 gives floor 23, so 23/4 = 5.75; 30 clamps to 0; 95 clamps to 10.
        return (float) Math.min(SCALE, Math.max(Math.floor(value - minValue) / step, 0.0));
    }

    public float addSample(float sample) {
        if (isTimeoutEnabled()) {
            long time = SystemClock.uptimeMillis();
            if (isBelowThreshold(sample)) {
                // A silenceStart of 0 means no quiet run is in progress, so the first quiet sample
                // starts one.
                if (silenceStart == 0) {
                    silenceStart = time;
                } else if (time - silenceStart > silenceTimeout) {
                    if (passedMidpoint) {
                        timedOut = true;
                    }
                }
            } else {
                // A loud sample restarts the silence clock.
                silenceStart = time;
            }
        }
        sampleCount += 1;
        // Incremental mean: an average of 50 over 2 samples plus a new 56 gives (100+56)/3 = 52.
        average = (average * (sampleCount - 1) + sample) / sampleCount;

        return normalize(sample);
    }

    private boolean isTimeoutEnabled() {
        return silenceTimeout > 0;
    }

    private boolean isBelowThreshold(float sample) {
        boolean retval = false;
        if (isTimeoutEnabled()) {
            // For example, a range of 40..80 at 10 percent counts samples under 44 as quiet.
            retval = (sample - minValue) < ((maxValue - minValue) * thresholdPercent / 100);
            if (!retval && !passedMidpoint) {
                passedMidpoint = (sample - minValue) > ((maxValue - minValue) / 2);
            }
        }
        return retval;

    }

}
