/*
 * Checks the Android audio manager on the running app. Starting a recording targets a mic file
 * under DCIM/ViolinTools on external storage. A second start while recording throws
 * SoundException, and stopping releases the recorder. The test then plays that file through a
 * media player given a known duration, stops it and deletes it.
 */
package com.alvanix.violintools;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.alvanix.violintools.sound_analysis.IAudioManager;
import com.alvanix.violintools.sound_analysis.SoundException;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AudioManagerTest extends AppRun {

    @Test
    public void recordsPlaysStopsAndDeletesAFile() throws Exception {
        start();
        IAudioManager audio = main.getResourceManager().getAudioManager();
        File take = new File(Environment.getExternalStorageDirectory(), "DCIM/ViolinTools/take.3gp");

        audio.startRecording("take.3gp");
        // The recorder is read from the manager's private mRecorder field, because the interface
        // does not expose it.
        ShadowMediaRecorder recorder = shadowOf(ReflectionHelpers.<MediaRecorder>getField(audio, "mRecorder"));
        assertEquals(take.getPath(), recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        try {
            audio.startRecording("other.3gp");
            fail("recorded twice at once");
        } catch (SoundException expected) {
        }
        audio.stopRecording();
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());

        // createNewFile returning true also shows that no file existed at that path after
        // recording.
        assertTrue(take.createNewFile());
        // The shadow player needs media info for this path before startPlaying: 3000 ms long, with
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(take.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        audio.startPlaying("take.3gp");
        assertTrue(audio.isPlaying());
        MediaPlayer player = ReflectionHelpers.getField(audio, "mPlayer");
        assertEquals(DataSource.toDataSource(take.getPath()), shadowOf(player).getDataSource());
        audio.stopPlaying();
        assertFalse(audio.isPlaying());

        audio.deleteAudioFile("take.3gp");
        assertFalse(take.exists());
    }
}
