/*
 * Replacement for android-midi-lib: see MidiEvent.
 */
package com.leff.midi.event.meta;

import com.leff.midi.event.MidiEvent;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiMessage;

/**
 * Time-signature meta event at tick 0; the denominator is written as its power of two.
 */
public class TimeSignature extends MidiEvent {

    private byte[] data = { 4, 2, 24, 8 };

    public TimeSignature() {
        super(0);
    }

    public void setTimeSignature(int numerator, int denominator, int meter, int division) {
        data = new byte[] { (byte) numerator, (byte) Integer.numberOfTrailingZeros(denominator), (byte) meter, (byte) division };
    }

    @Override
    public MidiMessage toMessage() throws InvalidMidiDataException {
        return new MetaMessage(0x58, data, data.length);
    }
}
