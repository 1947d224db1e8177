/*
 * Builds the home screen: four menu buttons on a full-screen background, each opening another part
 * of the app through main, plus a one-time choice in show of which prompt to raise on entry. show
 * reads the stored play counter and other flags from Preferences and picks one branch: the rating
 * dialog, an interstitial ad, the pro dialog or an in-house ad, or a news dialog. Each dialog is
 * shown over modalBackground and sets showingDialogs; every button listener clears the flag and
 * removes that background again. buildDialogs must run before the counter check because that check
 * shows rateDialog and proDialog.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.alvanix.violintools.ViolinTools;
import com.alvanix.violintools.network.NetworkManager;
import com.alvanix.violintools.tuanisads.TuanisAd;
import com.alvanix.violintools.tuanisads.TuanisAdsManager;
import com.alvanix.violintools.tuanisads.TuanisNews;

public class Dashboard extends BaseScreen {
	TextButton tuneMicBtn;
	TextButton tuneEarBtn;
	TextButton metronomeBtn;
	TextButton practiceBtn;
	Preferences prefs;
	Image modalBackground;
	CustomDialog rateDialog, proDialog;
	boolean showingDialogs; //true while a dialog is shown.
	
	public Dashboard(ViolinTools _main) {
		super( _main );
	}

	@Override
	public void show() {
		
		// With both keys left uncaught, the platform handles back and menu itself rather than
		// passing them to this screen.
		Gdx.input.setCatchBackKey( false );
		Gdx.input.setCatchMenuKey( false );
		
		multiplexer = new InputMultiplexer();
		skin = main.getResourceManager().getGuiSkin();
		
		batch = new SpriteBatch();
		camera = new OrthographicCamera();
		// The 480x720 virtual size is the same base CustomDialog multiplies its proportions by, so
		// dialog sizes line up with this stage.
		viewport = new StretchViewport( 480f, 720f, camera );
		modalBackground = new Image( skin.getDrawable( "modalBackground" ) );
		
		tuneMicBtn =  new TextButton( getString( "tune_mic" ), skin );
		tuneEarBtn = new TextButton( getString( "tune_ear" ), skin );
		metronomeBtn = new TextButton( getString( "metronome" ), skin );
		practiceBtn = new TextButton( getString( "practice" ), skin );
		
		tuneMicBtn.pad( 5 );
		tuneEarBtn.pad( 5 );
		metronomeBtn.pad( 5 );
		practiceBtn.pad( 5 );
		
		stage = new Stage( viewport );
		table = new Table();
		table.align( Align.bottom );
		// The table starts fully transparent and is faded in by the action added once it is on the
		// stage.
		table.getColor().a = 0f;
		
		float cellSize = 380f;
		table.row().width( cellSize );
		table.add( tuneMicBtn ).center().pad( 10 );
		table.row().width( cellSize );
		table.add( tuneEarBtn ).center().pad( 10 );
		table.row().width( cellSize );
		table.add( metronomeBtn ).center().pad( 10 );
		table.row().width( cellSize );
		// The extra bottom padding on the last row lifts the whole bottom-aligned stack of buttons
		// away from the screen edge.
		table.add( practiceBtn ).center().pad( 10 ).padBottom( 130 );
		

		// The background is added before the table, so it is drawn behind the buttons.
		stage.addActor(  new Image( skin.getDrawable( "background1" ) ) ); 
		stage.addActor( table );
		table.addAction( Actions.fadeIn( 0.01f ) );	
		
		table.setFillParent( true );
		table.pack();
		
		// The dialog listeners read prefs only when clicked, so it is fine that prefs is assigned
		// further down.
		buildDialogs();
		setButtonsActions();
		
		// The stage is registered before this screen, so UI widgets see each input event before
		// the screen does.
		multiplexer.addProcessor( stage );
		multiplexer.addProcessor( this );
		Gdx.input.setInputProcessor( multiplexer );
		
		//Check if it's time to rate the app.
		prefs = Gdx.app.getPreferences( ViolinTools.class.getName() );
		// The counter is only read here; it defaults to 0, which makes every branch below fall
		// through to the news check.
		int times_played = prefs.getInteger( "times-played", 0 );
		prefs.flush();
		boolean rated = prefs.getBoolean( "rated", false );
		boolean saidNoRate = prefs.getBoolean( "saidNoRate", false );
		Gdx.app.log( "ViolinTools", "Times played: " + times_played );
		// The branches are checked in order and the first match wins. For example, 150 unrated
		// shows the rating dialog, 30 reaches the % 3 branch, 20 reaches the % 10 branch, and 7
		// goes to news. A multiple of 75 can still reach the % 3 branch once the app is rated or
		// rating was declined.
		if( !rated && ( times_played > 0 ) && ( times_played % 75 == 0 ) && !saidNoRate ){ //Each 75 times.
			showingDialogs = true;
			stage.addActor( modalBackground );
			rateDialog.show( stage );
		}else if( times_played > 0 && ( times_played % 3 == 0 ) ) {
			if( NetworkManager.isConnectedToInternet() ) {
				main.getPlatformHandler().showOrLoadInterstitial();
			}
		}else if( times_played > 0 && ( times_played % 10 == 0 ) ){
			// When offline, the pro dialog is shown; when online, an in-house ad for the current
			// language is opened instead, if one is available.
			if( !NetworkManager.isConnectedToInternet() ){
				showingDialogs = true;
				stage.addActor( modalBackground );
				proDialog.show( stage );
			}else {
				TuanisAd ad = TuanisAdsManager.getAd( main.getResourceManager().getCurrentLanguage() );
				if( ad != null ){
					main.gotoTuanisAd( ad );
				}
			}
		}else{
			TuanisNews news = TuanisAdsManager.getNews();
			Gdx.app.log( "ViolinTools", "Getting news" );
			// News is shown only when it exists and has content in the current language.
			if( news != null && news.getContent( main.getResourceManager().getCurrentLanguage() ) != null ) {
				//Check if this news has been read already
				prefs = Gdx.app.getPreferences( ViolinTools.class.getName() );
				prefs.flush();
				// The read flag is keyed by the news item's creation value, so each news item is
				// shown at most once.
				boolean read = prefs.getBoolean( "news_" + news.getCreated(), false );
				if( read ) {
					Gdx.app.log( "ViolinTools", "News leidas: " + news.getCreated() );
				}else {
					main.setNewsRead( news.getCreated() );
					showingDialogs = true;
					stage.addActor( modalBackground );
					createNewsDialog( news ).show( stage );
				}
			}
		}
		
	}

	/**
	 * Creates a new news dialog with its buttons OK and no thanks.
	 * @param news TuanisNews
	 * @return Dialog
	 */
	private Dialog createNewsDialog( final TuanisNews news ) {
		// CustomDialog's constructor fixes the content-table defaults from its default
		// proportions, so the later setProportions call changes only the preferred size.
		CustomDialog newsDialog =  new CustomDialog( main.getResourceManager().getString( "news" ), skin, "pro-dialog" )
		.text( news.getContent( main.getResourceManager().getCurrentLanguage() ) )
		.button( "OK", new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				// The URL is opened only when the news item has one; either way the dialog closes
				// and the modal background is removed.
				if( news.getUrl() != null ){
					Gdx.net.openURI( news.getUrl() );
					main.platformHandler.trackScreenView( "News OK" );
				}
				showingDialogs = false;
				stage.getRoot().removeActor( modalBackground );
			}
		})
		.button( main.getResourceManager().getString( "rateNoThanks" ), new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				showingDialogs = false;
				main.platformHandler.trackScreenView( "News No" );
				stage.getRoot().removeActor( modalBackground );
			}
		});
		
		// This gives a preferred size of 0.8*480 = 384 wide by 0.45*720 = 324 high.
		newsDialog.setProportions( 0.8f, 0.45f );
		return newsDialog;
	}
	
	private void setButtonsActions(){
		tuneMicBtn.addListener( new ClickListener(){
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				main.gotoTuneMic();
			}
		});
		
		tuneEarBtn.addListener( new ClickListener(){
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				main.gotoTuneEar();
			}
		});
		
		metronomeBtn.addListener( new ClickListener(){
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				main.gotoMetronome();
			}
		});
		
		practiceBtn.addListener( new ClickListener(){
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				main.gotoEarTrainer();
			}
		});
	}
	
	private void buildDialogs(){
		rateDialog = new CustomDialog( main.getResourceManager().getString( "rateTitle" ), skin, "rate-dialog" )
		.text( main.getResourceManager().getString( "rateText" ) )
		.button( main.getResourceManager().getString( "rateNow" ), new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				// The flag is flushed before the store page is opened, so the rating prompt stays
				// off from then on.
				prefs.putBoolean( "rated", true );
				prefs.flush();
				Gdx.net.openURI( "https://play.google.com/store/apps/details?id=com.alvanix.violintools" );
				showingDialogs = false;
				stage.getRoot().removeActor( modalBackground );
			}
		})
		.button( main.getResourceManager().getString( "later" ), new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				showingDialogs = false;
				stage.getRoot().removeActor( modalBackground );
			}
		})
		.button( main.getResourceManager().getString( "rateNoThanks" ), new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				// Setting saidNoRate permanently blocks the 75-launch prompt, while "later" leaves
				// both flags unset so the prompt comes back at the next multiple of 75.
				prefs.putBoolean( "saidNoRate", true );
				prefs.flush();
				showingDialogs = false;
				stage.getRoot().removeActor( modalBackground );
			}
		});
		
		// This gives a preferred size of 384 by 0.55*720 = 396.
		rateDialog.setProportions( 0.8f, 0.55f );
		
		proDialog = new CustomDialog( main.getResourceManager().getString( "getProTitle" ), skin, "pro-dialog" )
		.text( main.getResourceManager().getString( "getProText" ) )
		.button( main.getResourceManager().getString( "getPro" ), new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				Gdx.net.openURI( "https://play.google.com/store/apps/details?id=com.alvanix.violintools.pro" );
				showingDialogs = false;
				stage.getRoot().removeActor( modalBackground );
				int times_played = prefs.getInteger( "times-played", 0 );

				// The counter is stored one lower than the value read, before leaving for the main
				// screen.
				prefs.putInteger( "times-played", times_played -1 );
				prefs.flush();
				
				transitionToMain();
			}
		})
		.button( main.getResourceManager().getString( "verVideo" ), new ClickListener() {
			@Override
			public void clicked( InputEvent event, float x, float y ) {
				showingDialogs = false;
				stage.getRoot().removeActor( modalBackground );
			}
		});
		
		proDialog.setProportions( 0.8f, 0.45f );
	}
}
