/*
 * Builds, once per process, the fixed table of 41 notes that NoteRecognizer matches frequencies
 * against. The notes are ordered by rising frequency from 196 Hz to 1976 Hz, with a lower and an
 * upper bound lying outside that range. getScaleInstance creates the single instance on its first
 * call, and every caller then shares the same list.
 */
package com.alvanix.violintools.sound_analysis;

import java.util.ArrayList;

public class Scale {
    private static Scale scaleInstance;
    private ArrayList<Note> notes;
    private float lowerFrequency;
    private float higherFrequency;

    private Scale() {
        notes = new ArrayList<Note>();
        // Both bounds lie outside the notes, below 196 Hz and above 1976 Hz; NoteRecognizer
        // rejects frequencies outside them and uses them as the deviation divisor past either end
        // note.
        lowerFrequency = 174.6F;
        higherFrequency = 2093F;

        // Runs after the list exists, since it appends into it.
        buildViolinScale();
    }

    public float getHigherFrequency() {
        return higherFrequency;
    }

    public float getLowerFrequency() {
        return lowerFrequency;
    }


    public static Scale getScaleInstance() {
        if (scaleInstance == null) {
            scaleInstance = new Scale();
        }
        return scaleInstance;
    }

    /**
     * Returns the live internal list, not a copy.
     */
    public ArrayList<Note> getNotes() {
        return notes;
    }

    /**
     * Order matters: NoteRecognizer assumes ascending frequency, reads neighbours at index plus or
     * minus one, and splits its search at indices 6, 13 and 20, so inserting a note shifts those
     * bands.
     */
    private void buildViolinScale() {
        // Each pitch appears once, spelt either as a sharp of the lower letter or a flat of the
        // upper one, so no two entries share a frequency.
        final String C = "C";
        final String D = "D";
        final String E = "E";
        final String F = "F";
        final String G = "G";
        final String A = "A";
        final String B = "B";

        notes.add(0, new Note(196F, G, Note.NoteType.NATURAL, 3));
        notes.add(1, new Note(207.7F, G, Note.NoteType.SHARP, 3));
        notes.add(2, new Note(220.0F, A, Note.NoteType.NATURAL, 3));
        notes.add(3, new Note(233.1F, B, Note.NoteType.BEMOL, 3));
        notes.add(4, new Note(246.9F, B, Note.NoteType.NATURAL, 3));
        // The octave number rises at C, so B3 at 246.9 Hz is followed by C4 at 261.6 Hz.
        notes.add(5, new Note(261.6F, C, Note.NoteType.NATURAL, 4));
        notes.add(6, new Note(277.2F, C, Note.NoteType.SHARP, 4));
        notes.add(7, new Note(293.7F, D, Note.NoteType.NATURAL, 4));
        notes.add(8, new Note(311.1F, E, Note.NoteType.BEMOL, 4));
        notes.add(9, new Note(329.6F, E, Note.NoteType.NATURAL, 4));
        notes.add(10, new Note(349.2F, F, Note.NoteType.NATURAL, 4));
        notes.add(11, new Note(370.0F, F, Note.NoteType.SHARP, 4));
        notes.add(12, new Note(392.0F, G, Note.NoteType.NATURAL, 4));
        notes.add(13, new Note(415.3F, G, Note.NoteType.SHARP, 4));
        // Adjacent entries differ by about the semitone ratio, for example 466.2 / 440 ≈ 1.0595.
        notes.add(14, new Note(440.0F, A, Note.NoteType.NATURAL, 4));
        notes.add(15, new Note(466.2F, B, Note.NoteType.BEMOL, 4));
        notes.add(16, new Note(493.9F, B, Note.NoteType.NATURAL, 4));
        notes.add(17, new Note(523.3F, C, Note.NoteType.NATURAL, 5));
        notes.add(18, new Note(554.4F, C, Note.NoteType.SHARP, 5));
        notes.add(19, new Note(587.3F, D, Note.NoteType.NATURAL, 5));
        notes.add(20, new Note(622.3F, E, Note.NoteType.BEMOL, 5));
        notes.add(21, new Note(659.3F, E, Note.NoteType.NATURAL, 5));
        notes.add(22, new Note(698.5F, F, Note.NoteType.NATURAL, 5));
        notes.add(23, new Note(740.0F, F, Note.NoteType.SHARP, 5));
        notes.add(24, new Note(784.0F, G, Note.NoteType.NATURAL, 5));
        notes.add(25, new Note(830.6F, G, Note.NoteType.SHARP, 5));
        notes.add(26, new Note(880.0F, A, Note.NoteType.NATURAL, 5));
        notes.add(27, new Note(932.3F, B, Note.NoteType.BEMOL, 5));
        notes.add(28, new Note(987.8F, B, Note.NoteType.NATURAL, 5));
        notes.add(29, new Note(1047.0F, C, Note.NoteType.NATURAL, 6));
        notes.add(30, new Note(1109.0F, C, Note.NoteType.SHARP, 6));
        notes.add(31, new Note(1175.0F, D, Note.NoteType.NATURAL, 6));
        notes.add(32, new Note(1245.0F, E, Note.NoteType.BEMOL, 6));
        notes.add(33, new Note(1319.0F, E, Note.NoteType.NATURAL, 6));
        notes.add(34, new Note(1397.0F, F, Note.NoteType.NATURAL, 6));
        notes.add(35, new Note(1480.0F, F, Note.NoteType.SHARP, 6));
        notes.add(36, new Note(1568.0F, G, Note.NoteType.NATURAL, 6));
        notes.add(37, new Note(1661.0F, G, Note.NoteType.SHARP, 6));
        notes.add(38, new Note(1760.0F, A, Note.NoteType.NATURAL, 6));
        notes.add(39, new Note(1865.0F, B, Note.NoteType.BEMOL, 6));
        notes.add(40, new Note(1976.0F, B, Note.NoteType.NATURAL, 6));
    }

}
