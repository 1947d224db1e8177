/*
 * Starts the app and checks from the log that the splash is logged before the dashboard is
 * entered, then reads the dashboard inside onGl and checks the English text of its four tool
 * buttons.
 */
package com.alvanix.violintools.screens;

import com.alvanix.violintools.AppRun;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppRun {

    @Test
    public void launcherShowsSplashThenDashboardWithItsFourTools() {
        start();
        String log = log();
        assertTrue(log.indexOf("[ViolinTools] Splash") < log.indexOf("[ViolinTools] Goto Dashboard"));
        Dashboard dashboard = (Dashboard) onGl(() -> main.getScreen());
        assertEquals("Microphone tuner", dashboard.tuneMicBtn.getText().toString());
        assertEquals("Ear tuner", dashboard.tuneEarBtn.getText().toString());
        assertEquals("Metronome", dashboard.metronomeBtn.getText().toString());
        assertEquals("Ear trainer", dashboard.practiceBtn.getText().toString());
    }
}
