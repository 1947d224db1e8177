/*
 * Runs a metronome screen: a timer task plays each beat and its subdivision clicks, lights one
 * circle per beat of the bar and can hold a drone note, while scene2d buttons set the tempo, the
 * beats per bar and the note figure. Each frame, render calls startBip, which schedules a single
 * task on countCrono when playing is set and no task is in flight (biping). That task sleeps
 * through the beat and then clears biping, so the next frame schedules the next beat. Sounds play
 * on short-lived threads, and light changes are posted to the render thread. Opening any selector
 * stops the metronome and adds modalBackground; clicking the selector hides it, removes the
 * overlay and applies the choice. show must run before any other method, since it builds the
 * timer, the widgets and the listeners.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.alvanix.violintools.Utils;
import com.alvanix.violintools.ViolinTools;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Metronome extends BaseScreen{
    /**
     * Timer whose single background thread runs the beat tasks; stopMetronome and transitionToMain
     * cancel it, and show and each start in touchDown make a new one.
     */
    Timer countCrono;
    int bipCount = 0;
    int bpm = 66;
    /**
     * Written on the render thread and read by the beat task on the timer thread; volatile makes
     * each write visible there, and the task checks it before each sound.
     */
    volatile boolean playing = false;
    /**
     * True while a beat task is scheduled or running; startBip schedules nothing more until the
     * task sets it back to false at its end.
     */
    boolean biping = false;
    /**
     * Number of lights and the modulus for beat positions; set to 4 in show and by
     * changeSelectedFraction, which also gives 4 for ZERO.
     */
    int beatsPerBar;
    Image modalBackground;

    private Sprite btnPlay;
    private Sprite fondo;

    Table gui;

    ImageButton btnPlus;
    ImageButton btnMinus;
    ImageButton btnFigura;

    ImageTextButton btnTempo;
    ImageTextButton btnFraccion;
    ImageTextButton btnNotaPedal;

    Label bpmLabel;
    HorizontalGroup selectorButtons;
    HorizontalGroup bpmContainer;

    private FigureSelector figureSelector;
    private FractionSelector fractionSelector;
    private TempoSelector tempoSelector;
    private DroneNoteSelector droneNoteSelector;
    private BaseSelector tutorial;

    ViolinTools.FigureNotes selectedFigure;
    ViolinTools.FigureFractions selectedFraction;

    Array<String> noteNames;

    String selectedDroneNote = "";

    Array<Image> lights;

    /**
     * Length of one beat in milliseconds, kept in step with bpm by every change to it; this
     * initializer runs after bpm is set, so it starts at 909 for 66 bpm.
     */
    long sleepTime = calculateSleepBpm(bpm);

    HorizontalGroup lightsTable;

    /**
     * Timestamps for the tap tempo on bpmLabel; lastClick stays null until the first tap.
     */
    Date currentClick = null;
    Date lastClick = null;

    /**
     * Count of taps on bpmLabel; zero means no earlier tap exists to measure from.
     */
    int bpmClicks = 0;

    public Metronome(ViolinTools main) {
        super(main);
        noteNames = new Array<>();
    }
    @Override
    public void render(float delta) {
        // Clears the screen, draws the background and the play sprite, runs the metronome step,
        // then updates and draws the stage over them.
        Gdx.gl.glClearColor(BACKGROUND_COLOR.r, BACKGROUND_COLOR.g, BACKGROUND_COLOR.b, BACKGROUND_COLOR.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        batch.setProjectionMatrix(camera.combined);

        batch.begin();
            fondo.draw(batch);
            btnPlay.draw(batch);
            // Called once per frame and the only thing that keeps the beat going, so the metronome
            // advances only while this screen renders.
            startBip();
        batch.end();

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // The stage's delta is capped at 1/60 s, so a long frame does not jump ahead in actions
        // such as the fade-in and the bpm wobble.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
        stage.draw();
    }

    /**
     * Appends 27 keys in rising semitone order from G3 to A5.
     */
    private void addNoteNames(){

        noteNames.add("G3");
        noteNames.add("G3_sharp");
        noteNames.add("A3");
        noteNames.add("B3b");
        noteNames.add("B3");
        noteNames.add("C4");
        noteNames.add("C4_sharp");
        noteNames.add("D4");
        noteNames.add("E4b");
        noteNames.add("E4");
        noteNames.add("F4");
        noteNames.add("F4_sharp");
        noteNames.add("G4");
        noteNames.add("G4_sharp");
        noteNames.add("A4");
        noteNames.add("B4b");
        noteNames.add("B4");
        noteNames.add("C5");
        noteNames.add("C5_sharp");
        noteNames.add("D5");
        noteNames.add("E5b");
        noteNames.add("E5");
        noteNames.add("F5");
        noteNames.add("F5_sharp");
        noteNames.add("G5");
        noteNames.add("G5_sharp");
        noteNames.add("A5");
    }

    /**
     * Rebuilds the lights from scratch for the current beatsPerBar: a fresh array and a cleared
     * lightsTable hold one grey circle per beat, so a change from 4 to 3 beats leaves three
     * circles.
     */
    private void addLights(){
        lights = new Array<>();
        lightsTable.clear();
        for (int i = 0; i < beatsPerBar; i++){
            lights.add(new Image(skin, "circle_grey"));
            lightsTable.addActor(lights.get(i));
        }
    }

    /**
     * Greys every light; it indexes by beatsPerBar, so it relies on addLights having rebuilt the
     * lights after each change to that count.
     */
    private void clearLights(){
        for (int i = 0; i < beatsPerBar; i++){
            lights.get(i).setDrawable(skin, "circle_grey");
        }
    }

    /**
     * Each time the screen is shown, it resets to 4 beats per bar, the quarter-note figure and a
     * new timer, then builds the layout in a fixed world stretched to the window.
     */
    @Override
    public void show() {
        beatsPerBar = 4;
        selectedFraction = ViolinTools.FigureFractions.FOUR_QUARTERS;
        selectedFigure = ViolinTools.FigureNotes.NEGRA;
        countCrono=new Timer();

        // The back key is caught so that it reaches keyDown.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(false);

        multiplexer = new InputMultiplexer();
        skin = main.getResourceManager().getGuiSkin();

        btnFigura = new ImageButton(skin, "metro_button_negra");
        btnFraccion = new ImageTextButton("4", skin, "metro_button");
        btnTempo = new ImageTextButton("Adagio", skin, "tempo");
        btnNotaPedal = new ImageTextButton(getString("drone_note")+": "+ main.getResourceManager().getString("off"), skin, "tempo");
        btnPlus = new ImageButton(skin, "metro_button_plus");
        btnMinus = new ImageButton(skin, "metro_button_minus");

        batch = new SpriteBatch();
        camera = new OrthographicCamera();
        // The world is 480 by 720 units whatever the window size; touchDown maps touches into
        // these units before it tests the play button.
        viewport = new StretchViewport(480, 720, camera);

        modalBackground = new Image(skin.getDrawable ("modalBackground"));

        btnPlay = new Sprite(skin.getRegion("play-m"));
        // The play sprite is drawn by the batch rather than the stage, so touchDown does its own
        // hit test on it.
        btnPlay.setPosition(165, 15);
        fondo = new Sprite(skin.getRegion("background2"));
        fondo.setPosition(0, 0);

        stage = new Stage(viewport);

        table = new Table();
        lightsTable = new HorizontalGroup();

        selectorButtons = new HorizontalGroup();
        selectorButtons.space(5);

        table.row().align(Align.top).padTop(210);
        // addLights needs lightsTable and beatsPerBar, both set above.
        addLights();
        addNoteNames();
        table.add(lightsTable);

        gui = new Table();
        gui.row().align(Align.top).expandY();
        gui.add(selectorButtons).padTop(45);
        selectorButtons.addActor(btnFraccion);
        selectorButtons.addActor(btnFigura);

        table.row().align(Align.top);
        table.add(gui);

        bpmLabel = new Label( "" + bpm, skin, "big");
        // Two-digit values get a space on each side, so 66 shows as " 66 "; the same format is
        // repeated wherever bpm changes.
        bpmLabel.setText("" + (this.bpm < 100?" ":"") + bpm + (this.bpm < 100?" ":""));
        bpmLabel.setWidth(141);

        table.row().padTop(50).padBottom(250);

        Table tblBpm = new Table();
        tblBpm.row().align(Align.top).colspan(3);
        tblBpm.add(btnNotaPedal).padBottom(20);
        tblBpm.row().align(Align.top).colspan(3);
        tblBpm.add(btnTempo);
        tblBpm.row().align(Align.top).expandY();
        tblBpm.add(btnMinus).padRight(5).expandY().align(Align.center);
        bpmContainer = new HorizontalGroup();
        bpmContainer.setOrigin(bpmLabel.getWidth()/2, bpmLabel.getHeight()/2);
        bpmContainer.addActor(bpmLabel);
        tblBpm.add(bpmContainer);
        tblBpm.add(btnPlus).padLeft(5).expandY().align(Align.center);
        table.add(tblBpm);

        table.getColor().a = 0f; // Initial alpha of 0.
        stage.addActor(table);
        table.addAction(Actions.fadeIn(0.01f)); // Immediately start a fade in.
        table.setFillParent(true);

        table.pack();

        figureSelector = new FigureSelector("", skin, "figure-selector", main, stage);
        fractionSelector = new FractionSelector("", skin, "figure-selector", main, stage);
        tempoSelector = new TempoSelector("", skin, "figure-selector", main, stage);
        droneNoteSelector = new DroneNoteSelector("", skin, "figure-selector", main, stage);
        // The selectors and the tutorial are built after table is on the stage and before
        // setButtonsActions, which adds a listener to each of them.
        tutorial = new MetronomeTut("", skin, "metro-tut", main, stage);

        setButtonsActions();
        // The stage is asked first, so a touch taken by a widget does not reach this screen's
        // touchDown; other touches fall through to it.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);

        main.incrementTimesPlayed();
        // The tutorial is offered while getTimesTutorialShown is under 3; showTut calls
        // incrementTimesTutorialShown each time it runs.
        if (main.getTimesTutorialShown() < 3) {
            showTut();
        }
    }

    void showTut(){
        main.incrementTimesTutorialShown();
        // The one-second wait runs off the render thread, so the screen draws before the overlay
        // is added; the overlay itself is added on the render thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                    Gdx.app.postRunnable(() -> {
                        stage.addActor(modalBackground);
                        tutorial.show(stage);
                    });
                } catch (InterruptedException e) {}
            }
        }).start();
    }

    /**
     * Plays the accent click on its own thread, so the timer thread returns at once and its sleeps
     * alone set the timing.
     */
    void bipUp(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.getResourceManager().playBipUp();
            }
        }).start();
    }
    void bipDown(){
        // A beat that is still running when the metronome stops plays none of its later clicks.
        if (!playing) return;
        // Same pattern for the plain click, used for unaccented beats and for subdivisions.
        new Thread(new Runnable() {
            @Override
            public void run() {
                main.getResourceManager().playBip();
            }
        }).start();
    }
    /**
     * The lights are read and changed on the render thread only. A position from before the lights
     * were rebuilt for fewer beats is skipped.
     */
    void setLight(int position, String color){
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                if (position < lights.size)
                    lights.get(position).setDrawable(skin, color);
            }
        });
    }

    /**
     * Wires every button and selector, so it must run after all of them exist, as it does in show.
     */
    void setButtonsActions(){
        bpmLabel.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Calendar calendar = Calendar.getInstance();
                // The first tap only records a timestamp. Each later tap turns the gap since the
                // previous tap into bpm, for example a gap of 500 ms gives 120. A gap longer than
                // the slowest beat (30 bpm, 2000 ms) is a pause, not a beat: that tap starts
                // again like the first.
                if (bpmClicks == 0 || calendar.getTimeInMillis() - lastClick.getTime() > calculateSleepBpm(30)) {
                    lastClick = calendar.getTime();
                } else {
                    currentClick = calendar.getTime();
                    long diff = currentClick.getTime() - lastClick.getTime();
                    lastClick = currentClick;
                    // Integer division rounds down, so a gap of 700 ms gives 85; the result is
                    // then held to the 30 to 230 range that the plus and minus buttons also keep.
                    bpm = (int) (60000L /*ms*/ / diff);
                    if (bpm > 230) bpm = 230;
                    if (bpm < 30) bpm = 30;
                    Gdx.app.log("ViolinTools", "Clicks on BPM: " + bpmClicks + " diff: " + diff + " Estimated bpm: " + bpm);
                    sleepTime = calculateSleepBpm(bpm);
                    bpmLabel.setText("" + (bpm<100?" ":"") + bpm + (bpm<100?" ":""));
                    checkBpmRange();
                }
                bpmClicks++;
                // The four rotations swing 5 degrees out and back in each direction over 0.4 s and
                // leave the container at its starting angle.
                bpmContainer.addAction(Actions.sequence(
                        Actions.rotateBy(5.0f, 0.1f),
                        Actions.rotateBy(-5.0f, 0.1f),
                        Actions.rotateBy(-5.0f, 0.1f),
                        Actions.rotateBy(5.0f, 0.1f)
                ));
            }
        });
        // Each selector opener stops the metronome first and puts modalBackground under the
        // selector; the matching selector listener removes it again.
        btnNotaPedal.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopMetronome();
                stage.addActor(modalBackground);
                droneNoteSelector.show(stage);
            }
        });
        tutorial.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().removeActor(modalBackground);
                tutorial.hide();
            }
        });
        // Clicking a selector closes it and the overlay, then applies its choice.
        figureSelector.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().removeActor(modalBackground);
                figureSelector.hide();
                changeSelectedFigure(figureSelector.getSelectedFigure());
            }
        });
        // Steps bpm by one within 30 to 230, keeping sleepTime, the label and the tempo name in
        // step.
        btnMinus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(bpm>30) {
                    bpm--;
                    sleepTime = calculateSleepBpm(bpm);
                    bpmLabel.setText("" + (bpm<100?" ":"") + bpm + (bpm<100?" ":""));
                    checkBpmRange();
                }
            }
        });
        btnPlus.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(bpm<230) {
                    bpm++;
                    sleepTime = calculateSleepBpm(bpm);
                    bpmLabel.setText("" + (bpm<100?" ":"") + bpm + (bpm<100?" ":""));
                    checkBpmRange();
                }
            }
        });
        fractionSelector.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().removeActor(modalBackground);
                fractionSelector.hide();
                changeSelectedFraction(fractionSelector.getSelectedFraction());
            }
        });
        tempoSelector.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stage.getRoot().removeActor(modalBackground);
                tempoSelector.hide();
                changeSelectedTempo(tempoSelector.getSelectedTempo());
            }
        });
        droneNoteSelector.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // This selector's clicks close it and apply the note only once it reports it is no
                // longer showing; other clicks inside it leave it open.
                if (!droneNoteSelector.isShowing()) {
                    stage.getRoot().removeActor(modalBackground);
                    droneNoteSelector.hide();
                    changeSelectedDroneNote(droneNoteSelector.getSelectedNote());
                }
            }
        });
        btnTempo.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopMetronome();
                stage.addActor(modalBackground);
                tempoSelector.show(stage);
            }
        });
        btnFraccion.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopMetronome();
                stage.addActor(modalBackground);
                fractionSelector.show(stage);
            }
        });
        btnFigura.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopMetronome();
                stage.addActor(modalBackground);
                figureSelector.show(stage);
            }
        });
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        super.touchDown(screenX, screenY, pointer, button);
        Vector3 touchPos = new Vector3();
        touchPos.set(screenX, screenY, 0);
        // Converts the touch from screen pixels, with y pointing down, into world units with y
        // pointing up, which is the space the sprite's rectangle uses.
        camera.unproject(touchPos);

        // A hit toggles playing. Starting only swaps the timer, the icon and the drone; the next
        // render's startBip schedules the first beat.
        if (btnPlay.getBoundingRectangle().contains(touchPos.x, touchPos.y)) {
            playing = !playing;
            if (playing) {
                // stopMetronome cancels countCrono, and a cancelled java.util.Timer throws on any
                // later schedule, so each start needs a fresh Timer. The one it replaces is
                // cancelled, or its thread would stay alive.
                countCrono.cancel();
                countCrono = new Timer();
                btnPlay.setRegion(skin.getRegion("stop-m"));
                main.getResourceManager().playNote(selectedDroneNote);
            } else {
                stopMetronome();
            }
        }
        // Returns false, reporting the touch as unhandled.
        return false;
    }


    /**
     * Swaps btnFigura for a new button in the given style; the new instance needs its own
     * listener, and it goes in after btnFraccion so the pair keeps its order.
     */
    void rebuildbtnFigura(String styleName){
        selectorButtons.removeActor(btnFigura);
        btnFigura = new ImageButton(skin, styleName);
        btnFigura.pad(5);
        btnFigura.addListener(new ClickListener(){
            @Override
            public void clicked(InputEvent event, float x, float y) {
                stopMetronome();
                stage.addActor(modalBackground);
                figureSelector.show(stage);
            }
        });
        selectorButtons.addActorAfter(btnFraccion, btnFigura);
    }

    /**
     * Names the tempo band for the current bpm; for example, 100 falls in the 76 to 107 band and
     * shows Andante. The bands cover every value, so every bpm sets a label.
     */
    void checkBpmRange(){
        if(bpm <60) btnTempo.setText("Largo");
        else if(bpm >=60 && bpm <76) btnTempo.setText("Adagio");
        else if(bpm >=76 && bpm <108) btnTempo.setText("Andante");
        else if(bpm >=108 && bpm <120) btnTempo.setText("Moderato");
        else if(bpm >=120 && bpm <168) btnTempo.setText("Allegro");
        else if(bpm >=168 && bpm <200) btnTempo.setText("Presto");
        else if(bpm >=200) btnTempo.setText("Prestissimo");
    }

    /**
     * Stores the figure that the beat task reads and restyles btnFigura to match it.
     */
    void changeSelectedFigure(ViolinTools.FigureNotes figure){
        selectedFigure = figure;
        switch (figure){
            case NEGRA: rebuildbtnFigura("metro_button_negra");
                break;
            case CORCHEA: rebuildbtnFigura("metro_button_corchea");
                break;
            case SEMICORCHEA: rebuildbtnFigura("metro_button_semicorchea");
                break;
            case MIXTA: rebuildbtnFigura("metro_button_mixta");
                break;
            case TRESILLO: rebuildbtnFigura("metro_button_tresillo");
                break;
        }
    }

    /**
     * An empty name turns the drone off; the note that was sounding was already stopped by
     * stopMetronome when the selector opened.
     */
    void changeSelectedDroneNote(String droneNote) {
        Gdx.app.log("ViolinTools", "Selected drone note changed: "+droneNote);
        if (droneNote.equals("")) {
            selectedDroneNote = "";
            btnNotaPedal.setText(getString("drone_note") + ": " + main.getResourceManager().getString("off"));
        } else {
            // The previous note is stopped before its name is replaced, so it cannot keep
            // sounding.
            main.getResourceManager().stopNote(selectedDroneNote);
            selectedDroneNote = droneNote;
            btnNotaPedal.setText(getString("drone_note") + ": " + main.getResourceManager().getString(selectedDroneNote));
        }
    }

    /**
     * Sets bpm to a preset inside the chosen band, the same bands checkBpmRange uses; for example,
     * ALLEGRO gives 120 and a 500 ms beat.
     */
    void changeSelectedTempo(ViolinTools.Tempos selectedTempo){
        switch (selectedTempo){
            case LARGO:
                btnTempo.setText("Largo");
                bpm = 30;
                break;
            case ADAGIO:
                btnTempo.setText("Adagio");
                bpm = 66;
                break;
            case ANDANTE:
                btnTempo.setText("Andante");
                bpm = 76;
                break;
            case MODERATO:
                btnTempo.setText("Moderato");
                bpm = 108;
                break;
            case ALLEGRO:
                btnTempo.setText("Allegro");
                bpm = 120;
                break;
            case PRESTO:
                btnTempo.setText("Presto");
                bpm = 168;
                break;
            case PRESTISSIMO:
                btnTempo.setText("Prestissimo");
                bpm = 200;
                break;
        }
        // Each case sets the label itself, so checkBpmRange is not needed here.
        sleepTime = calculateSleepBpm(bpm);
        bpmLabel.setText("" + (bpm<100?" ":"") + bpm + (bpm<100?" ":""));
    }

    /**
     * Sets beatsPerBar from the chosen fraction and rebuilds the lights to that count.
     */
    void changeSelectedFraction(ViolinTools.FigureFractions fraction){
        selectedFraction = fraction;
        switch (selectedFraction){
            // ZERO keeps four lights; the beat task tests for ZERO and then plays no accent.
            case ZERO:
                btnFraccion.setText("0");
                beatsPerBar = 4;
                break;
            case QUARTER:
                btnFraccion.setText("1");
                beatsPerBar = 1;
                break;
            case HALF:
                btnFraccion.setText("2");
                beatsPerBar = 2;
                break;
            case THREE_QUARTERS:
                btnFraccion.setText("3");
                beatsPerBar = 3;
                break;
            case FOUR_QUARTERS:
                btnFraccion.setText("4");
                beatsPerBar = 4;
                break;
        }
        addLights();
    }

    /**
     * Cancelling stops further scheduling, but a beat task that is already sleeping runs on to its
     * end. It sees playing as false and plays no more clicks. A cancelled timer cannot be reused,
     * so touchDown makes a new one on the next start.
     */
    void stopMetronome(){
        countCrono.purge();
        countCrono.cancel();
        playing = false;
        bipCount = 0;
        btnPlay.setRegion(skin.getRegion("play-m"));
        clearLights();
        main.getResourceManager().stopNote(selectedDroneNote);
    }

    /**
     * Leaving the screen turns off the drone, stops the timer and, through the Adagio preset,
     * resets bpm to 66 before the base class moves on.
     */
    @Override
    public void transitionToMain() {
        if (!selectedDroneNote.equals("")){
            main.getResourceManager().stopNote(selectedDroneNote);
            selectedDroneNote = "";
        }
        countCrono.purge();
        countCrono.cancel();
        playing = false;
        changeSelectedTempo(ViolinTools.Tempos.ADAGIO);
        super.transitionToMain();
    }
    /**
     * Runs once per frame. While stopped it only resets bipCount; while playing it schedules one
     * beat when none is in flight.
     */
    private void startBip(){
        if (!playing) bipCount = 0;
        else if (!biping) {
            biping = true;
            // With a delay of 0 the beat starts as soon as the timer thread is free, so the gap
            // between beats is the task's sleeps plus the wait for the next frame.
            countCrono.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Light changes reach the render thread in the order they are posted, so this
                    // grey-out lands before the light that is set below.
                    Gdx.app.postRunnable(Metronome.this::clearLights);
                    // The first beat of each bar, where bipCount % beatsPerBar is 0, gets the
                    // accent and the green first light; with 3 beats that is counts 0, 3 and 6.
                    // ZERO has no accent, so every beat takes the orange branch.
                    if (bipCount % beatsPerBar == 0 && playing && selectedFraction != ViolinTools.FigureFractions.ZERO) {
                        bipUp();
                        setLight(0, "circle_green");
                    } else if (playing) {
                        bipDown();
                        setLight(bipCount % beatsPerBar, "circle_orange");
                    }
                    // Counted before the sleeps, so bipCount % beatsPerBar below is already the
                    // next beat's position.
                    bipCount++;
                    // The sleeps fill one beat and add subdivision clicks. At 120 bpm, where
                    // sleepTime is 500, CORCHEA clicks at 0 and 250 ms, SEMICORCHEA at 0, 125, 250
                    // and 375, and TRESILLO at 0, 166 and 332.
                    switch(selectedFigure){
                        case CORCHEA: {
                            long effectiveSleepTime = sleepTime/2;
                            Utils.sleep(effectiveSleepTime);
                            setLight(bipCount % beatsPerBar, "circle_grey");
                            bipDown();
                            Utils.sleep(effectiveSleepTime);
                            break;
                        }
                        case SEMICORCHEA: {
                            long effectiveSleepTime = sleepTime/4;
                            Utils.sleep(effectiveSleepTime);
                            setLight(bipCount % beatsPerBar, "circle_grey");
                            bipDown();
                            Utils.sleep(effectiveSleepTime);
                            bipDown();
                            Utils.sleep(effectiveSleepTime);
                            bipDown();
                            Utils.sleep(effectiveSleepTime);
                            break;
                        }
                        // Long then short: with a 500 ms beat the second click comes at 333 ms and
                        // the beat ends 166 ms later, 499 in all because of integer division.
                        case MIXTA: {
                            long effectiveSleepTime = sleepTime*2/3;
                            Utils.sleep(effectiveSleepTime);
                            bipDown();
                            Utils.sleep(sleepTime/3);
                            break;
                        }
                        case TRESILLO: {
                            long effectiveSleepTime = sleepTime/3;
                            Utils.sleep(effectiveSleepTime);
                            setLight(bipCount % beatsPerBar, "circle_grey");
                            bipDown();
                            Utils.sleep(effectiveSleepTime);
                            bipDown();
                            Utils.sleep(effectiveSleepTime);
                            break;
                        }
                        // With one beat per bar, bipCount % 1 is 0, so the only light turns grey
                        // halfway through and blinks once per beat; with more beats the task
                        // sleeps through the whole beat.
                        default:
                            if (beatsPerBar == 1) {
                                long effectiveSleepTime = sleepTime / 2;
                                Utils.sleep(effectiveSleepTime);
                                setLight(bipCount % beatsPerBar, "circle_grey");
                                Utils.sleep(effectiveSleepTime);
                            }else Utils.sleep(sleepTime);
                            break;
                    }
                    // Cleared last, so the next frame can schedule the next beat.
                    biping = false;
                }
            }, 0);
        }
    }

    /**
     * Beat length in milliseconds as 60000 / bpm, truncated: 66 gives 909, 120 gives 500 and 30
     * gives 2000. The callers keep bpm within 30 to 230.
     */
    static long calculateSleepBpm(int bpm){
        float rate = (60f /*segundos*/ / bpm);
        return (long) (1000 * rate);
    }

    /**
     * On BACK, drops countCrono's cancelled tasks before the base class handles the key; returns
     * false either way.
     */
    @Override
    public boolean keyDown(int keycode) {
        if (keycode == Input.Keys.BACK){
            countCrono.purge();
        }
        super.keyDown(keycode);
        return false;
    }
}
