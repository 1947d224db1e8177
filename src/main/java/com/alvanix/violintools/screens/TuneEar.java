/*
 * An ear-tuning screen that draws four violin string sprites over a background and toggles a
 * string's sound when it is tapped. touchDown maps the touch into the 480 by 720 world and tests
 * the strings in the order G, D, A, E. It flips the flag of the string that was hit, and turning
 * one string on stops the other three and resets their images, so at most one string plays at a
 * time. render draws the sprites, and while any flag is set it also draws the highlight and note
 * name, then acts and draws the stage that holds the swaying instruction label. transitionToMain
 * stops all four sounds and clears the flags before the parent transition runs.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.alvanix.violintools.ViolinTools;

public class TuneEar extends BaseScreen {

    private Sprite stringG;
    private Sprite stringD;
    private Sprite stringA;
    private Sprite stringE;
    private Sprite fondo;
    /**
     * A highlight sprite that show() never positions. touchDown moves it under the string that was
     * turned on, and render draws it only while a string is playing.
     */
    private Sprite playing;
    Label noteLabel;
    Label msgLabel;
    /**
     * At most one of these four flags is true. touchDown keeps that rule and transitionToMain
     * clears all four.
     */
    boolean playingG = false;
    boolean playingD = false;
    boolean playingA = false;
    boolean playingE = false;
    boolean showInstructions = true;

    public TuneEar(ViolinTools _main) {
        super(_main);
    }

    @Override
    public void render(float delta) {
        // Sets the clear screen color
        Gdx.gl.glClearColor(BACKGROUND_COLOR.r, BACKGROUND_COLOR.g, BACKGROUND_COLOR.b, BACKGROUND_COLOR.a);

        // Clears the screen
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // The background is drawn first, so the strings, the highlight and the note name appear on
        // top of it.
        batch.begin();
        fondo.draw(batch);
        stringG.draw(batch);
        stringD.draw(batch);
        stringA.draw(batch);
        stringE.draw(batch);

        // noteLabel is never added to the stage, so this direct draw with full alpha is the only
        // place it appears. It shows only while one of the flags is set.
        if(playingG || playingD || playingA || playingE) {
            playing.draw(batch);
            noteLabel.draw(batch, 1f);
        }

        batch.end();

        camera.update();
        batch.setProjectionMatrix(camera.combined);

        // The step is capped at one sixtieth of a second. A 0.1 second frame therefore moves stage
        // actions forward by only about 0.0167 seconds, so the instruction label slows down
        // instead of jumping.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
        stage.draw();
    }

    @Override
    public void show() {
        // The back key is caught so it reaches the input processors, while the menu key is left to
        // the system.
        Gdx.input.setCatchBackKey(true);
        Gdx.input.setCatchMenuKey(false);
        multiplexer = new InputMultiplexer();

        skin = main.getResourceManager().getGuiSkin();

        batch = new SpriteBatch();

        // Initialize Camera
        camera = new OrthographicCamera();
        // Sprite positions and touch tests below use these 480 by 720 world units, stretched to
        // fill the window.
        viewport = new StretchViewport(480, 720, camera);

        // The four strings sit at x 140, 195, 258 and 305 along the bottom edge. The "_down"
        // regions are the idle images, and touchDown swaps in the "_touch" ones.
        stringG = new Sprite(skin.getRegion("G_down"));
        stringG.setPosition(140, 0);
        stringD = new Sprite(skin.getRegion("D_down"));
        stringD.setPosition(195, 0);
        stringA = new Sprite(skin.getRegion("A_down"));
        stringA.setPosition(258, 0);
        stringE = new Sprite(skin.getRegion("E_down"));
        stringE.setPosition(305, 0);
        fondo = new Sprite(skin.getRegion("background5"));
        fondo.setPosition(0, 0);
        playing = new Sprite(skin.getRegion("playing"));
        // Starts empty. touchDown sets the text and position for the string that is playing.
        noteLabel = new Label("", skin, "inapp");
        noteLabel.setFontScale(1.5f);
        msgLabel = new Label(getString("earMsg"), skin, "rate-dialog");
        msgLabel.setFontScale(1.5f);

        stage = new Stage(viewport);

        table = new Table();
        table.align(Align.top);
        // The table starts fully transparent, and the fadeIn of 0.01 seconds below brings it to
        // full opacity almost at once.
        table.getColor().a = 0;
        table.row().expandX().expandY();

        msgLabel.setColor(Color.GOLD);
        // Four right-then-left pairs of 70 units, each move taking 3 seconds, so the gold message
        // sways for 24 seconds and ends where it began.
        msgLabel.addAction(Actions.sequence(
            Actions.moveBy(70, 0, 3),
            Actions.moveBy(-70, 0, 3),
            Actions.moveBy(70, 0, 3),
            Actions.moveBy(-70, 0, 3),
            Actions.moveBy(70, 0, 3),
            Actions.moveBy(-70, 0, 3),
            Actions.moveBy(70, 0, 3),
            Actions.moveBy(-70, 0, 3)
        ));

        table.add(msgLabel).align(Align.left).padLeft(100);

        stage.addActor(table);
        table.addAction(Actions.fadeIn(.01f));
        table.setFillParent(true);
        table.pack();

        // The stage is asked first, so this screen's touchDown only runs for touches the stage
        // does not handle.
        multiplexer.addProcessor(stage);
        multiplexer.addProcessor(this);
        Gdx.input.setInputProcessor(multiplexer);

        // The counter goes up each time this screen is shown.
        main.incrementTimesPlayed();
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        super.touchDown(screenX, screenY, pointer, button);

        // unproject turns window pixels into world units with y pointing up, so the touch can be
        // tested against the sprite rectangles.
        Vector3 touchPos = new Vector3();
        touchPos.set(screenX, screenY, 0);
        camera.unproject(touchPos);

        // Because this is an else-if chain, a touch inside overlapping rectangles goes to the
        // first string in the order G, D, A, E.
        if(stringG.getBoundingRectangle().contains(touchPos.x, touchPos.y)){
            // The instructions fade out over one second and then hide on the first touch of any
            // string.
            msgLabel.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.hide()));
            showInstructions = false;
            playingG = !playingG;

            if(playingG) {
                // The note name is first placed at x 125 at a scale of 1.4. A one-character name
                // is moved 13 units right, to 138, and drawn at 1.5. The other strings do the same
                // with their own values: D goes from 185 to 195, A from 245 to 255 and E from 305
                // to 315.
                noteLabel.setPosition(125, 360);
                noteLabel.setText(getString("G"));
                if(noteLabel.getText().length == 1) {
                    noteLabel.setPosition(138, 360);
                    noteLabel.setFontScale(1.5f);
                } else {
                    noteLabel.setFontScale(1.4f);
                }
                playing.setPosition(85, 300);
                stringG.setRegion(skin.getRegion("G_touch"));
                // The G sound starts, then the other three strings stop and their flags and images
                // are reset, which keeps only one string active.
                main.getResourceManager().playGString();
                main.getResourceManager().stopDString();
                playingD = false;
                stringD.setRegion(skin.getRegion("D_down"));
                main.getResourceManager().stopAString();
                playingA = false;
                stringA.setRegion(skin.getRegion("A_down"));
                main.getResourceManager().stopEString();
                playingE = false;
                stringE.setRegion(skin.getRegion("E_down"));
            } else {
                stringG.setRegion(skin.getRegion("G_down"));
                main.getResourceManager().stopGString();
            }
        } else if(stringD.getBoundingRectangle().contains(touchPos.x, touchPos.y)){
            msgLabel.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.hide()));
            playingD = !playingD;

            if(playingD) {
                noteLabel.setPosition(185, 360);
                noteLabel.setText(getString("D"));
                if(noteLabel.getText().length == 1) {
                    noteLabel.setPosition(195, 360);
                    noteLabel.setFontScale(1.5f);
                } else {
                    noteLabel.setFontScale(1.4f);
                }
                playing.setPosition(140, 300);
                stringD.setRegion(skin.getRegion("D_touch"));
                main.getResourceManager().playDString();
                main.getResourceManager().stopGString();
                playingG = false;
                stringG.setRegion(skin.getRegion("G_down"));
                main.getResourceManager().stopAString();
                playingA = false;
                stringA.setRegion(skin.getRegion("A_down"));
                main.getResourceManager().stopEString();
                playingE = false;
                stringE.setRegion(skin.getRegion("E_down"));
            } else {
                stringD.setRegion(skin.getRegion("D_down"));
                main.getResourceManager().stopDString();
            }
        } else if(stringA.getBoundingRectangle().contains(touchPos.x, touchPos.y)) {
            msgLabel.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.hide()));
            playingA = !playingA;

            if(playingA) {
                noteLabel.setPosition(245, 360);
                noteLabel.setText(getString("A"));
                if(noteLabel.getText().length == 1) {
                    noteLabel.setPosition(255, 360);
                    noteLabel.setFontScale(1.5f);
                } else {
                    noteLabel.setFontScale(1.4f);
                }
                playing.setPosition(200, 300);
                stringA.setRegion(skin.getRegion("A_touch"));
                main.getResourceManager().playAString();
                main.getResourceManager().stopGString();
                playingG = false;
                stringG.setRegion(skin.getRegion("G_down"));
                main.getResourceManager().stopDString();
                playingD = false;
                stringD.setRegion(skin.getRegion("D_down"));
                main.getResourceManager().stopEString();
                playingE = false;
                stringE.setRegion(skin.getRegion("E_down"));
            } else {
                stringA.setRegion(skin.getRegion("A_down"));
                main.getResourceManager().stopAString();
            }
        } else if(stringE.getBoundingRectangle().contains(touchPos.x, touchPos.y)) {
            msgLabel.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.hide()));
            playingE = !playingE;

            if(playingE) {
                noteLabel.setPosition(305, 360);
                noteLabel.setText(getString("E"));
                if(noteLabel.getText().length == 1) {
                    noteLabel.setPosition(315, 360);
                    noteLabel.setFontScale(1.5f);
                } else {
                    noteLabel.setFontScale(1.4f);
                }
                playing.setPosition(258, 300);
                stringE.setRegion(skin.getRegion("E_touch"));
                main.getResourceManager().playEString();
                main.getResourceManager().stopGString();
                playingG = false;
                stringG.setRegion(skin.getRegion("G_down"));
                main.getResourceManager().stopDString();
                playingD = false;
                stringD.setRegion(skin.getRegion("D_down"));
                main.getResourceManager().stopAString();
                playingA = false;
                stringA.setRegion(skin.getRegion("A_down"));
            } else {
                stringE.setRegion(skin.getRegion("E_down"));
                main.getResourceManager().stopEString();
            }
        }

        // Returns false whether or not a string was hit.
        return false;
    }

    @Override
    public void transitionToMain() {
        // The sounds are stopped before leaving so they do not keep playing on the next screen.
        // The flags are cleared because show() does not reset them, and a stale flag would draw
        // the highlight when the screen is shown again.
        main.getResourceManager().stopGString();
        main.getResourceManager().stopDString();
        main.getResourceManager().stopAString();
        main.getResourceManager().stopEString();
        playingG = false;
        playingD = false;
        playingA = false;
        playingE = false;
        super.transitionToMain();

    }
}
