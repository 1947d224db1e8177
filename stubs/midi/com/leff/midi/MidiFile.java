/*
 * Replacement for android-midi-lib: see event.MidiEvent.
 */
package com.leff.midi;

import com.leff.midi.event.MidiEvent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Track;

/**
 * A type 1 Standard MIDI File of the given tracks, in ticks per quarter note.
 */
public class MidiFile {

    private final int resolution;
    private final ArrayList<MidiTrack> tracks;

    public MidiFile(int resolution, ArrayList<MidiTrack> tracks) {
        this.resolution = resolution;
        this.tracks = tracks;
    }

    public void writeToFile(File output) throws IOException {
        try {
            Sequence sequence = new Sequence(Sequence.PPQ, resolution);
            for (MidiTrack midiTrack : tracks) {
                Track track = sequence.createTrack();
                for (MidiEvent event : midiTrack.getEvents()) {
                    track.add(new javax.sound.midi.MidiEvent(event.toMessage(), event.getTick()));
                }
            }
            // Always writes a type 1 file, even for a single track, where android-midi-lib's
            // MidiFile writes type 0 when it holds only one track.
            MidiSystem.write(sequence, 1, output);
        } catch (InvalidMidiDataException e) {
            throw new IOException(e);
        }
    }
}
