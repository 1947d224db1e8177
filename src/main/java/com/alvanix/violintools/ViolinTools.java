/*
 * Acts as the libGDX game object that owns every screen and the services they share. The
 * constructor builds the Yin detector over the platform's audio input stream and keeps the audio
 * manager, platform handler and sound generator. create then builds the screens, shows the splash
 * and registers the skin and sounds with the resource manager. Screens call back in to switch
 * screens through the goto methods and to read or bump counters in one preferences file. The show
 * and goto methods dereference screens built in create, so create must have run before them.
 */
package com.alvanix.violintools;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.alvanix.violintools.screens.AdScreen;
import com.alvanix.violintools.screens.Dashboard;
import com.alvanix.violintools.screens.EarTrainer;
import com.alvanix.violintools.screens.Metronome;
import com.alvanix.violintools.screens.Splash;
import com.alvanix.violintools.screens.TuneEar;
import com.alvanix.violintools.screens.TuneMic;
import com.alvanix.violintools.sound.ISoundGenerator;
import com.alvanix.violintools.sound_analysis.IAudioFloatInputStream;
import com.alvanix.violintools.sound_analysis.IAudioManager;
import com.alvanix.violintools.sound_analysis.Yin;
import com.alvanix.violintools.tuanisads.TuanisAd;

public class ViolinTools extends Game {

	public enum FigureNotes {
		NEGRA,
		CORCHEA,
		SEMICORCHEA,
		TRESILLO,
		MIXTA,
	}
	
	public enum Tempos {
		LARGO,
		ADAGIO,
		ANDANTE,
		MODERATO,
		ALLEGRO,
		PRESTO,
		PRESTISSIMO
	}
	
	public enum FigureFractions {
		ZERO,
		QUARTER,
		HALF,
		THREE_QUARTERS,
		FOUR_QUARTERS,
		THREE_OCTS,
		SIX_OCTS,
	}
	
	/**
	 * Held as Screen except tuneMic and earTrainer, whose own restart and permission-warning
	 * methods are called; tuanisAd stays null until the first ad is shown.
	 */
	Screen				tuanisAd;
	Screen				dashboard;
	TuneMic				tuneMic;
	Screen				tuneEar;
	Screen				metronome;
	EarTrainer			earTrainer;
	Screen				splash;
    
	ResourcesManager 	resourceManager;
	
	IAudioFloatInputStream		inputStream;
	IAudioManager 				audioManager;
	public IPlatformHandler			platformHandler;
	private boolean 			videoCompleted = false;
	private ISoundGenerator 	soundGenerator;
	
	public ViolinTools(IAudioFloatInputStream inputStream, IAudioManager audioManager, IPlatformHandler platformHandler, ISoundGenerator soundGenerator)
	{
		// Yin is built from the constructor argument before the field is set; stopRecording,
		// resumeRecording, pause and resume later act on the same stream until rebuildYin swaps
		// it.
		Yin.createInstance(Yin.SAMPLE_RATE, inputStream);
		this.inputStream = inputStream;
		this.audioManager = audioManager;
		this.platformHandler = platformHandler;
		this.soundGenerator = soundGenerator;
	}

	public void stopRecording()
	{
		this.inputStream.stopRecording();
	}

	public void resumeRecording()
	{
		this.inputStream.resumeRecording();
	}

	/**
	 * Assumes create has already run; before that tuneMic is null.
	 */
	public void showRestartTuner() {
		this.tuneMic.showRestart();
	}

	/**
	 * Swaps the input stream and rebuilds Yin with the same rate so the detector reads
	 * the new stream. Later stop/resume calls act on this new stream.
	 */
	public void rebuildYin(IAudioFloatInputStream freshInputStream) {
		// The replaced stream stops, so it no longer holds the microphone.
		this.inputStream.stopRecording();
		this.inputStream = freshInputStream;
		Yin.recreateInstance(Yin.SAMPLE_RATE, this.inputStream);
	}

	public void showPermissionWarningTuner() {
		this.tuneMic.showPermissionWarning();
	}

	public void showRestartTrainer() {
		this.earTrainer.showRestart();
	}

	public void showPermissionWarningTrainer() {
		this.earTrainer.showPermissionWarning();
	}
	
	@Override
	public void create () {
		// Back and menu keys are left to the platform here; AdScreen.show turns back-key catching
		// on for itself.
		Gdx.input.setCatchBackKey(false); 
		Gdx.input.setCatchMenuKey(false);
		this.dashboard = new Dashboard(this);
		this.splash = new Splash(this);
		this.tuneMic = new TuneMic(this);
		this.tuneEar = new TuneEar(this);
		this.metronome = new Metronome(this);
		this.earTrainer = new EarTrainer(this);
		// Game.setScreen runs the splash's show at once, before the resource manager below is
		// created and its assets are registered.
		this.setScreen(splash);
		this.resourceManager = new ResourcesManager(this);
		// The skin registered here is what AdScreen and BaseSelector read through getGuiSkin.
		this.resourceManager.load("skins/violintools_gui.json", Skin.class);
		this.resourceManager.load("sounds/metronome.wav", Sound.class);
		this.resourceManager.load("sounds/metronomeup.wav", Sound.class);		
	}
	
	public boolean isVideoCompleted() {
		return this.videoCompleted;
	}

	public void setVideoCompleted() {
		this.videoCompleted = true;		
	}

	public void resetVideoCompleted() {
		this.videoCompleted = false;		
	}

	public void incrementTimesPlayed() {
		// Every counter lives in one preferences file named after this class. Reading with a
		// default of 0 makes the first call store 1, and a stored 4 becomes 5; flush writes the
		// change out at once.
		Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
        prefs.putInteger("times-played",  prefs.getInteger("times-played", 0) + 1);
        prefs.flush();
	}

	public int getTimesTutorialShown() {
		Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
        // Returns 0 until incrementTimesTutorialShown has run once.
        return prefs.getInteger("times-tut-shown", 0);
	}

	public void incrementTimesTutorialShown() {
		Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
        prefs.putInteger("times-tut-shown", prefs.getInteger("times-tut-shown", 0) + 1);
        prefs.flush();		
	}

	public void setNewsRead(String newsId) {
		Preferences prefs = Gdx.app.getPreferences(ViolinTools.class.getName());
		// Each news item gets its own boolean key, so an id of 7 is stored as news_7.
		prefs.putBoolean("news_" + newsId, true);
        prefs.flush();
	}

	public void gotoDashboard() {
        Gdx.app.log("ViolinTools", "Goto Dashboard");
		this.setScreen(this.dashboard);		
	}

	/**
	 * A fresh AdScreen is built for every ad, replacing and disposing the previous one.
	 */
	public void gotoTuanisAd(TuanisAd ad) {
		// On the first ad there is no earlier screen to free.
		if (this.tuanisAd != null)
			this.tuanisAd.dispose();
		this.tuanisAd = new AdScreen(this, ad);
		this.setScreen(this.tuanisAd);
	}

	public void gotoTuneMic() {
		// Each goto method reports a view name to the platform handler before switching, except
		// gotoDashboard, which only logs, and gotoTuanisAd.
		this.platformHandler.trackScreenView("microphone_tuner");
		this.setScreen(this.tuneMic);
	}

	public void gotoTuneEar() {
		this.platformHandler.trackScreenView("ear_tuner");
		this.setScreen(this.tuneEar);
	}

	public void gotoMetronome() {
		this.platformHandler.trackScreenView("metronome");
		this.setScreen(this.metronome);
	}

	public void gotoEarTrainer() {
		this.platformHandler.trackScreenView("ear_trainer");
		this.setScreen(this.earTrainer);
	}
	
	public ResourcesManager getResourceManager() {
		return this.resourceManager;
	}

	@Override
	public void dispose () {
		if (this.dashboard != null)
			this.dashboard.dispose();
		this.resourceManager.dispose();
	}

	public IPlatformHandler getPlatformHandler() {
		return this.platformHandler;
	}

	public ISoundGenerator getSoundGenerator() {
		return this.soundGenerator;
	}

	@Override
	public void pause() {
		// Recording stops whenever the app pauses, so the microphone is not held in the
		// background, and resume restarts whatever stream is current, including one installed by
		// rebuildYin.
		super.pause();
		this.inputStream.stopRecording();
	}

	@Override
	public void resume() {
		super.resume();
		this.inputStream.resumeRecording();
	}
}
