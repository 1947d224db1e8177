/*
 * Turns 16-bit little-endian mono PCM bytes into floats. Each frame's two bytes form a signed
 * sample, which is divided by 32768.
 */
package com.alvanix.violintools.sound_analysis;

/**
 * Converts mono 16-bit little-endian PCM into floats in [-1, 1).
 */
public class AudioFloatConverter {

    public void toFloatArray(byte[] in, int inOffset, float[] out, int outOffset, int frames) {
        for (int i = 0; i < frames; i++) {
            int low = in[inOffset + 2 * i] & 0xFF;
            int high = in[inOffset + 2 * i + 1];
            out[outOffset + i] = (short) ((high << 8) | low) / 32768.0F;
        }
    }
}
