/*
 * Replacement for android-midi-lib: see MidiEvent.
 */
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;

/**
 * Set-tempo meta event at tick 0, stored as microseconds per quarter note.
 */
public class Tempo extends MidiEvent {

    private int mpqn = 500000;

    public Tempo() {
        super(0);
    }

    public void setBpm(float bpm) {
        mpqn = Math.round(60000000 / bpm);
    }

    @Override
    public MidiMessage toMessage() throws InvalidMidiDataException {
        byte[] data = { (byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn };
        return new MetaMessage(0x51, data, data.length);
    }
}
