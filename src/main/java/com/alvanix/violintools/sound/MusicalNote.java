/*
 * Holds one note: frequency, start time, duration in seconds with a truncated millisecond copy, a
 * name split into letter and octave, and a list of sprites. A POJONote mirrors the plain fields;
 * it is built in the constructor and rebuilt by setNote, while setDuration updates its duration
 * directly and setFrequency leaves it unchanged.
 */
package com.alvanix.violintools.sound;

import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;

public class MusicalNote
{
    private float frequency;
    private float duration;
    private String note;
    private int octave;
    private int durationMS;
    private float time;
    private Array<Sprite> palitos;
    private String originalNote;
    private boolean rotated = false;
    private boolean muted;

    private POJONote pojoNote;

    /**
     * Keeps durationMS and the POJO's duration in step; milliseconds are truncated, e.g. 0.3333 s
     * gives 333.
     */
    public void setDuration(float _duration)
    {
        durationMS = (int)(_duration * 1000);
        duration = _duration;
        pojoNote.duration = _duration;
    }

    /**
     * Public-field copy of the plain note data, with a no-argument constructor.
     */
    public static class POJONote
    {
        public float frequency;
        public float duration;
        public float time;
        public String note;
        public boolean muted;

        public POJONote()
        {

        }

        public POJONote(float _frequency, float _duration, String _note, float _time, boolean _muted)
        {
            this.frequency = _frequency;
            this.duration = _duration;
            this.time = _time;
            this.note = _note;
            this.muted = _muted;
        }
    }

    public void setFrequency(float frequency)
    {
        this.frequency = frequency;
    }

    /**
     * Takes the first character as the letter and the second as a single-digit octave: C4# gives C
     * and 4, and the full name is kept. Shorter names or a non-digit second character throw. The
     * POJO is rebuilt from the current fields.
     */
    public void setNote(String note)
    {
        this.note = note.substring(0, 1);
        this.octave = Integer.parseInt(note.substring(1, 2));
        this.originalNote = note;
        this.pojoNote = new POJONote(frequency, duration, note, time, muted);
    }

    public POJONote getPojoNote()
    {
        return pojoNote;
    }

    /**
     * Same name parsing as setNote; the sprite list starts empty and the POJO starts unmuted.
     */
    public MusicalNote(float frequency, float duration, String _note, float time)
    {
        this.frequency = frequency;
        this.durationMS = (int)(1000 * duration);
        this.note = _note.substring(0, 1);
        this.octave = Integer.parseInt(_note.substring(1, 2));
        this.time = time;
        this.originalNote = _note;
        this.duration = duration;
        this.palitos = new Array<Sprite>();
        this.pojoNote = new POJONote(frequency, duration, _note, time, false);
    }

    @Override
    public String toString()
    {
        return originalNote;
    }

    public String getOriginalNote()
    {
        return originalNote;
    }

    public float getFrequency()
    {
        return frequency;
    }

    public float getDuration()
    {
        return duration;
    }

    public int getDurationMS()
    {
        return durationMS;
    }

    public String getNote()
    {
        return note;
    }

    public int getOctave()
    {
        return octave;
    }

    public float getTime()
    {
        return time;
    }

    public void clearPalitos()
    {
        this.palitos.clear();
    }

    public Array<Sprite> getPalitos()
    {
        return palitos;
    }

    /**
     * New array holding the same Sprite objects, so adds or clears on either array do not affect
     * the other.
     */
    public Array<Sprite> copyPalitos()
    {
        Array<Sprite> copyPalitos = new Array<Sprite>();
        for (Sprite palito : this.palitos)
        {
            copyPalitos.add(palito);
        }

        return copyPalitos;
    }
}
