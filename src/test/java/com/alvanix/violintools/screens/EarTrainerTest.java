/*
 * Drives the ear trainer with the Microphone test source. The trainer plays a note and listens,
 * and the test answers with that note, a wrong one, or a sound that is no note. trainer() starts
 * the app past the news, opens the trainer and dismisses its explanation dialog. frequency maps a
 * note name to its scale frequency. listenForNewNote waits until the trainer is listening for a
 * chosen note. The tests check the MIDI file written for the note, playback and replay, and the
 * scoring of right and wrong answers. They also check that a replay or a sound that is no note
 * leaves the score unchanged.
 */
package com.alvanix.violintools.screens;

import android.os.Environment;
import android.os.Looper;

import com.alvanix.violintools.AppRun;
import com.alvanix.violintools.sound_analysis.Note;
import com.alvanix.violintools.sound_analysis.Scale;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EarTrainerTest extends AppRun {

    private EarTrainer trainer() {
        prefs().edit().putBoolean("news_2026-12-01", true).commit();
        start();
        onGl(main::gotoEarTrainer);
        EarTrainer trainer = (EarTrainer) main.getScreen();
        Dialog explanation = trainer.explicacionDialog;
        tap(button(explanation, "OK"));
        waitFor(() -> !explanation.hasParent());
        return trainer;
    }

    private static float frequency(String note) {
        for (Note scaleNote : Scale.getScaleInstance().getNotes()) {
            // Spaces are removed from the scale's names before comparing them with the trainer's
            // note name.
            if (scaleNote.getString(scaleNote.getCode()).replace(" ", "").equals(note)) return scaleNote.getFrequency();
        }
        throw new AssertionError(note);
    }

    private String listenForNewNote(EarTrainer trainer) {
        waitFor(() -> trainer.listening && trainer.currentPlayingNote != null, 20000);
        // Waits for one pass on the game's thread, so that frame's changes are done before the
        // note is read.
        onGl(() -> null);
        return trainer.currentPlayingNote;
    }

    @Test
    public void startWritesTheNoteAsMidiPlaysItAndReplaysIt() throws Exception {
        EarTrainer trainer = trainer();
        tap(trainer.btnPlay);
        String note = listenForNewNote(trainer);

        Sequence midi = MidiSystem.getSequence(new File(Environment.getExternalStorageDirectory(), "DCIM/violintools/violintools.midi"));
        // 1000 ticks per quarter note and a length of 4,000,000 µs, so the file lasts four
        // seconds.
        assertEquals(1000, midi.getResolution());
        assertEquals(4000000, midi.getMicrosecondLength());
        // The note lies in track 1, after a program change to 40.
        Track notes = midi.getTracks()[1];
        ShortMessage program = (ShortMessage) notes.get(0).getMessage();
        assertEquals(ShortMessage.PROGRAM_CHANGE, program.getCommand());
        assertEquals(40, program.getData1());
        MidiEvent noteOn = notes.get(1);
        // Expected MIDI key is 69 + 12·log2(f/440), rounded. For example, 440 Hz gives 69 and 880
        // Hz gives 81.
        assertEquals(Math.round(69 + 12 * Math.log(frequency(note) / 440) / Math.log(2)), ((ShortMessage) noteOn.getMessage()).getData1());
        assertTrue(main.getSoundGenerator().isPlaying());

        // Advancing the main looper five seconds, past the four-second file, ends playback and
        // turns the button into Replay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(main.getSoundGenerator().isPlaying());
        assertEquals("Replay", trainer.btnPlay.getText().toString());
        tap(trainer.btnPlay);
        waitFor(() -> main.getSoundGenerator().isPlaying());
        assertEquals(note, trainer.currentPlayingNote);
    }

    @Test
    public void heldRightNoteCountsRightAndWrongTwiceCountsWrong() {
        EarTrainer trainer = trainer();
        tap(trainer.btnPlay);
        String note = listenForNewNote(trainer);
        // One second of the exact note is enough for a correct count.
        microphone.play(frequency(note), 1.0);
        waitFor(() -> trainer.correct == 1);
        assertEquals(0, trainer.incorrect);

        note = listenForNewNote(trainer);
        String played = note;
        // 1.26 times the frequency is about four semitones sharp, since 2^(4/12) ≈ 1.26, so it is
        // a different note.
        microphone.play(frequency(note) * 1.26, 1.0);
        // A first wrong answer only asks to try again. incorrect stays 0 until the second wrong
        // answer.
        waitFor(() -> "Try again".equals(trainer.lblMessage.getText().toString()));
        waitFor(() -> trainer.listening);
        assertEquals(0, trainer.incorrect);
        microphone.play(frequency(note) * 1.26, 1.0);
        waitFor(() -> trainer.incorrect == 1);
        waitFor(() -> trainer.lblMessage.getText().toString().startsWith("The note was: "));
        // The message ends with the localized name of the note that was played.
        assertTrue(trainer.lblMessage.getText().toString().endsWith(main.getResourceManager().getString(played)));
        assertTrue(trainer.showingResult);
        assertEquals("1", trainer.lblMatch.getText().toString());
        assertEquals("1", trainer.lblWrong.getText().toString());
    }

    @Test
    public void replayForgetsTheUnjudgedNoteAndASoundThatIsNoNoteIsNotJudged() throws InterruptedException {
        EarTrainer trainer = trainer();
        tap(trainer.btnPlay);
        String note = listenForNewNote(trainer);
        // Plays without end, so the tone is still sounding when replay is tapped. currentNote
        // becomes non-empty once the trainer hears it.
        microphone.play(frequency(note) * 1.26);
        waitFor(() -> !trainer.currentNote.isEmpty());
        tap(trainer.btnPlay);
        // Silence after the replay, so the held wrong tone is not judged.
        microphone.silence();
        waitFor(() -> trainer.listening, 20000);

        // 120 Hz is heard as no note, so it counts neither right nor wrong.
        microphone.play(120, 1.0);
        Thread.sleep(2500);
        microphone.play(frequency(note), 1.0);
        waitFor(() -> trainer.correct == 1);
        // retries stays 0, so the wrong note heard before the replay was forgotten.
        assertEquals(0, trainer.retries);
        assertEquals(0, trainer.incorrect);
    }
}
