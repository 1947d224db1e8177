/*
 * Checks Metronome.calculateSleepBpm, which turns a tempo in beats per minute into a beat length
 * in milliseconds: 60000 divided by the tempo.
 */
package com.alvanix.violintools.screens;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class MetronomeBeatTest {

    @Test
    public void beatLastsSixtySecondsOverTheTempoInWholeMilliseconds() {
        assertEquals(909, Metronome.calculateSleepBpm(66));
        assertEquals(500, Metronome.calculateSleepBpm(120));
        assertEquals(2000, Metronome.calculateSleepBpm(30));
        // 60000 / 230 is 260.87 and 60000 / 66 is 909.09, so the fraction is dropped rather than
        // rounded; rounding would give 261.
        assertEquals(260, Metronome.calculateSleepBpm(230));
    }
}
