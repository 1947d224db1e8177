/*
 * A dialog that lists seven tempo buttons, one per row, each labelled with a name and a
 * beats-per-minute range. Clicking a button stores the matching ViolinTools.Tempos value in
 * selectedTempo and hides the dialog, and callers read the choice through getSelectedTempo.
 * initialize sets the selection to ADAGIO, so a reader gets ADAGIO when no button has been clicked
 * since then. Before initialize has run, the selection is null.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alvanix.violintools.ViolinTools;

public class TempoSelector extends BaseSelector {

    /**
     * Null until initialize runs, then ADAGIO until a button click replaces it.
     */
    ViolinTools.Tempos selectedTempo;

    ImageTextButton btnLargo;
    ImageTextButton btnAdagio;
    ImageTextButton btnAndante;
    ImageTextButton btnModerato;
    ImageTextButton btnAllegro;
    ImageTextButton btnPresto;
    ImageTextButton btnPrestissimo;

    public TempoSelector(String title, Skin skin, String windowStyleName,
                         ViolinTools _main, Stage _stage) {
        super(title, skin, windowStyleName, _main, _stage);
    }

    @Override
    public void initialize() {
        // The ranges are display text only; no tempo number is parsed or checked here.
        // Neighbouring labels share their end values, for example 66 appears in both Largo and
        // Adagio.
        btnLargo = new ImageTextButton("Largo 30 - 66", skin, "tempo_menu");
        btnAdagio = new ImageTextButton("Adagio 66 - 76", skin, "tempo_menu");
        btnAndante = new ImageTextButton("Andante 76 - 108", skin, "tempo_menu");
        btnModerato = new ImageTextButton("Moderato 108 - 120", skin, "tempo_menu");
        btnAllegro = new ImageTextButton("Allegro 120 - 168", skin, "tempo_menu");
        btnPresto = new ImageTextButton("Presto 168 - 200", skin, "tempo_menu");
        btnPrestissimo = new ImageTextButton("Prestissimo > 200", skin, "tempo_menu");

        //Default values
        selectedTempo = ViolinTools.Tempos.ADAGIO;
        // Every listener follows the same pattern. It stores its tempo before calling hide(), so
        // the new value is already in place when the dialog closes and a caller reads it.
        btnLargo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedTempo = ViolinTools.Tempos.LARGO;
                hide();
            }
        });
        btnAdagio.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedTempo = ViolinTools.Tempos.ADAGIO;
                hide();
            }
        });
        btnAndante.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedTempo = ViolinTools.Tempos.ANDANTE;
                hide();
            }
        });
        btnModerato.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedTempo = ViolinTools.Tempos.MODERATO;
                hide();
            }
        });
        btnAllegro.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedTempo = ViolinTools.Tempos.ALLEGRO;
                hide();
            }
        });
        btnPresto.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedTempo = ViolinTools.Tempos.PRESTO;
                hide();
            }
        });
        btnPrestissimo.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedTempo = ViolinTools.Tempos.PRESTISSIMO;
                hide();
            }
        });

        // Only the first row is aligned to the top, and each button gets its own row, so they
        // stack in order from slowest to fastest.
        getContentTable().row().align(Align.top);
        getContentTable().add(btnLargo);
        getContentTable().row();
        getContentTable().add(btnAdagio);
        getContentTable().row();
        getContentTable().add(btnAndante);
        getContentTable().row();
        getContentTable().add(btnModerato);
        getContentTable().row();
        getContentTable().add(btnAllegro);
        getContentTable().row();
        getContentTable().add(btnPresto);
        getContentTable().row();
        getContentTable().add(btnPrestissimo);

        super.initialize();
    }

    /**
     * Returns whichever button was clicked last, or ADAGIO if none was clicked since initialize.
     */
    public ViolinTools.Tempos getSelectedTempo() {
        return selectedTempo;
    }

    /**
     * The fixed 260 by 520 size replaces the size the stacked buttons would give.
     */
    @Override
    public float getPrefWidth() {
        return 260;
    }

    @Override
    public float getPrefHeight() {
        return 520;
    }
}
