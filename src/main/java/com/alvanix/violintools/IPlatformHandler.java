package com.alvanix.violintools;

/**
 * What the game asks of the platform that runs it: analytics, interstitial ads and permissions.
 */
public interface IPlatformHandler {

	void trackScreenView(String screenName);

	void showOrLoadInterstitial();

	/**
	 * 1 asks for the microphone (tuner), 2 for the microphone and storage (ear trainer).
	 */
	void askPermission(int permissionCode);
}
