/*
 * Holds the strings that describe one promoted app as read from the ad server: its name, the image
 * URLs for its name, icon and two screenshots, a description, the store button images and the
 * store link. Every field is set once in the constructor and only read through getters afterwards,
 * since the class has no setters.
 */
package com.alvanix.violintools.tuanisads;

public class TuanisAd {
	private String appName;
	private String appNameUrl;
	private String appIconUrl;
	private String screenshot1;
	private String screenshot2;
	private String description;
	private String storeButtonUrl;
	private String storeButtonPressedUrl;
	private String storeUrl;

	/**
	 * Stores each argument exactly as passed, without checks, so a null argument makes the
	 * matching getter return null.
	 */
	public TuanisAd(String _appName, String _appNameUrl,
			String _appIconUrl, String _screenshot1,
			String _screenshot2, String _description,
			String _storeButtonUrl, String _storeButtonPressedUrl, String _storeUrl) {
		appName = _appName;
		appNameUrl = _appNameUrl; 
		appIconUrl = _appIconUrl; 
		// screenshot1 and screenshot2 keep the response's screenshot1 and screenshot2 values in
		// that order.
		screenshot1 = _screenshot1;
		screenshot2 = _screenshot2;
		description = _description;
		storeButtonUrl = _storeButtonUrl;
		storeButtonPressedUrl = _storeButtonPressedUrl;
		storeUrl = _storeUrl;
	}

	public String getAppName() {
		return appName;
	}
	public String getAppNameUrl() {
		return appNameUrl;
	}
	public String getScreenshot1() {
		return screenshot1;
	}
	public String getScreenshot2() {
		return screenshot2;
	}
	public String getDescription() {
		return description;
	}
	public String getStoreButtonUrl() {
		return storeButtonUrl;
	}
	public String getStoreButtonPressedUrl() {
		return storeButtonPressedUrl;
	}
	public String getStoreUrl() {
		return storeUrl;
	}

	public String getAppIconUrl() {
		return appIconUrl;
	}
}
