/*
 * Checks the cross-promotion screen that the dashboard shows when the play count is 10. It checks
 * the English description and three ways back to the dashboard: the close button, the store button
 * (which also opens the store page), and the back key. The news flag is set first, so no news
 * dialog covers the screen.
 */
package com.alvanix.violintools.screens;

import com.alvanix.violintools.AppRun;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

public class AdScreenTest extends AppRun {

    private AdScreen adScreen() {
        // A times-played of 10 makes gotoDashboard show AdScreen instead of the dashboard.
        prefs().edit().putInt("times-played", 10).commit();
        onGl(main::gotoDashboard);
        AdScreen ad = (AdScreen) main.getScreen();
        // Waits until all four images have arrived from the ad server, so the screen is complete
        // before it is read or tapped.
        waitFor(() -> {
            for (String image : new String[] { "imgName", "imgIcon", "imgScreenShot", "btnStore" }) {
                ImageButton button = ReflectionHelpers.getField(ad, image);
                if (button.getStyle().imageUp == null) return false;
            }
            return true;
        });
        return ad;
    }

    @Test
    public void adOfTheLanguageWithItsImagesAndItsThreeWaysBack() {
        prefs().edit().putBoolean("news_2026-12-01", true).commit();
        start();

        AdScreen ad = adScreen();
        Label description = ReflectionHelpers.getField(ad, "lblDescr");
        assertEquals("Tuner, metronome and ear trainer for pianists.", description.getText().toString());
        tap(ReflectionHelpers.<ImageButton>getField(ad, "btnClose"));
        assertEquals(Dashboard.class, main.getScreen().getClass());

        ad = adScreen();
        tap(ReflectionHelpers.<ImageButton>getField(ad, "btnStore"));
        assertEquals(Dashboard.class, main.getScreen().getClass());
        assertEquals("https://play.google.com/store/apps/details?id=com.alvanix.pianotools", openedUrl());

        adScreen();
        back();
        assertEquals(Dashboard.class, main.getScreen().getClass());
    }
}
