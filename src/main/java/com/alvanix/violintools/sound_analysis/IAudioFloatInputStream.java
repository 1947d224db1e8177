/*
 * Pausable source of audio samples, read as floats into a caller's array.
 */
package com.alvanix.violintools.sound_analysis;

public interface IAudioFloatInputStream {
    void stopRecording();

    void resumeRecording();

    boolean isRecording();

    int read(float[] b, int off, int len) throws SoundException;
}
