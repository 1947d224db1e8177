/*
 * Contract for building an audio file from notes at a tempo, then playing, stopping and deleting
 * it by file name.
 */
package com.alvanix.violintools.sound;

import com.badlogic.gdx.utils.Array;

public interface ISoundGenerator
{
    String createAudio(Array<MusicalNote> notes, int bpm);
    String createAudio(Array<MusicalNote> notes, int bpm, String projectName);

    void startPlaying(String fileName) throws CoreSoundException;

    boolean isPlaying();

    void stopPlaying();

    void deleteAudioFile(String audioFileName);
}
