/*
 * Shows a one-column picker of five note-figure buttons and remembers which figure the user taps.
 * initialize() creates the buttons, makes each click store its FigureNotes value and then call
 * hide(), stacks the buttons in the content table, and only then runs the base class
 * initialization. Callers read the choice through getSelectedFigure(), which starts as NEGRA until
 * a button is clicked.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alvanix.violintools.ViolinTools;

public class FigureSelector extends BaseSelector {

    ImageButton btnNegra, btnCorchea, btnTresillo, btnMixta, btnSemicorchea;
    /**
     * Null until initialize() runs, then NEGRA until the first click.
     */
    ViolinTools.FigureNotes selectedFigure;

    public FigureSelector(String title, Skin skin, String windowStyleName, ViolinTools _main, Stage _stage) {
        super(title, skin, windowStyleName, _main, _stage);
    }

    @Override
    public void initialize() {
        // Each button takes its look from a named style in the skin field inherited from the base
        // class, so each style name has to exist in that skin.
        btnNegra = new ImageButton(skin, "metro_button_negra");
        btnCorchea = new ImageButton(skin, "metro_button_corchea");
        btnTresillo = new ImageButton(skin, "metro_button_tresillo");
        btnMixta = new ImageButton(skin, "metro_button_mixta");
        btnSemicorchea = new ImageButton(skin, "metro_button_semicorchea");

        // Set here rather than at declaration, so every run of initialize() starts the choice
        // again from NEGRA.
        selectedFigure = ViolinTools.FigureNotes.NEGRA;

        btnNegra.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // The value is stored before hide(), so a read of getSelectedFigure() while or
                // after the selector closes already sees the new figure.
                selectedFigure = ViolinTools.FigureNotes.NEGRA;
                hide();
            }
        });

        btnCorchea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFigure = ViolinTools.FigureNotes.CORCHEA;
                hide();
            }
        });

        btnTresillo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFigure = ViolinTools.FigureNotes.TRESILLO;
                hide();
            }
        });
        btnMixta.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFigure = ViolinTools.FigureNotes.MIXTA;
                hide();
            }
        });

        btnSemicorchea.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFigure = ViolinTools.FigureNotes.SEMICORCHEA;
                hide();
            }
        });

        // Each row() starts a new table line, giving one button per row; the order shown is Negra,
        // Corchea, Tresillo, Semicorchea, Mixta, not the order of creation above.
        getContentTable().row().align(Align.top);
        getContentTable().add(btnNegra);
        getContentTable().row();
        getContentTable().add(btnCorchea);
        getContentTable().row();
        getContentTable().add(btnTresillo);
        getContentTable().row();
        getContentTable().add(btnSemicorchea);
        getContentTable().row();
        getContentTable().add(btnMixta);

        // Runs last, after every button is already in the content table.
        super.initialize();
    }

    public ViolinTools.FigureNotes getSelectedFigure() {
        return selectedFigure;
    }
}
