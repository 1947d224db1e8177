/*
 * Uses the real string files from the assets folder to check how LanguageManager chooses a
 * language. A language becomes current only after its bundle is loaded. Setting an unloaded
 * language, or null, keeps the previous one. A loadLanguage call with an empty or null name, a
 * null file or a null locale loads nothing.
 */
package com.alvanix.violintools.localization;

import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import java.io.File;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class LanguageManagerTest {

    private static final FileHandle STRINGS = new FileHandle(new File("src/main/assets/i18n/strings"));

    @Test
    public void onlyLoadedLanguagesBecomeCurrent() {
        LanguageManager languages = new LanguageManager();
        assertNull(languages.getCurrentLanguage());
        languages.setCurrentLanguage("es");

        languages.loadLanguage("es", STRINGS, new Locale("es"));
        languages.loadLanguage("en", STRINGS, new Locale("en"));
        languages.setCurrentLanguage("es");
        // fr was never loaded and null is no language, so both calls leave es current.
        languages.setCurrentLanguage("fr");
        languages.setCurrentLanguage(null);
        assertEquals("es", languages.getCurrentLanguage());
        assertEquals("Metrónomo", languages.getCurrentBundle().get("metronome"));
        languages.setCurrentLanguage("en");
        assertEquals("Metronome", languages.getCurrentBundle().get("metronome"));
    }

    @Test
    public void incompleteArgumentsLoadNothing() {
        LanguageManager languages = new LanguageManager();
        languages.loadLanguage("", STRINGS, new Locale("es"));
        languages.loadLanguage(null, STRINGS, new Locale("es"));
        languages.loadLanguage("es", null, new Locale("es"));
        languages.loadLanguage("es", STRINGS, null);
        languages.setCurrentLanguage("es");
        assertNull(languages.getCurrentLanguage());
    }
}
