/*
 * A tutorial dialog built on BaseSelector. initialize creates a localized message label, a pulsing
 * hand image and an Ok button, and stacks them in the content table before running the parent's
 * initialize. Clicking Ok goes through forceHide, which sets the inherited hideMe flag and then
 * calls hide. The dialog always reports a fixed preferred size of 400 by 300.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.alvanix.violintools.ViolinTools;

public class MetronomeTut extends BaseSelector {


    ImageTextButton btnOk;
    Label msgLabel;
    ImageButton imgHand;

    public MetronomeTut(String title, Skin skin, String windowStyleName, ViolinTools _main, Stage _stage) {
        super(title, skin, windowStyleName, _main, _stage);
    }

    @Override
    public void initialize() {
        btnOk = new ImageTextButton("Ok", skin, "tempo_menu");
        // The text is looked up by the key "metroTut" and drawn at three quarters of the style's
        // font size.
        msgLabel = new Label(main.getResourceManager().getString("metroTut"), skin, "rate-dialog");
        msgLabel.setFontScale(0.75f);
        msgLabel.setAlignment(Align.center);
        ImageButton.ImageButtonStyle handStyle = new ImageButton.ImageButtonStyle();
        handStyle.imageUp = main.getResourceManager().getGuiSkin().getDrawable("hand");
        imgHand = new ImageButton(handStyle);
        // Six shrink-and-grow pairs. Each step changes the scale by 0.25 over half a second, so
        // the hand pulses six times in six seconds and ends at its starting scale. The actions
        // only advance once the button is on a stage that is acting.
        imgHand.addAction(Actions.sequence(Actions.scaleBy(-.25f, -.25f, .5f),
                Actions.scaleBy(.25f, .25f, .5f),
                Actions.scaleBy(-.25f, -.25f, .5f),
                Actions.scaleBy(.25f, .25f, .5f),
                Actions.scaleBy(-.25f, -.25f, .5f),
                Actions.scaleBy(.25f, .25f, .5f),
                Actions.scaleBy(-.25f, -.25f, .5f),
                Actions.scaleBy(.25f, .25f, .5f),
                Actions.scaleBy(-.25f, -.25f, .5f),
                Actions.scaleBy(.25f, .25f, .5f),
                Actions.scaleBy(-.25f, -.25f, .5f),
                Actions.scaleBy(.25f, .25f, .5f)));
        // A scene2d group draws its scale only when transform is on, so without this the pulses
        // above would change the scale value but not the picture.
        imgHand.setTransform(true);

        btnOk.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                forceHide();
            }
        });

        // The first row holds the message at the top left, the second centres the hand, and the
        // last pushes the Ok button to the bottom with a fixed width of 100.
        getContentTable().row().align(Align.top).expand().align(Align.left);
        getContentTable().add(msgLabel).padTop(5).padLeft(20);
        getContentTable().row().align(Align.center).expandX();
        getContentTable().add(imgHand).padTop(0);
        getContentTable().row().expandY().align(Align.bottom).colspan(2).padBottom(5);
        getContentTable().add(btnOk).width(100);

        super.initialize();
    }

    /**
     * Sets the flag before calling hide, so it is already true when the parent's hide logic runs.
     */
    void forceHide() {
        hideMe = true;
        hide();
    }

    /**
     * These fixed values replace any size the dialog would work out from its contents.
     */
    @Override
    public float getPrefHeight() {
        return 300;
    }

    @Override
    public float getPrefWidth() {
        return 400;
    }
}
