/*
 * Checks the runtime permission round trip through the launcher, as Robolectric's ShadowActivity
 * records it. The tuner asks for the microphone with request code 1, and the ear trainer asks for
 * microphone and storage with code 2. A full grant replaces the static Yin instance and starts
 * recording. Any refusal puts the "permission" warning dialog on the screen's stage, and tapping
 * its OK asks again.
 */
package com.alvanix.violintools.screens;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.alvanix.violintools.AppRun;
import com.alvanix.violintools.sound_analysis.Yin;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PermissionsTest extends AppRun {

    private static final String[] TUNER = { Manifest.permission.RECORD_AUDIO };
    /**
     * Order matters: assertArrayEquals compares by position, and the result arrays passed below
     * line up with this order.
     */
    private static final String[] TRAINER = { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /**
     * Inside onGl, looks for a Dialog whose first content child is a Label with the given text. It
     * gives null when none is shown, and throws ClassCastException if a dialog's first child is
     * not a Label.
     */
    private Dialog shown(Stage stage, String text) {
        return onGl(() -> {
            for (Actor actor : stage.getActors()) {
                if (actor instanceof Dialog && ((Label) ((Dialog) actor).getContentTable().getChildren().first()).getText().toString().equals(text)) return (Dialog) actor;
            }
            return null;
        });
    }

    @Test
    public void grantRebuildsYinAndRestartsRefusalWarns() {
        start();
        onGl(main::gotoTuneMic);
        TuneMic tuner = (TuneMic) main.getScreen();
        waitFor(() -> shadowOf(launcher).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(TUNER, asked.requestedPermissions);

        // The current instance is kept so that the grant can be shown, by identity, to have made a
        // new one.
        Object before = ReflectionHelpers.getStaticField(Yin.class, "_instance");
        launcher.onRequestPermissionsResult(1, TUNER, new int[] { GRANTED });
        waitFor(() -> log().contains("Recording? true"));
        assertNotSame(before, ReflectionHelpers.getStaticField(Yin.class, "_instance"));

        launcher.onRequestPermissionsResult(1, TUNER, new int[] { DENIED });
        String warning = main.getResourceManager().getString("permission");
        waitFor(() -> shown(tuner.stage, warning) != null);
        // Taken before tapping OK so that the new request it triggers can be told apart from this
        // one by identity.
        ShadowActivity.PermissionsRequest warned = shadowOf(launcher).getLastRequestedPermission();
        tap(button(shown(tuner.stage, warning), "OK"));
        waitFor(() -> shadowOf(launcher).getLastRequestedPermission() != warned);
        assertEquals(1, shadowOf(launcher).getLastRequestedPermission().requestCode);

        onGl(main::gotoEarTrainer);
        EarTrainer trainer = (EarTrainer) main.getScreen();
        waitFor(() -> shadowOf(launcher).getLastRequestedPermission().requestCode == 2);
        assertArrayEquals(TRAINER, shadowOf(launcher).getLastRequestedPermission().requestedPermissions);
        // One refused permission out of two is enough for the warning, and the instance kept next
        // must survive that refusal.
        launcher.onRequestPermissionsResult(2, TRAINER, new int[] { GRANTED, DENIED });
        waitFor(() -> shown(trainer.stage, warning) != null);
        Object refused = ReflectionHelpers.getStaticField(Yin.class, "_instance");
        launcher.onRequestPermissionsResult(2, TRAINER, new int[] { GRANTED, GRANTED });
        // Yin is rebuilt only once both permissions are granted.
        waitFor(() -> ReflectionHelpers.getStaticField(Yin.class, "_instance") != refused && Yin.isRecording());

        ShadowActivity.PermissionsRequest last = shadowOf(launcher).getLastRequestedPermission();
        onGl(main::gotoTuneMic);
        onGl(main::gotoEarTrainer);
        // Idling the main looper runs anything the screen switches posted, so an unwanted new
        // request would be recorded before the identity check.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(last, shadowOf(launcher).getLastRequestedPermission());
    }

    @Test
    public void pauseStopsRecordingAndResumeStartsIt() {
        start();
        assertTrue(Yin.isRecording());
        controller.pause();
        waitFor(() -> !Yin.isRecording());
        controller.resume();
        waitFor(Yin::isRecording);
        // Neither pause nor resume may log an exception while recording stops and restarts.
        assertFalse(log().contains("Exception"));
    }
}
