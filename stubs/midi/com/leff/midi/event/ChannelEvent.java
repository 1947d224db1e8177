/*
 * Replacement for android-midi-lib: see MidiEvent.
 */
package com.leff.midi.event;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.ShortMessage;

/**
 * A channel message: note on, note off or program change.
 */
public class ChannelEvent extends MidiEvent {

    private final int command;
    private final int channel;
    private final int data1;
    private final int data2;

    public ChannelEvent(long tick, int command, int channel, int data1, int data2) {
        super(tick);
        this.command = command;
        this.channel = channel;
        this.data1 = data1;
        this.data2 = data2;
    }

    @Override
    public MidiMessage toMessage() throws InvalidMidiDataException {
        return new ShortMessage(command, channel, data1, data2);
    }
}
