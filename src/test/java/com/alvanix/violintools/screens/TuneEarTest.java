/*
 * Touches two string positions on the ear tuner. It checks that a touched string sounds its sample
 * and shows its letter, that touching another string takes over, and that touching the sounding
 * string again silences it.
 */
package com.alvanix.violintools.screens;

import com.alvanix.violintools.AppRun;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class TuneEarTest extends AppRun {

    @Test
    public void touchedStringSoundsAndShowsItsNameOneAtATime() {
        start();
        onGl(main::gotoTuneEar);
        TuneEar tuneEar = (TuneEar) main.getScreen();

        touch(158, 360);
        assertTrue(tuneEar.playingG);
        assertEquals("G", tuneEar.noteLabel.getText().toString());
        assertTrue(log().contains("[Speaker] play G3.wav"));

        touch(213, 360);
        assertTrue(tuneEar.playingD);
        assertFalse(tuneEar.playingG);
        assertEquals("D", tuneEar.noteLabel.getText().toString());
        String log = log();
        // The stop of G3 is logged after the play of D4, so the new string starts before the old
        // one is cut.
        assertTrue(log.indexOf("[Speaker] stop G3.wav") > log.indexOf("[Speaker] play D4.wav"));

        touch(213, 360);
        assertFalse(tuneEar.playingD);
        assertTrue(log().contains("[Speaker] stop D4.wav"));
    }
}
