/*
 * Gives selector pop-ups a shared base: a modal, movable, non-resizable dialog with no top padding
 * and a fixed preferred size of 250 by 460, holding the game, its stage and the GUI skin.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.alvanix.violintools.ViolinTools;

public class BaseSelector extends Dialog {

	ViolinTools			main;
	Stage				stage;
	protected Skin 		skin;
	boolean				hideMe;
	
	public BaseSelector(String title, Skin skin, String windowStyleName, ViolinTools main, Stage stage) {
		super(title, skin, windowStyleName);
		this.main = main;
		this.stage = stage;
		// The skin field comes from the resource manager; the skin argument only styles the dialog
		// through the superclass.
		this.skin = main.getResourceManager().getGuiSkin();
		this.hideMe = false;
		
		// Subclass overrides of initialize run here, before the subclass's own field initializers.
		this.initialize();
	}
	
	public void initialize() {
		this.setModal(true);
		this.setMovable(true);
		this.setResizable(false);
		this.padTop(0);
	}
	
	@Override
	public float getPrefWidth() {
		return 250.0F;
	}
	
	@Override
	public float getPrefHeight() {
		return 460.0F;
	}

}
