/*
 * Holds the game's asset manager and its language bundles. The constructor loads the es, en and pt
 * string bundles and picks the current one. Queued assets then load one step per update call until
 * update returns true. Getters that read from the asset manager need their file to be loaded
 * first. Note sounds are loaded synchronously the first time they are played, and they loop until
 * stopped.
 */
package com.alvanix.violintools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.alvanix.violintools.localization.LanguageManager;
import com.alvanix.violintools.sound_analysis.IAudioManager;

import java.util.Locale;

/**
 * Loads the skin, sounds and strings. Queued assets load step by step while Splash polls update;
 * the note sounds load on first use.
 */
public class ResourcesManager {

	/**
	 * Path read by getGuiSkin. AssetManager.get fails for a file that has not finished loading.
	 */
	private static final String GUI_SKIN = "skins/violintools_gui.json";
	/**
	 * Every language that has a bundle. A device language outside this list stays on English.
	 */
	private static final String[] LANGUAGES = { "es", "en", "pt" };

	private ViolinTools main;
	private AssetManager assetManager;
	private LanguageManager languageManager;

	public ResourcesManager(ViolinTools main) {
		this.main = main;
		this.assetManager = new AssetManager();
		this.languageManager = new LanguageManager();
		for (String language : LANGUAGES)
			this.languageManager.loadLanguage(language, Gdx.files.internal("i18n/strings"), new Locale(language));
		// The device language when it has a bundle, else English.
		this.languageManager.setCurrentLanguage("en");
		// This relies on setCurrentLanguage ignoring a language that was not loaded. On a French
		// device this call does nothing and en stays current.
		this.languageManager.setCurrentLanguage(Locale.getDefault().getLanguage());
	}

	public void load(String fileName, Class<?> type) {
		this.assetManager.load(fileName, type);
	}

	/**
	 * One loading step; true once everything queued is loaded.
	 */
	public boolean update() {
		return this.assetManager.update();
	}

	public Skin getGuiSkin() {
		return this.assetManager.get(GUI_SKIN, Skin.class);
	}

	public String getString(String key) {
		return this.languageManager.getCurrentBundle().get(key);
	}

	public String getCurrentLanguage() {
		return this.languageManager.getCurrentLanguage();
	}

	public IAudioManager getAudioManager() {
		// Only forwards the audio manager that ViolinTools holds.
		return this.main.audioManager;
	}

	public void playBip() {
		this.assetManager.get("sounds/metronome.wav", Sound.class).play();
	}

	public void playBipUp() {
		this.assetManager.get("sounds/metronomeup.wav", Sound.class).play();
	}

	public void playGString() {
		this.playNote("G3");
	}

	public void playDString() {
		this.playNote("D4");
	}

	public void playAString() {
		this.playNote("A4");
	}

	public void playEString() {
		this.playNote("E5");
	}

	public void stopGString() {
		this.stopNote("G3");
	}

	public void stopDString() {
		this.stopNote("D4");
	}

	public void stopAString() {
		this.stopNote("A4");
	}

	public void stopEString() {
		this.stopNote("E5");
	}

	/**
	 * Loops the note until stopNote; an empty name means no note.
	 */
	public void playNote(String noteName) {
		if (noteName.isEmpty())
			return;
		String fileName = this.noteFile(noteName);
		// On first use the file is queued and finished at once, blocking until it is loaded, so
		// loop never meets an unloaded sound. For example, playNote("A4") loads sounds/A4.wav
		// once, and later calls reuse it.
		if (!this.assetManager.isLoaded(fileName)) {
			this.assetManager.load(fileName, Sound.class);
			this.assetManager.finishLoadingAsset(fileName);
		}
		// Each call starts another looping instance. libGDX Sound.stop in stopNote stops all
		// instances of that sound.
		this.assetManager.get(fileName, Sound.class).loop();
	}

	public void stopNote(String noteName) {
		String fileName = this.noteFile(noteName);
		// A note that was never played has no loaded file, so stopping it does nothing instead of
		// failing in get.
		if (this.assetManager.isLoaded(fileName))
			this.assetManager.get(fileName, Sound.class).stop();
	}

	private String noteFile(String noteName) {
		// For example, G3 gives sounds/G3.wav.
		return "sounds/" + noteName + ".wav";
	}

	public void dispose() {
		// Disposes every asset the manager loaded, including note sounds that playNote loaded.
		this.assetManager.dispose();
	}
}
