/*
 * Checks NoteRecognizer.identifyNote on fixed frequencies from G3 to B6 and just beyond: the note
 * it names and its signed deviation, to within 0.005.
 */
package com.alvanix.violintools.sound_analysis;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class NoteRecognizerTest {

    private static void assertNote(float frequency, String note, double deviation) {
        NoteRecognizer.ComparisonResult result = NoteRecognizer.identifyNote(frequency);
        // Spaces are removed from the note's string before it is compared with names such as
        // "C4#".
        assertEquals(note, result.note.getString(result.note.getCode()).replace(" ", ""));
        assertEquals(deviation, result.deviation, 0.005);
    }

    @Test
    public void deviationIsSignedAgainstHalfTheGapToTheNeighbour() {
        assertNote(440, "A4", 0);
        // 450 Hz is 10 Hz above A4. Half the 26.2 Hz gap up to 466.2 Hz is 13.1, and 10 / 13.1 ×
        // 100 = 76.34.
        assertNote(450, "A4", 76.34);
        assertNote(430, "A4", -80.97);
    }

    @Test
    public void endsOfTheScaleMeasureAgainstItsBoundsOutsideAndTheNeighbourInside() {
        assertNote(190, "G3", -28.04);
        assertNote(2000, "B6", 20.51);
        assertNote(200, "G3", 68.38);
        assertNote(1950, "B6", -46.85);
    }

    @Test
    public void eachSearchBandFindsItsNotes() {
        assertNote(277.2f, "C4#", 0);
        assertNote(293.7f, "D4", 0);
        assertNote(415.3f, "G4#", 0);
        assertNote(659.3f, "E5", 0);
        assertNote(1760, "A6", 0);
    }

    @Test
    public void outsideTheScaleThereIsNoNote() {
        // A frequency below the bottom, one above the top, and the -1 no-pitch value all give no
        // note.
        for (float frequency : new float[] { 174.5f, 2093.5f, -1 }) {
            NoteRecognizer.ComparisonResult result = NoteRecognizer.identifyNote(frequency);
            assertNull(result.note);
            assertEquals(Double.MAX_VALUE, result.deviation, 0);
        }
    }
}
