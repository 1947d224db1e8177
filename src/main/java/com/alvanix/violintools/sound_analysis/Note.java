/*
 * One semitone of the scale, holding its frequency, letter code, accidental and octave number.
 */
package com.alvanix.violintools.sound_analysis;

public class Note {

    public static enum NoteType {
        BEMOL,
        NATURAL,
        SHARP,
    }

    private float frequency;
    private String code;
    NoteType type;
    int index;

    public float getFrequency() {
        return frequency;
    }

    public String getCode() {
        return code;
    }

    public String getString(String note) {

        // The letter comes from the argument, not from code: a sharp G in octave 3 gives "G3 #",
        // and a natural one gives "G3 " with a trailing space.
        return note + index + " " + (type == NoteType.BEMOL ? "b" : type == Note.NoteType.SHARP ? "#" : "");
    }

    public Note(float frequency, String code, NoteType type, int index) {
        this.frequency = frequency;
        this.code = code;
        this.index = index;
        this.type = type;
    }
}
