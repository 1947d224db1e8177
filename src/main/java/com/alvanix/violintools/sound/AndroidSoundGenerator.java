/*
 * Builds MIDI files from note lists and plays them back on Android. createAudio writes a tempo
 * track and a violin note track into a violintools folder under external DCIM, placing the notes
 * one after another, and returns the file name relative to that folder; startPlaying and
 * deleteAudioFile prepend the same folder to a name. One MediaPlayer at a time is kept in mPlayer,
 * created by startPlaying and released by stopPlaying.
 */
package com.alvanix.violintools.sound;

import android.media.MediaPlayer;
import android.os.Environment;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.leff.midi.MidiFile;
import com.leff.midi.MidiTrack;
import com.leff.midi.event.ProgramChange;
import com.leff.midi.event.meta.Tempo;
import com.leff.midi.event.meta.TimeSignature;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class AndroidSoundGenerator implements ISoundGenerator
{
    /**
     * Null when nothing is loaded, and isPlaying reports false then.
     */
    MediaPlayer mPlayer;

    /**
     * Maps names such as G3, C4# or B3b to MIDI note numbers, from G3 = 55 up to F6# = 90; keys
     * must match MusicalNote.getOriginalNote.
     */
    private ArrayMap<String, Integer> midiNotes = new ArrayMap<String, Integer>();
    private String baseFolder;

    public AndroidSoundGenerator()
    {
        baseFolder = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_DCIM + "/violintools/";
        ensureDirectoryExist();
        setMidiNotes();
    }

    private void ensureDirectoryExist()
    {
        File folder = new File(baseFolder);
        if (!folder.exists())
        {
            // mkdir creates only the final folder level.
            folder.mkdir();
        }
    }

    private void setMidiNotes()
    {
        midiNotes.put("G3", 55);
        midiNotes.put("G3#", 56);// aka A-flat 3
        midiNotes.put("A3", 57);
        midiNotes.put("B3b", 58); // aka A-sharp 3
        midiNotes.put("B3", 59);

        midiNotes.put("C4", 60);
        midiNotes.put("C4#", 61); // aka D-flat 4
        midiNotes.put("D4", 62);
        midiNotes.put("E4b", 63); // aka D-sharp 4
        midiNotes.put("E4", 64);
        midiNotes.put("F4", 65);
        midiNotes.put("F4#", 66);// aka G-flat 4
        midiNotes.put("G4", 67);
        midiNotes.put("G4#", 68); // aka A-flat 4
        midiNotes.put("A4", 69);
        midiNotes.put("B4b", 70); // aka A-sharp 4
        midiNotes.put("B4", 71);

        midiNotes.put("C5", 72);
        midiNotes.put("C5#", 73); // aka D-flat 5
        midiNotes.put("D5", 74);
        midiNotes.put("E5b", 75); // aka D-sharp 5
        midiNotes.put("E5", 76);
        midiNotes.put("F5", 77);
        midiNotes.put("F5#", 78); // aka G-flat 5
        midiNotes.put("G5", 79);
        midiNotes.put("G5#", 80);// aka A-flat 5
        midiNotes.put("A5", 81);
        midiNotes.put("B5b", 82);// aka A-sharp 5
        midiNotes.put("B5", 83);

        midiNotes.put("C6", 84);
        midiNotes.put("C6#", 85); // aka D-flat 6
        midiNotes.put("D6", 86);
        midiNotes.put("E6b", 87); // aka D-sharp 6
        midiNotes.put("E6", 88);
        midiNotes.put("F6", 89);
        midiNotes.put("F6#", 90); // aka G-flat 6
    }

    /**
     * Ticks = ms × bpm × ppq / 60000 in int arithmetic, truncated, so the product must fit in an
     * int. At 120 bpm and 1000 ppq, 500 ms gives 1000 ticks, one beat.
     */
    private long ms2Ticks(int ms, int bpm, int ppq)
    {
        return (ms * bpm * ppq) / 60000;
    }

    @Override
    public String createAudio(Array<MusicalNote> notes, int bpm)
    {
        return this.createAudio(notes, bpm, "tempfile1234_violintools.midi");
    }

    @Override
    public String createAudio(Array<MusicalNote> notes, int bpm, String projectName)
    {
        // Ticks per quarter note, also passed to ms2Ticks.
        int resolution = 1000;
        String filename = projectName + ".midi";

        MidiTrack tempoTrack = new MidiTrack();
        MidiTrack noteTrack = new MidiTrack();

        TimeSignature ts = new TimeSignature();
        // 4/4 time, 24 MIDI clocks per metronome click, 8 thirty-second notes per quarter.
        ts.setTimeSignature(4, 4, 24, 8);
        Tempo tempo = new Tempo();
        tempo.setBpm(bpm);

        tempoTrack.insertEvent(ts);
        tempoTrack.insertEvent(tempo);

        // program change 40 = violin
        ProgramChange pch = new ProgramChange(0, 0, 40);
        noteTrack.insertEvent(pch);

        // Running start tick, so each note begins where the previous one ended.
        long acumTicks = 0;
        for (MusicalNote note : notes)
        {
            // A name missing from midiNotes yields null, whose unboxing throws; that note is
            // skipped without advancing acumTicks, so the next note takes its place. Notes go on
            // channel 0 at velocity 127.
            try {
                final long ticks = ms2Ticks(note.getDurationMS(), bpm, resolution);
                Gdx.app.log("ViolinTools",
                        "Adding note to midi file: " + (int)note.getFrequency() + " " + note.getOriginalNote() + " " + note.getDurationMS() + " Ticks: " + ticks);
                noteTrack.insertNote(0, midiNotes.get(note.getOriginalNote()), 127, acumTicks, ticks);
                acumTicks += ticks;
            }
            catch (Exception ignored)
            {

            }
        }

        ArrayList<MidiTrack> tracks = new ArrayList<MidiTrack>();
        tracks.add(tempoTrack);
        tracks.add(noteTrack);

        MidiFile midi = new MidiFile(resolution, tracks);

        // Write the MIDI data to a file
        File output = new File(baseFolder + filename);
        try
        {
            midi.writeToFile(output);
        }
        catch(IOException e)
        {
            // A write failure is printed, and no filename is returned.
            System.err.println(e);
            return null;
        }

        return filename;
    }

    @Override
    public void startPlaying(String filename) throws CoreSoundException
    {
        // A call while a file is still playing fails instead of cutting it off.
        if (this.isPlaying())
        {
            throw new CoreSoundException("AudioManager is already playing!");
        }
        // The player of the last file, done or failed, is freed before a new one is made.
        stopPlaying();
        mPlayer = new MediaPlayer();
        try {
            mPlayer.setDataSource(baseFolder + filename);
            // Prepares synchronously. On failure the player is freed and the caller told.
            mPlayer.prepare();
            mPlayer.start();
        }
        catch (Exception _exc)
        {
            Gdx.app.log("ViolinTools", "AndroidAudioManager player prepare call failed");
            stopPlaying();
            throw new CoreSoundException("AndroidAudioManager player prepare call failed");
        }
    }

    @Override
    public boolean isPlaying()
    {
        return mPlayer != null? mPlayer.isPlaying() : false;
    }

    @Override
    public void stopPlaying()
    {
        if (mPlayer != null)
        {
            // Released and nulled, so isPlaying is false and startPlaying can build a new player.
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void deleteAudioFile(String filename)
    {
        File audioFile = new File(baseFolder + filename);
        if (audioFile.exists())
        {
            // Does nothing when the file does not exist.
            audioFile.delete();
        }
    }
}
