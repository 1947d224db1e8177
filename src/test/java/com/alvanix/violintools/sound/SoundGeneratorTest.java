/*
 * Builds a MIDI file from three notes with the app's sound generator and reads it back with
 * javax.sound.midi to check the tempo and note events. It then checks that playback cannot run
 * twice at once and that deleting removes the file.
 */
package com.alvanix.violintools.sound;

import android.os.Environment;

import com.alvanix.violintools.AppRun;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import java.io.File;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SoundGeneratorTest extends AppRun {

    /**
     * The event at the index must be a ShortMessage, or the cast fails, and it must carry the
     * given command, key number and tick.
     */
    private static void assertNote(Track track, int index, int command, int pitch, long tick) {
        ShortMessage message = (ShortMessage) track.get(index).getMessage();
        assertEquals(command, message.getCommand());
        assertEquals(pitch, message.getData1());
        assertEquals(tick, track.get(index).getTick());
    }

    @Test
    public void notesFollowEachOtherUnknownOnesAreSkippedAndOnePlaysAtATime() throws Exception {
        start();
        ISoundGenerator generator = main.getSoundGenerator();
        Array<MusicalNote> notes = new Array<>();
        notes.add(new MusicalNote(440, 1.0f, "A4", 0));
        // C7 is expected to be skipped: no event for it follows, and it adds no time.
        notes.add(new MusicalNote(2093, 1.0f, "C7", 1));
        notes.add(new MusicalNote(466.2f, 0.5f, "B4b", 2));
        String name = generator.createAudio(notes, 120);

        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/violintools/" + name);
        Sequence midi = MidiSystem.getSequence(file);
        byte[] tempo = ((MetaMessage) midi.getTracks()[0].get(1).getMessage()).getData();
        // The tempo meta message holds three big-endian bytes giving microseconds per quarter
        // note: 60,000,000 / 120 bpm = 500000.
        assertEquals(500000, (tempo[0] & 0xFF) << 16 | (tempo[1] & 0xFF) << 8 | tempo[2] & 0xFF);
        Track track = midi.getTracks()[1];
        assertNote(track, 1, ShortMessage.NOTE_ON, 69, 0);
        // A4 is key 69 and B4b is key 70. A length of 1.0 spans 2000 ticks and 0.5 spans 1000, so
        // B4b runs from tick 2000 to tick 3000.
        assertNote(track, 2, ShortMessage.NOTE_OFF, 69, 2000);
        assertNote(track, 3, ShortMessage.NOTE_ON, 70, 2000);
        assertNote(track, 4, ShortMessage.NOTE_OFF, 70, 3000);

        generator.startPlaying(name);
        assertTrue(generator.isPlaying());
        try {
            generator.startPlaying(name);
            fail("played twice at once");
        } catch (CoreSoundException expected) {
        }
        generator.stopPlaying();
        assertFalse(generator.isPlaying());
        generator.deleteAudioFile(name);
        assertFalse(file.exists());
    }
}
