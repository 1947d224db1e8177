/*
 * Drives the Metronome screen in the started app: the tests set "times-tut-shown" to decide
 * whether the tutorial appears, tap buttons and selectors, and check fields, label texts, light
 * drawables and "[Speaker]" log lines. Selectors and the tutorial are private fields fetched by
 * reflection under their exact names, so renaming one of them breaks these tests only at run time.
 */
package com.alvanix.violintools.screens;

import com.alvanix.violintools.AppRun;
import com.alvanix.violintools.ViolinTools;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class MetronomeTest extends AppRun {

    private Metronome metronome() {
        onGl(main::gotoMetronome);
        return (Metronome) main.getScreen();
    }

    private Metronome metronomeWithoutTutorial() {
        // A count of 3 means the three tutorial visits are used up. It is stored before start so
        // the app reads it when the metronome opens.
        prefs().edit().putInt("times-tut-shown", 3).commit();
        start();
        return metronome();
    }

    private <T> T selector(Metronome metronome, String name) {
        // The type is inferred from the caller's variable, so asking for the wrong type fails with
        // ClassCastException at that assignment.
        return ReflectionHelpers.getField(metronome, name);
    }

    private boolean lightIs(Metronome metronome, int light, String color) {
        // Compares by identity, which holds only because the skin returns the same Drawable object
        // each time a name is looked up.
        return metronome.lights.get(light).getDrawable() == metronome.skin.getDrawable(color);
    }

    @Test
    public void playsAccentFirstWithTheDroneAndStops() {
        Metronome metronome = metronomeWithoutTutorial();
        DroneNoteSelector drones = selector(metronome, "droneNoteSelector");
        tap(metronome.btnNotaPedal);
        onGl(() -> drones.noteSlider.setValue(14));
        tap(drones.btnOk);
        waitFor(() -> !drones.hasParent());
        assertEquals("Drone: A4", metronome.btnNotaPedal.getText().toString());

        touch(240, 90);
        assertTrue(metronome.playing);
        // Once the plain beat is logged, comparing log positions shows that the accent sample came
        // before it, so the bar opens accented.
        waitFor(() -> log().contains("[Speaker] play metronome.wav"));
        String log = log();
        assertTrue(log.contains("[Speaker] play A4.wav"));
        assertTrue(log.indexOf("[Speaker] play metronomeup.wav") < log.indexOf("[Speaker] play metronome.wav"));
        waitFor(() -> lightIs(metronome, 0, "circle_green"));

        touch(240, 90);
        assertFalse(metronome.playing);
        assertTrue(log().contains("[Speaker] stop A4.wav"));
        for (int light = 0; light < 4; light++) assertTrue(lightIs(metronome, light, "circle_grey"));
    }

    @Test
    public void tempoStepsTapsAndStaysWithin30And230() throws InterruptedException {
        Metronome metronome = metronomeWithoutTutorial();
        tap(metronome.btnPlus);
        assertEquals(67, metronome.bpm);
        tap(metronome.btnMinus);
        tap(metronome.btnMinus);
        assertEquals(" 65 ", metronome.bpmLabel.getText().toString());

        // Two quick taps measure a beat shorter than the top tempo allows, so the tempo is held at
        // 230, which is named Prestissimo.
        tap(metronome.bpmLabel);
        tap(metronome.bpmLabel);
        assertEquals(230, metronome.bpm);
        assertEquals("Prestissimo", metronome.btnTempo.getText().toString());
        tap(metronome.btnPlus);
        assertEquals(230, metronome.bpm);

        // After 2.2 s, a single tap leaves the tempo at 230. Measured, that gap would be about 27
        // beats a minute and would have been held at 30, so a long gap starts a new count instead.
        Thread.sleep(2200);
        tap(metronome.bpmLabel);
        assertEquals(230, metronome.bpm);
        // The next tap comes 1.5 s later and measures about 40 beats a minute, which is named
        // Largo.
        Thread.sleep(1500);
        tap(metronome.bpmLabel);
        assertEquals("Largo", metronome.btnTempo.getText().toString());
        while (metronome.bpm > 30) tap(metronome.btnMinus);
        tap(metronome.btnMinus);
        assertEquals(30, metronome.bpm);
    }

    @Test
    public void selectorsSetTempoFractionAndFigure() {
        Metronome metronome = metronomeWithoutTutorial();
        TempoSelector tempos = selector(metronome, "tempoSelector");
        tap(metronome.btnTempo);
        tap(tempos.btnAllegro);
        waitFor(() -> !tempos.hasParent());
        // The beat length follows the new tempo at once: 60000 / 120 = 500 ms.
        assertEquals(120, metronome.bpm);
        assertEquals(500, metronome.sleepTime);

        FractionSelector fractions = selector(metronome, "fractionSelector");
        tap(metronome.btnFraccion);
        tap(fractions.btn3_4);
        assertEquals(3, metronome.beatsPerBar);
        assertEquals(3, metronome.lights.size);
        assertEquals("3", metronome.btnFraccion.getText().toString());

        FigureSelector figures = selector(metronome, "figureSelector");
        waitFor(() -> !fractions.hasParent());
        tap(metronome.btnFigura);
        tap(figures.btnCorchea);
        assertEquals(ViolinTools.FigureNotes.CORCHEA, metronome.selectedFigure);
        assertSame(metronome.skin.get("metro_button_corchea", ImageButton.ImageButtonStyle.class), metronome.btnFigura.getStyle());
    }

    @Test
    public void tutorialOnlyOnTheFirstThreeVisits() throws InterruptedException {
        prefs().edit().putInt("times-tut-shown", 2).commit();
        start();
        Metronome metronome = metronome();
        MetronomeTut tutorial = selector(metronome, "tutorial");
        waitFor(tutorial::hasParent);
        tap(tutorial.btnOk);
        waitFor(() -> !tutorial.hasParent());
        back();

        metronome = metronome();
        MetronomeTut second = selector(metronome, "tutorial");
        // Absence cannot be waited on, so a fixed pause gives the tutorial time to appear if it
        // were going to.
        Thread.sleep(1500);
        assertFalse(second.hasParent());
        // Two visits raised the count from 2 only to 3, so only the visit that showed the tutorial
        // counted.
        assertEquals(3, prefs().getInt("times-tut-shown", 0));
    }
}
