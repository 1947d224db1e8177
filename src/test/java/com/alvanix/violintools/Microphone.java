/*
 * Feeds the shadow AudioRecord 16-bit little-endian mono samples at 22050 Hz. It gives a sine of
 * amplitude 12000 while samples remain, and zeros otherwise. Each read sleeps for as long as its
 * samples would last, so detection runs at real speed.
 */
package com.alvanix.violintools;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * What the microphone hears, in real time: a sine tone, for a while or until changed, or silence.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {

    private static final int RATE = 22050;
    private volatile double frequency;
    /**
     * volatile because the test thread sets it while the recording thread reads it.
     */
    private volatile long samplesLeft;
    private long sample;

    public void play(double hertz) {
        // Long.MAX_VALUE / RATE seconds, times RATE, stays within long range, and the tone does
        // not run out within a test.
        play(hertz, Long.MAX_VALUE / RATE);
    }

    public void play(double hertz, double seconds) {
        samplesLeft = (long) (seconds * RATE);
        frequency = hertz;
    }

    public void silence() {
        samplesLeft = 0;
    }

    @Override
    public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
        for (int i = 0; i < size / 2; i++, sample++) {
            short value = 0;
            if (samplesLeft > 0) {
                samplesLeft--;
                value = (short) (12000 * Math.sin(2 * Math.PI * frequency * sample / RATE));
            }
            data[offset + 2 * i] = (byte) value;
            data[offset + 2 * i + 1] = (byte) (value >> 8);
        }
        try {
            Thread.sleep(size / 2 * 1000L / RATE);
        } catch (InterruptedException ignored) {
        }
        return size;
    }
}
