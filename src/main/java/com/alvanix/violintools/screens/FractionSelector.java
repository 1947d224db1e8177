/*
 * Shows a small grid of five numbered buttons for picking one FigureFractions value, from ZERO to
 * FOUR_QUARTERS, and remembers the pick. initialize() creates the buttons, makes each click store
 * its value and call hide(), and lays them out two per row with the last centered. It then runs
 * the base class initialization. getSelectedFraction() returns the pick, which starts as
 * FOUR_QUARTERS until a button is clicked.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alvanix.violintools.ViolinTools;

public class FractionSelector extends BaseSelector {

    ImageTextButton btn0, btn1_4, btn2_4, btn3_4, btn4_4;
    /**
     * Null until initialize() runs, then FOUR_QUARTERS until the first click.
     */
    ViolinTools.FigureFractions selectedFraction;

    public FractionSelector(String title, Skin skin, String windowStyleName, ViolinTools _main, Stage _stage) {
        super(title, skin, windowStyleName, _main, _stage);
    }

    @Override
    public void initialize() {
        // All five buttons share one skin style and differ only by label; the label counts
        // quarters, so the button marked 2 stores HALF and the one marked 3 stores THREE_QUARTERS.
        btn0 = new ImageTextButton( "0", skin, "metro_button_half" );
        btn1_4 = new ImageTextButton( "1", skin, "metro_button_half" );
        btn2_4 = new ImageTextButton( "2", skin, "metro_button_half" );
        btn3_4 = new ImageTextButton( "3", skin, "metro_button_half" );
        btn4_4 = new ImageTextButton( "4", skin, "metro_button_half" );

        selectedFraction = ViolinTools.FigureFractions.FOUR_QUARTERS;

        btn0.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFraction = ViolinTools.FigureFractions.ZERO;
                hide();
            }
        });

        btn1_4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFraction = ViolinTools.FigureFractions.QUARTER;
                hide();
            }
        });

        btn2_4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFraction = ViolinTools.FigureFractions.HALF;
                hide();
            }
        });

        btn3_4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFraction = ViolinTools.FigureFractions.THREE_QUARTERS;
                hide();
            }
        });

        btn4_4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                selectedFraction = ViolinTools.FigureFractions.FOUR_QUARTERS;
                hide();
            }
        });

        // Two cells per row make a 2 by 2 grid: 0 and 1 on top, 2 and 3 beneath.
        getContentTable().row().align(Align.top);
        getContentTable().add(btn0);
        getContentTable().add(btn1_4);
        getContentTable().row();
        getContentTable().add(btn2_4);
        getContentTable().add(btn3_4);
        // colspan(2) on this row's defaults lets the lone last cell cover both grid columns, and
        // center() keeps the 4 button in the middle instead of under the left column.
        getContentTable().row().colspan(2);
        getContentTable().add(btn4_4).center();

        // Runs only after all five buttons are in the content table.
        super.initialize();
    }

    public ViolinTools.FigureFractions getSelectedFraction() {
        return selectedFraction;
    }
}
