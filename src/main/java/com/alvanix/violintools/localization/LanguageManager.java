/*
 * Keeps one I18NBundle per language name, built from a properties file and locale with UTF-8
 * encoding, and tracks which loaded language is current.
 */
package com.alvanix.violintools.localization;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.Locale;

public class LanguageManager {

	private String currentLanguage;
	private ObjectMap<String, I18NBundle> languages;
	
	public LanguageManager() {
		this.languages = new ObjectMap<String, I18NBundle>();
		this.setCurrentLanguage(null);
	}
	
	public void loadLanguage(String language, FileHandle languageFile, Locale languageLocale) {
		// Returns silently on a null or empty name, a null file or a null locale; loading a name
		// twice replaces its bundle.
		if (language == null || language.isEmpty())
			return;
		if (languageFile == null)
			return;
		if (languageLocale == null)
			return;
		this.languages.put(language, I18NBundle.createBundle(languageFile, languageLocale, "UTF-8"));
	}
	
	public String getCurrentLanguage() {
		return this.currentLanguage;
	}
	
	public void setCurrentLanguage(String language) {
		if (language == null)
			return;
		// Names never loaded are ignored and the previous language stays current, so set it only
		// after loadLanguage.
		if(this.languages.containsKey(language))
			this.currentLanguage = language;
	}
	
	public I18NBundle getCurrentBundle() {
		return this.languages.get(this.currentLanguage);
	}
}
