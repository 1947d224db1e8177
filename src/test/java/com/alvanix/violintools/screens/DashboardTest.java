/*
 * Drives the dashboard through its buttons and through the stored play count, times-played, which
 * decides what gotoDashboard shows. dashboardWith writes a count and re-enters the dashboard on
 * the game's thread. shownDialog finds any dialog on the dashboard's stage. The tests cover
 * opening each tool and coming back, and the rate, interstitial, ad-screen and pro prompts. They
 * also cover the one-time news dialog, which shows only while its flag is unset and the language
 * has news text.
 */
package com.alvanix.violintools.screens;

import adserver.AdServerStandIn;

import com.alvanix.violintools.AppRun;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DashboardTest extends AppRun {

    /**
     * The app's own store page. The pro prompt opens it with .pro appended.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.alvanix.violintools";

    private Screen dashboardWith(int timesPlayed) {
        prefs().edit().putInt("times-played", timesPlayed).commit();
        onGl(main::gotoDashboard);
        return main.getScreen();
    }

    private Dialog shownDialog(Dashboard dashboard) {
        return onGl(() -> {
            for (Actor actor : dashboard.stage.getActors()) {
                if (actor instanceof Dialog) return (Dialog) actor;
            }
            return null;
        });
    }

    @Test
    public void eachButtonOpensItsToolAndBackReturns() {
        prefs().edit().putBoolean("news_2026-12-01", true).commit();
        start();
        Dashboard dashboard = (Dashboard) main.getScreen();
        Class<?>[] tools = { TuneMic.class, TuneEar.class, Metronome.class, EarTrainer.class };
        for (int i = 0; i < tools.length; i++) {
            tap(new Actor[] { dashboard.tuneMicBtn, dashboard.tuneEarBtn, dashboard.metronomeBtn, dashboard.practiceBtn }[i]);
            assertEquals(tools[i], main.getScreen().getClass());
            if (main.getScreen() instanceof EarTrainer) {
                // A modal dialog keeps the keys until it is gone.
                Dialog explanation = ((EarTrainer) main.getScreen()).explicacionDialog;
                tap(button(explanation, "OK"));
                waitFor(() -> !explanation.hasParent());
            }
            back();
            assertEquals(Dashboard.class, main.getScreen().getClass());
        }
        // Four round trips from a fresh start leave the count at 4.
        assertEquals(4, prefs().getInt("times-played", 0));
    }

    @Test
    public void timesPlayedChoosesThePrompt() {
        prefs().edit().putBoolean("news_2026-12-01", true).commit();
        start();

        // 75 shows the rate dialog while neither rated nor saidNoRate is set.
        Dashboard dashboard = (Dashboard) dashboardWith(75);
        assertTrue(dashboard.rateDialog.hasParent());
        tap(button(dashboard.rateDialog, "Rate now"));
        assertTrue(prefs().getBoolean("rated", false));
        assertEquals(STORE, openedUrl());
        // Once rated, the same count shows no rate dialog, and the log shows an interstitial was
        // asked for.
        dashboard = (Dashboard) dashboardWith(75);
        assertFalse(dashboard.rateDialog.hasParent());
        assertTrue(log().contains("Ad stand-in: interstitial shown"));

        prefs().edit().putBoolean("rated", false).commit();
        dashboard = (Dashboard) dashboardWith(150);
        tap(button(dashboard.rateDialog, "No, thanks"));
        assertTrue(prefs().getBoolean("saidNoRate", false));
        assertFalse(((Dashboard) dashboardWith(150)).rateDialog.hasParent());

        // Counts the pieces of the log split on the message. One more interstitial adds exactly
        // one piece. With 30 the dashboard stays, and one interstitial is asked for.
        int interstitials = log().split("interstitial shown").length;
        assertEquals(Dashboard.class, dashboardWith(30).getClass());
        assertEquals(interstitials + 1, log().split("interstitial shown").length);
        assertEquals(AdScreen.class, dashboardWith(10).getClass());
        // Lets the ad screen finish fetching its images before the server is stopped.
        waitFor(() -> log().contains("Done getting store textures"));

        // With the ad server down, a count of 20 shows the pro dialog.
        AdServerStandIn.stop();
        dashboard = (Dashboard) dashboardWith(20);
        assertTrue(dashboard.proDialog.hasParent());
        tap(button(dashboard.proDialog, "Get Pro"));
        assertEquals(STORE + ".pro", openedUrl());
        // The count ends one below the 20 that was written.
        assertEquals(19, prefs().getInt("times-played", 0));
    }

    @Test
    public void newsShowsOnceInTheCurrentLanguage() {
        start();
        Dialog news = shownDialog((Dashboard) main.getScreen());
        assertEquals("New version: the metronome now has drone notes.",
                ((Label) news.getContentTable().getChildren().first()).getText().toString());
        tap(button(news, "OK"));
        assertEquals(STORE, openedUrl());
        // A later dashboard shows no dialog, so the news appears only once.
        assertNull(shownDialog((Dashboard) dashboardWith(1)));
    }

    @Test
    @Config(qualifiers = "pt")
    public void noNewsWithoutTextInTheLanguage() {
        start();
        assertNull(shownDialog((Dashboard) main.getScreen()));
        // Without Portuguese text, the news is not marked as seen either.
        assertFalse(prefs().getBoolean("news_2026-12-01", false));
    }
}
