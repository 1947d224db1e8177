package com.alvanix.violintools.screens;

import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Align;

/**
 * Dialog sized from the 480x720 stage; the skin must define Label and TextButton styles under the
 * same name as the dialog style.
 */
public class CustomDialog extends Dialog {
	//Skin we create for this project
	private Skin skin;
	//Style for the dialogs
	private String dialogStyle;
	//Width and height of content.
	private float width,height;
	
	/**
	 * Create a new instance of a dialog
	 * be careful to use the same skin and font as defined in the parent screen.
	 * @param title
	 * @param _skin
	 * @param _dialogStyle
	 */
	public CustomDialog (String title, Skin _skin, String _dialogStyle) {
		super(title, _skin, _dialogStyle);
		skin = _skin;
		dialogStyle =_dialogStyle;
		width = 0.75f;
		height = 0.3f;
		initialize();
	}
	
	/**
	 * Set the dimensions of the inner table, proportional to the parent's dimensions.
	 * @param _width
	 * @param _height
	 */
	public void setProportions(float _width, float _height){
		width = _width;
		height = _height;
	}
	
	private void initialize(){
		padTop(80);
		getButtonTable().defaults().height(60).width(100);
		// Runs from the constructor, so cell defaults always use 0.75 and 0.3 (360 by 144);
		// setProportions afterwards changes only the preferred size.
		getContentTable().defaults().width(width * 480).height(height * 480);
		setModal( true );
		setMovable( false );
		setResizable( false );
		getContentTable().align( Align.center );
		getTitleLabel().setAlignment( Align.center );
	}
	
	/**
	 * Add a text to the dialog, it's center aligned.
	 * @param text String
	 * @return CustomDialog
	 */
	@Override
	public CustomDialog text (String text) {
		Label l = new Label( text, skin, dialogStyle );
		l.setAlignment( Align.center );
		l.setWrap( true );
		super.text(l);
		return this;
	}
	
	/**
	 * Change the text within the dialog.
	 * @param text String
	 * @return CustomDialog
	 */
	public CustomDialog replaceText (String text) {
		Label l = new Label( text, skin, dialogStyle );
		l.setAlignment( Align.center );
		l.setWrap( true );
		// Removes every earlier child, so only the new label stays in the content table.
		getContentTable().clearChildren();
		super.text(l);
		return this;
	}
	
	/**
	 * Add a button in the dialog, with the specified text and listener.
	 * @param buttonText String
	 * @param _listener InputListener
	 * @return CustomDialog
	 */
	public CustomDialog button (String buttonText, InputListener _listener) {
		TextButton button = new TextButton( buttonText, skin, dialogStyle );
		button.addListener( _listener );
		button( button ).padBottom( 20 );
		return this;
	}
	
	@Override
	public float getPrefWidth() {
		// For example, 0.8 gives a width of 384.
		return 480f * width;
	}

	@Override
	public float getPrefHeight () {
		// For example, 0.45 gives a height of 324.
		return 720f * height;
	}	
}
