/*
 * With the app started, fetches an ad, the news and an icon from the local servers of
 * AdServerStandIn and checks their fields; a language or image the server lacks gives null. After
 * those servers stop, the connectivity check fails and every fetch gives null.
 */
package com.alvanix.violintools.tuanisads;

import adserver.AdServerStandIn;

import com.alvanix.violintools.AppRun;
import com.alvanix.violintools.network.NetworkManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TuanisAdsManagerTest extends AppRun {

    @Test
    public void adsAndNewsOnlineNothingOffline() {
        start();
        TuanisAd ad = TuanisAdsManager.getAd("es");
        assertEquals("Piano Tools", ad.getAppName());
        assertEquals("Afinador, metrónomo y entrenador de oído para pianistas.", ad.getDescription());
        assertEquals("https://www.adserver.example/img/icon.png", ad.getAppIconUrl());
        assertNull(TuanisAdsManager.getAd("pt"));

        TuanisNews news = TuanisAdsManager.getNews();
        assertEquals("2026-12-01", news.getCreated());
        assertEquals("New version: the metronome now has drone notes.", news.getContent("en"));
        assertNull(news.getContent("pt"));
        assertTrue(NetworkManager.downloadData(ad.getAppIconUrl()).length > 0);
        assertNull(NetworkManager.downloadData("https://www.adserver.example/img/missing.png"));
        assertTrue(NetworkManager.isConnectedToInternet());

        // stop shuts down both the ad server and the connectivity check at once, so the icon URL
        // that loaded above now gives null.
        AdServerStandIn.stop();
        assertFalse(NetworkManager.isConnectedToInternet());
        assertNull(TuanisAdsManager.getNews());
        assertNull(TuanisAdsManager.getAd("es"));
        assertNull(NetworkManager.downloadData(ad.getAppIconUrl()));
    }
}
