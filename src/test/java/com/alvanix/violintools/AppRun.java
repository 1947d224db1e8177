package com.alvanix.violintools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import adserver.AdServerStandIn;

import com.alvanix.violintools.sound_analysis.Yin;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the launcher starts it on the Android host, with the ad server stand-in up, and
 * acts on it as a person would: taps at screen points, the back key, the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected final Microphone microphone = new Microphone();
    protected ActivityController<AndroidLauncher> controller;
    protected AndroidLauncher launcher;
    protected ViolinTools main;
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private PrintStream console;

    @Before
    public void adServerUp() throws Exception {
        AdServerStandIn.start();
    }

    /** Starts the app as a new process would, and waits until the dashboard is shown. */
    protected void start() {
        ReflectionHelpers.setStaticField(Yin.class, "_instance", null);
        ShadowAudioRecord.setSource(microphone);
        console = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                log.write(b);
                console.write(b);
            }
        }, true));
        controller = Robolectric.buildActivity(AndroidLauncher.class).setup();
        launcher = controller.get();
        main = launcher.violinTools;
        waitFor(() -> log().contains("Goto Dashboard"));
        onGl(() -> null);
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
        if (console != null) System.setOut(console);
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(ViolinTools.class.getName(), Context.MODE_PRIVATE);
    }

    protected String log() {
        return log.toString();
    }

    /** Runs on the game's thread and waits for it. */
    protected <T> T onGl(Callable<T> task) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Gdx.app.postRunnable(() -> {
            try {
                result.complete(task.call());
            } catch (Throwable t) {
                result.completeExceptionally(t);
            }
        });
        try {
            return result.get(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected void onGl(Runnable action) {
        onGl(() -> {
            action.run();
            return null;
        });
    }

    /** Waits, letting the Android main thread run, until the condition holds. */
    protected void waitFor(BooleanSupplier condition) {
        waitFor(condition, 15000);
    }

    protected void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A finger on the screen at a point of the 480x720 world, y up. */
    protected void touch(float x, float y) {
        onGl(() -> {
            InputProcessor input = Gdx.input.getInputProcessor();
            input.touchDown((int) x, (int) (720 - y), 0, Input.Buttons.LEFT);
            input.touchUp((int) x, (int) (720 - y), 0, Input.Buttons.LEFT);
        });
    }

    /** Taps the middle of an actor where the screen shows it. */
    protected void tap(Actor actor) {
        onGl(() -> null);
        Vector2 point = onGl(() -> {
            Vector2 stagePoint = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
            return actor.getStage().stageToScreenCoordinates(stagePoint);
        });
        touch(point.x, 720 - point.y);
    }

    /** The button of a dialog with the given text. */
    protected static TextButton button(Dialog dialog, String text) {
        for (Actor actor : dialog.getButtonTable().getChildren()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) return (TextButton) actor;
        }
        throw new AssertionError("no button " + text);
    }

    /** The URL the app last asked Android to open. */
    protected String openedUrl() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(launcher).getNextStartedActivity().getDataString();
    }

    protected void back() {
        onGl(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.BACK));
    }
}
