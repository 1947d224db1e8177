/*
 * Fetches one ad and one news item from the ad server through NetworkManager.getRequest and turns
 * the JSON responses into TuanisAd and TuanisNews objects. Both methods are static and share no
 * state; each fills placeholders in its own URL template, with the app reference fixed to
 * "violintools". A missing marker field (name_str for ads, created for news) or a
 * NullPointerException gives null instead of an object.
 */
package com.alvanix.violintools.tuanisads;

import com.badlogic.gdx.utils.JsonValue;
import com.alvanix.violintools.network.NetworkManager;

public class TuanisAdsManager {
	/**
	 * Returns null if the request fails or throws NullPointerException, or the response lacks
	 * name_str. lang goes into the query unencoded.
	 */
	public static TuanisAd getAd(String lang) {
		// Placeholders are filled with plain String.replace, so lang "en" yields
		// ...?lang=en&app=violintools.
		String GET_AD_URL = "https://www.adserver.example/api/ad/?lang={lang}&app={app_ref}";
		TuanisAd ad = null;
		JsonValue jsonAd = null;
		try{
			jsonAd = NetworkManager.getRequest(GET_AD_URL.replace("{lang}", lang).replace("{app_ref}", "violintools"));
		} catch (java.lang.NullPointerException e){
			return ad;
		}
		// getRequest can return null, which is checked here before any field is read.
		if(jsonAd == null) {
			return ad;
		}
		// name_str is read with a null default and acts as the marker that an ad exists, so a
		// response without it returns null rather than throwing.
		String appName = jsonAd.getString("name_str", null);
		if(appName == null) {
			ad = null;
		} else {
			// These fields are read without defaults, unlike name_str.
			String appNameUrl = jsonAd.getString("app_name_img");
			String appIconUrl = jsonAd.getString("app_icon");
			String screenshot1 = jsonAd.getString("screenshot1");
			String screenshot2 = jsonAd.getString("screenshot2");
			String description = jsonAd.getString("description");
			String storeButtonUrl = jsonAd.getString("store_button");
			String storeButtonPressedUrl = jsonAd.getString("store_button_pressed");
			String storeUrl = jsonAd.getString("store_url");

			ad = new TuanisAd(appName, appNameUrl, appIconUrl,
					screenshot1, screenshot2,
					description, storeButtonUrl, storeButtonPressedUrl, storeUrl);
		}
		return ad;
	}
	
	public static TuanisNews getNews() {
		String GET_NEWS_URL = "https://www.adserver.example/api/news/?app={app_ref}";
		TuanisNews news = null;
		JsonValue jsonNews = null;
		try {
			jsonNews = NetworkManager.getRequest(GET_NEWS_URL.replace("{app_ref}", "violintools"));
		} catch (java.lang.NullPointerException e) {
			return news;
		}
		// Unlike getAd, jsonNews is not null-checked; a null response throws NullPointerException
		// at getString, which is caught below and leaves news null.
		try {
			String created = jsonNews.getString("created", null);
			if(created==null) {
				news = null;
			} else {
				// Only store_url lacks a default; each content field may be null and is passed on
				// as null.
				String url = jsonNews.getString("store_url");
				String contentES = jsonNews.getString("content_es", null);
				String contentEN = jsonNews.getString("content_en", null);
				String contentPT = jsonNews.getString("content_pt", null);

				news = new TuanisNews(url, created, contentES, contentEN, contentPT);
			}
		} catch(java.lang.NullPointerException npex) {
			// Nothing to do
		}
		return news;
	}
}
