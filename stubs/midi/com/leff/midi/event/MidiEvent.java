/*
 * Replacement for android-midi-lib, which no registry here serves: only the members that
 * AndroidSoundGenerator calls, writing real Standard MIDI Files through javax.sound.midi.
 */
package com.leff.midi.event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;

/**
 * An event at a tick of its track.
 */
public abstract class MidiEvent {

    protected long tick;

    protected MidiEvent(long tick) {
        this.tick = tick;
    }

    public long getTick() {
        return tick;
    }

    public abstract MidiMessage toMessage() throws InvalidMidiDataException;
}
