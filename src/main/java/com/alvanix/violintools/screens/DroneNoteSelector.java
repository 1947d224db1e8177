/*
 * Vertical slider dialog for choosing a drone note. Each slider step from 0 to 27 indexes
 * noteNames, and the chosen key is shown in the label through the resource manager's strings. The
 * top step maps to an empty string, meaning no drone, which is shown as "off". Closing is gated by
 * hideMe: ordinary hide calls are ignored, and only the Ok button, through forceHide, actually
 * hides the dialog and clears the visibility flag read by isShowing.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.alvanix.violintools.ViolinTools;

public class DroneNoteSelector extends BaseSelector {
	Slider noteSlider;
	Label selectedNoteLabel;
	ImageTextButton btnOk;
	String selectedNote = "";
	/**
	 * visible is set by show and initialize, and cleared only when a gated hide really runs.
	 */
	boolean visible = false;
	Array<String> noteNames = new Array<String>();
	
	public DroneNoteSelector(String title, Skin skin, String windowStyleName,
			ViolinTools _main, Stage _stage) {
		super(title, skin, windowStyleName, _main, _stage);
		addNoteNames();
	}
	
	public String getSelectedNote(){
		return selectedNote;
	}
	
	@Override
	public Dialog show (Stage stage) {
		visible = true;
		return super.show(stage);
	}
	

	
	@Override
	public void initialize(){
		selectedNoteLabel = new Label( main.getResourceManager().getString( "off" ), skin, "big_recorder"  );
		selectedNoteLabel.setFontScale( 0.9f );
		btnOk = new ImageTextButton( "Ok", skin, "tempo_menu" );
		Slider.SliderStyle sstyle = new Slider.SliderStyle( skin.getDrawable( "slider" ), skin.getDrawable( "silder_knob" ) );
		// The range 0..27 with step 1 gives 28 positions, one for each noteNames entry.
		noteSlider = new Slider( 0, 27, 1, true, sstyle );
		noteSlider.addListener( new ChangeListener() {
			
			@Override
			public void changed( ChangeEvent event, Actor actor ) {
				try{
					// Any exception from the lookup or label update is swallowed, leaving the
					// previous note and label unchanged.
					selectedNote = noteNames.get( (int)noteSlider.getValue() );
					if(  !selectedNote.equals( "" )  )
						selectedNoteLabel.setText( main.getResourceManager().getString( selectedNote ) );
					else
						selectedNoteLabel.setText( main.getResourceManager().getString( "off" ) );
				}catch(Exception e){ }
			}
		});
		
		btnOk.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				forceHide();
			}
		});
		
		getContentTable().row().align( Align.top ).expandY().align(Align.left);
		getContentTable().add( noteSlider ).height( 350 );
		getContentTable().add( selectedNoteLabel ).width( 100 );
		
		// The Ok row spans both columns of the slider row above it.
		getContentTable().row().align( Align.bottom ).colspan( 2 ).padBottom( 20 );
		getContentTable().add( btnOk ).width( 100 );
		
		super.initialize();
		// 27 is the last index, the empty entry, so the dialog opens with the label reading "off".
		noteSlider.setValue( 27 );
		visible = true;
	}
	
	/**
	 * The list runs chromatically from G3 to A5, with a trailing empty entry; its order must match
	 * the slider index.
	 */
	private void addNoteNames(){
		noteNames.add( "G3" );
		noteNames.add( "G3_sharp" );
		noteNames.add( "A3" );
		noteNames.add( "B3b" );
		noteNames.add( "B3" );
		noteNames.add( "C4" );
		noteNames.add( "C4_sharp" );
		noteNames.add( "D4" );
		noteNames.add( "E4b" );
		noteNames.add( "E4" );
		noteNames.add( "F4" );
		noteNames.add( "F4_sharp" );
		noteNames.add( "G4" );
		noteNames.add( "G4_sharp" );
		noteNames.add( "A4" );
		noteNames.add( "B4b" );
		noteNames.add( "B4" );
		noteNames.add( "C5" );
		noteNames.add( "C5_sharp" );
		noteNames.add( "D5" );
		noteNames.add( "E5b" );
		noteNames.add( "E5" );
		noteNames.add( "F5" );
		noteNames.add( "F5_sharp" );
		noteNames.add( "G5" );
		noteNames.add( "G5_sharp" );
		noteNames.add( "A5" );
		noteNames.add( "" ); //no drone note
	}
	
	@Override
	public void hide(Action action){
		if( hideMe ){
			hideMe = false;
			visible = false;
			super.hide( action );
		}
	}
	
	/**
	 * Setting hideMe before calling hide lets the next hide(Action) pass its gate; the gate then
	 * resets hideMe.
	 */
	void forceHide(){
		hideMe = true;
		hide();
	}
	
	public boolean isShowing(){
		return visible;
	}
	
	@Override
	public float getPrefWidth() {
		// The fixed width ignores any proportion settings and sizes the dialog to the slider and
		// label columns.
		return 350;
	}
}
