/*
 * Runs a microphone tuner: a background thread calls Yin.processStream in a loop as its pitch
 * callback, turning each detected pitch into a note name and a smoothed needle angle held in
 * volatile fields. render reads these each frame to rotate the needle over the dial and to colour
 * the label from green when in tune to red at full deflection. show and resume set isRunning and
 * start a fresh thread after Yin.resumeRecording; pause, dispose and transitionToMain clear the
 * flag, interrupt the thread and call Yin.stop. When resumeRecording throws IllegalStateException
 * in show, recording permission is requested instead.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.alvanix.violintools.ViolinTools;
import com.alvanix.violintools.sound_analysis.DetectedPitchHandler;
import com.alvanix.violintools.sound_analysis.NoteRecognizer;
import com.alvanix.violintools.sound_analysis.SoundException;
import com.alvanix.violintools.sound_analysis.Yin;

import java.util.LinkedList;
import java.util.Queue;

public class TuneMic extends BaseScreen
{
    /**
     * Size of the sliding window of needle angles that is averaged to steady the needle.
     */
    private static final short QUEUE_MAX_ELEMENTS = 50;
    /**
     * Scaled angles strictly between -10 and 10 snap to 0 and count as in tune; that is a
     * deviation of magnitude below about 13.7.
     */
    private static final short TOLERANCE_RANGE = 10;
    /**
     * Full-scale deflection each way; an averaged angle of exactly -73 is the rest position
     * meaning no note.
     */
    private static final short MAX_NEEDLE_DEGREES = 73;
    /**
     * Deviation is clamped to plus or minus 100, then scaled so 100 becomes 73 degrees and 50
     * becomes 36.5.
     */
    private static final short MAX_ROTATION = 100;
    private static final String NO_NOTE_DETECTED = "-";

    private Sprite fondo;
    private Sprite aguja;
    private Sprite circulo;
    // Written by the analyser thread and read by render, so both are volatile.
    private volatile String actualNote;
    private volatile float rotation = -MAX_NEEDLE_DEGREES;
    private YinAnalystThread hilo;
    /**
     * Loop condition of the analyser thread, so it is set before any thread starts or its run
     * would exit at once.
     */
    private volatile boolean isRunning;

    public TuneMic(ViolinTools _main)
    {
        super(_main);
    }

    @Override
    public void render(float delta)
    {
        // Clear the screen with the universal background color
        Gdx.gl.glClearColor(BACKGROUND_COLOR.r, BACKGROUND_COLOR.g, BACKGROUND_COLOR.b, BACKGROUND_COLOR.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Set the camera and sprite batch
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // Start drawing stuff
        batch.begin();

        // The background is drawn opaque with blending off, and blending is turned back on before
        // the needle and circle sprites are drawn over it.
        batch.disableBlending();
        fondo.draw(batch);
        batch.enableBlending();

        // The pivot is the needle's bottom centre; the angle is negated because a positive sprite
        // rotation turns counterclockwise, so a positive deviation tips the needle right.
        aguja.setOrigin(aguja.getWidth()/2, 0);
        aguja.setRotation(-rotation);
        aguja.draw(batch);

        circulo.draw(batch);

        noteLabel.setText(actualNote);
        // The lone dash sits further right than note names so it stays centred; names of three or
        // more characters get a smaller font.
        if (actualNote.equals(NO_NOTE_DETECTED))
        {
            noteLabel.setPosition(228,470);
        }
        else
        {
            noteLabel.setPosition(210,470);
            if (noteLabel.getText().length >= 3)
            {
                noteLabel.setFontScale(1.2f);
            }
            else
            {
                noteLabel.setFontScale(1.4f);
            }
        }
        noteLabel.draw(batch, 1f);
        // Colour uses the absolute angle, so negative and positive readings look alike; it is set
        // after drawing, so it shows from the next frame.
        noteLabel.setColor(calculateColorFromRotation(rotation < 0? -rotation : rotation));
        batch.end();
        camera.update();
        batch.setProjectionMatrix(camera.combined);
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
        stage.draw();
    }

    /**
     * Maps an absolute angle from 0 to 73 to a colour; MAX_NEEDLE_DEGREES/2 is integer division,
     * 36. Exactly 0, which the average reaches only when every queued angle snapped to 0, gives
     * green. Below 36 green stays 1 and red rises, e.g. 18 gives red 0.5. From 36 up red is 1 and
     * green falls, e.g. 54 gives 19/36, about 0.53, and 73 gives 0, so the idle dash at -73 is
     * red.
     */
    private Color calculateColorFromRotation(float rotation)
    {
        float r, g, b = 0;
        if (rotation == 0)
        {
            r = 0.01f; g = 0.7f; b = 0.12f;
        }
        else if (rotation >= MAX_NEEDLE_DEGREES/2)
        {
            r = 1;
            g = ((rotation - MAX_NEEDLE_DEGREES)/(MAX_NEEDLE_DEGREES/2))*(-1);
        }
        else
        {
            g = 1;
            r = rotation/(MAX_NEEDLE_DEGREES/2);
        }

        return new Color(r,g,b,1);
    }

    Image modalBackground;

    /**
     * Restarts recording and a new analyser thread. If recording cannot resume, the permission
     * request and its dialog happen only on the first such failure, remembered by the
     * restart_shown preference; later failures do nothing.
     */
    public void showRestart()
    {
        try {
            Yin.resumeRecording();
            Gdx.app.log("ViolinTools", "Recording? " + Yin.isRecording());
            hilo = new YinAnalystThread();
            hilo.start();
        }
        catch (IllegalStateException _exc)
        {
            Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
            boolean shown = prefs.getBoolean("restart_shown", false);
            if (!shown)
            {
                main.platformHandler.trackScreenView("Restart app permission shown");
                main.getPlatformHandler().askPermission(1);
                prefs.putBoolean("restart_shown", true);
                prefs.flush();
                CustomDialog restartDialog = new CustomDialog("Continue", skin, "pro-dialog").text(main.getResourceManager().getString("restart"));
                restartDialog.button("OK", new ClickListener() {
                    @Override
                    public void clicked(InputEvent event, float x, float y) {
                        stage.getRoot().removeActor(modalBackground);
                    }
                });
                restartDialog.setProportions(0.95f, 0.3f);
                restartDialog.show(stage);
            }
        }
    }

    public void showPermissionWarning()
    {
        CustomDialog restartDialog = new CustomDialog("Continue", skin, "pro-dialog").text(main.getResourceManager().getString("permission"));
        restartDialog.button("OK", new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().removeActor(modalBackground);
                main.getPlatformHandler().askPermission(1);
            }
        });
        restartDialog.setProportions(0.95f, 0.3f);
        restartDialog.show(stage);
    }

    Label noteLabel;
    @Override
    public void show()
    {
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(false);
        isRunning = true;
        try
        {
            // If resumeRecording throws, hilo is not assigned, so on a first show it stays null
            // and only the permission is requested.
            Yin.resumeRecording();
            hilo = new YinAnalystThread();
            hilo.start();
        }
        catch (IllegalStateException _exc)
        {
            main.getPlatformHandler().askPermission(1);
        }
        actualNote = NO_NOTE_DETECTED;

        multiplexer = new InputMultiplexer();

        skin = main.getResourceManager().getGuiSkin();
        modalBackground = new Image(skin.getDrawable("modalBackground"));

        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        // Every hard-coded position on this screen is in this 480 by 720 virtual space, stretched
        // to the real screen.
        viewport = new StretchViewport(480, 720, camera);

        fondo = new Sprite(skin.getRegion("background3"));
        fondo.setPosition(0, 0);

        aguja = new Sprite(skin.getRegion("aguja"));
        aguja.setPosition(225,180);

        circulo = new Sprite(skin.getRegion("lock"));
        circulo.setPosition(216,165);

        noteLabel = new Label(actualNote, skin, "inapp");
        noteLabel.setFontScale(1.4f);
        noteLabel.setPosition(210,470);

        stage = new Stage(viewport);
        table = new Table();
        table.align(Align.bottom);
        table.getColor().a = 0;

        stage.addActor(table);
        table.addAction(Actions.fadeIn(0.01f));
        table.setFillParent(true);
        table.pack();

        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);

        main.incrementTimesPlayed();

        // The record permission is asked only on the first visit ever, remembered by the record
        // preference, in addition to any request made above.
        Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
        boolean permission = prefs.getBoolean("record", false);
        if (!permission)
        {
            main.platformHandler.trackScreenView("Record permission asked");
            main.getPlatformHandler().askPermission(1);
            prefs.putBoolean("record", true);
            prefs.flush();
        }
    }

    @Override
    public void transitionToMain()
    {
        try
        {
            // The catch also covers hilo being null when no thread ever started; the run loop
            // checks isRunning, not the interrupt flag.
            hilo.interrupt();
        }
        catch (Exception ignored)
        {

        }
        Yin.stop();
        isRunning = false;
        super.transitionToMain();
    }

    @Override
    public void dispose()
    {
        super.dispose();
        isRunning = false;
        try
        {
            hilo.interrupt();
        }
        catch (Exception ignored)
        {

        }
        Yin.stop();
    }

    @Override
    public void pause()
    {
        super.pause();
        isRunning = false;
        try
        {
            hilo.interrupt();
        }
        catch (Exception ignored)
        {

        }
        Yin.stop();
    }

    @Override
    public void resume()
    {
        super.resume();
        isRunning = true;
        try
        {
            // A failure here is ignored, with no permission request, unlike in show.
            Yin.resumeRecording();
            hilo = new YinAnalystThread();
            hilo.start();
        }
        catch (IllegalStateException ignored){}
    }

    private class YinAnalystThread extends Thread implements DetectedPitchHandler
    {
        private Queue<Float> needleDegrees = new LinkedList<>();

        @Override
        public void run()
        {
            // processStream is called again after it returns or throws a SoundException, until
            // isRunning is false.
            while(isRunning)
            {
                try
                {
                    Yin.processStream(this);
                }
                catch (SoundException ex)
                {
                    System.out.println("Error in YinAnalystThread.run: " + ex.getMessage());
                    Gdx.app.log("ViolinTools", "Error in YinAnalystThread.run: " + ex.getMessage());
                }
            }
            super.run();
        }

        @Override
        public void handleDetectedPitch(float time, float pitch)
        {
            // A pitch of zero or less counts as silence and pushes a full-left sample, -100 scaled
            // to -73. A recognized pitch updates both note and angle; a null result leaves both
            // unchanged.
            if (pitch > 0)
            {
                NoteRecognizer.ComparisonResult c = NoteRecognizer.identifyNote(pitch);
                if (c != null && c.note != null)
                {
                    actualNote = c.note.getString(main.getResourceManager().getString(c.note.getCode()));
                    rotation = averageNeedleRotation((float)c.deviation);
                }
            }
            else
            {
                rotation = averageNeedleRotation(-MAX_ROTATION);
            }
            // The average is exactly -73 when every angle in the window is -73, e.g. after 50
            // silent readings, so the name is cleared only once the needle has fully settled.
            if (rotation == -MAX_NEEDLE_DEGREES)
            {
                actualNote = NO_NOTE_DETECTED;
            }
        }

        /**
         * Clamps, scales and snaps a deviation, adds it to the window and returns the window's
         * mean. Example: 150 is clamped to 100 and becomes 73; -20 becomes -14.6; 10 becomes 7.3
         * and snaps to 0. NaN adds nothing: it returns -73 when the window is empty, else the
         * current mean.
         */
        private float averageNeedleRotation(float deviation)
        {
            if (Float.isNaN(deviation))
            {
                if (needleDegrees.size() == 0)
                {
                    return -MAX_NEEDLE_DEGREES;
                }
            }
            else
            {
                if (deviation > MAX_ROTATION)
                {
                    deviation = MAX_ROTATION;
                }
                else if (deviation < -MAX_ROTATION)
                {
                    deviation = -MAX_ROTATION;
                }
                deviation = (deviation * MAX_NEEDLE_DEGREES) / MAX_ROTATION;
                if (deviation > -TOLERANCE_RANGE && deviation < TOLERANCE_RANGE)
                {
                    deviation = 0;
                }

                needleDegrees.add(deviation);
                if (needleDegrees.size() > QUEUE_MAX_ELEMENTS)
                {
                    needleDegrees.poll();
                }
            }

            float average = 0;
            for (Float f : needleDegrees)
            {
                average += f;
            }

            return average / needleDegrees.size();
        }
    }
}
