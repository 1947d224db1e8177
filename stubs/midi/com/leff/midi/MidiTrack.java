/*
 * Replacement for android-midi-lib: see event.MidiEvent.
 */
package com.leff.midi;

import com.leff.midi.event.ChannelEvent;
import com.leff.midi.event.MidiEvent;

import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.ShortMessage;

public class MidiTrack {

    private final List<MidiEvent> events = new ArrayList<MidiEvent>();

    public void insertEvent(MidiEvent event) {
        events.add(event);
    }

    /**
     * A note on at tick and its note off duration ticks later.
     */
    public void insertNote(int channel, int pitch, int velocity, long tick, long duration) {
        insertEvent(new ChannelEvent(tick, ShortMessage.NOTE_ON, channel, pitch, velocity));
        insertEvent(new ChannelEvent(tick + duration, ShortMessage.NOTE_OFF, channel, pitch, 0));
    }

    List<MidiEvent> getEvents() {
        return events;
    }
}
