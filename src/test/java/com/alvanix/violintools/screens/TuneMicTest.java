/*
 * Plays tones into the microphone helper and checks the tuner's note label, the label's colour and
 * the rotation of the private needle sprite, all read inside onGl. It also checks the AudioRecord
 * buffer size of AndroidAudioFloatInputStream.
 */
package com.alvanix.violintools.screens;

import android.media.AudioFormat;
import android.media.AudioRecord;

import com.alvanix.violintools.AppRun;
import com.alvanix.violintools.sound_analysis.AndroidAudioFloatInputStream;
import com.badlogic.gdx.graphics.g2d.Sprite;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

public class TuneMicTest extends AppRun {

    private String note(TuneMic tuner) {
        return onGl(() -> tuner.noteLabel.getText().toString().trim());
    }

    private float needle(TuneMic tuner) {
        return onGl(() -> ReflectionHelpers.<Sprite>getField(tuner, "aguja").getRotation());
    }

    @Test
    public void microphoneToneShowsNoteNeedleAndColour() {
        start();
        onGl(main::gotoTuneMic);
        TuneMic tuner = (TuneMic) main.getScreen();

        microphone.play(440);
        // An exact 440 Hz gives A4, with the needle upright and a green label.
        waitFor(() -> note(tuner).equals("A4") && needle(tuner) == 0);
        assertEquals(0.7f, tuner.noteLabel.getColor().g, 0.001f);

        // 452 Hz is 12 Hz sharp: the note is still A4, but the needle swings past -40 and the
        // label turns red.
        microphone.play(452);
        waitFor(() -> needle(tuner) < -40);
        assertEquals("A4", note(tuner));
        assertEquals(1f, tuner.noteLabel.getColor().r, 0.001f);

        microphone.silence();
        waitFor(() -> note(tuner).equals("-"));

        microphone.play(196);
        waitFor(() -> note(tuner).equals("G3"));
    }

    @Test
    public void streamBufferFitsItsOwnRate() {
        AudioRecord record = ReflectionHelpers.getField(new AndroidAudioFloatInputStream(44100), "audioRecord");
        int fits = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The native buffer must equal the minimum size for 44100 Hz mono 16-bit input; the size
        // is read from AudioRecord's private field.
        assertEquals(fits, (int) ReflectionHelpers.getField(record, "mNativeBufferSizeInBytes"));
    }
}
