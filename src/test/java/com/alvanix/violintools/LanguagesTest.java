/*
 * Starts the app under Spanish, Portuguese and French device locales. It checks that the chosen
 * language and two strings follow the locale. French has no bundle, so it falls back to English.
 * Each test calls start only after its @Config locale is applied.
 */
package com.alvanix.violintools;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

public class LanguagesTest extends AppRun {

    private void assertLanguage(String language, String tuneMic, String noteA) {
        start();
        assertEquals(language, main.getResourceManager().getCurrentLanguage());
        assertEquals(tuneMic, main.getResourceManager().getString("tune_mic"));
        assertEquals(noteA, main.getResourceManager().getString("A"));
    }

    @Test
    @Config(qualifiers = "es")
    public void spanishDevice() {
        assertLanguage("es", "Afinador de micrófono", "La");
    }

    @Test
    @Config(qualifiers = "pt")
    public void portugueseDevice() {
        assertLanguage("pt", "Afinador de microfone", "Lá");
    }

    @Test
    @Config(qualifiers = "fr")
    public void otherLanguagesFallBackToEnglish() {
        assertLanguage("en", "Microphone tuner", "A");
    }
}
