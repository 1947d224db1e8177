/*
 * Record, play back and delete audio files, each named relative to the implementation's storage
 * folder.
 */
package com.alvanix.violintools.sound_analysis;

public interface IAudioManager {
    void startRecording(String filename) throws SoundException;

    void stopRecording();

    void startPlaying(String filename) throws SoundException;

    void stopPlaying();

    boolean isPlaying();

    void deleteAudioFile(String filename);

}
