/*
 * Starts the game on Android and answers its platform requests. onCreate builds ViolinTools from
 * four parts: a microphone float stream at Yin's sample rate, an Android audio manager, this
 * launcher as platform handler, and a sound generator. It then hands the game to libGDX.
 * askPermission turns the game's permission code into Android permissions and requests them on the
 * UI thread. onRequestPermissionsResult posts the outcome back to the game's thread. There, a
 * grant rebuilds Yin and restarts the tool that asked, while a refusal shows that tool's warning.
 * Screen views and interstitial requests are only logged.
 */
package com.alvanix.violintools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.alvanix.violintools.sound.AndroidSoundGenerator;
import com.alvanix.violintools.sound_analysis.AndroidAudioFloatInputStream;
import com.alvanix.violintools.sound_analysis.AndroidAudioManager;
import com.alvanix.violintools.sound_analysis.Yin;

/**
 * The Activity that starts the game, and its platform handler. Analytics and interstitials are
 * stand-ins that only log what they were asked.
 */
public class AndroidLauncher extends AndroidApplication implements IPlatformHandler {

	/**
	 * Request code of the tuner. Any other code is handled as the ear trainer, both in the
	 * permissions asked for and in the screen that is restarted or warned.
	 */
	private static final int PERMISSION_TUNER = 1;

	/**
	 * Set once in onCreate and read directly by the test harness.
	 */
	ViolinTools violinTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The same Yin.SAMPLE_RATE is used when the stream is rebuilt after a grant.
		this.violinTools = new ViolinTools(new AndroidAudioFloatInputStream(Yin.SAMPLE_RATE), new AndroidAudioManager(), this, new AndroidSoundGenerator());
		this.initialize(this.violinTools, new AndroidApplicationConfiguration());
	}

	@Override
	public void trackScreenView(String screenName) {
		Gdx.app.log("ViolinTools", "Analytics stand-in: screen view " + screenName);
	}

	@Override
	public void showOrLoadInterstitial() {
		Gdx.app.log("ViolinTools", "Ad stand-in: interstitial shown");
	}

	@Override
	public void askPermission(final int permissionCode) {
		// Code 1 asks only for RECORD_AUDIO. Every other code, for example 2, also asks for
		// WRITE_EXTERNAL_STORAGE, so two permissions.
		final String[] permissions = permissionCode == PERMISSION_TUNER
				? new String[] { Manifest.permission.RECORD_AUDIO }
				: new String[] { Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		// Posted to the Android UI thread, so the request does not run on the calling thread.
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AndroidLauncher.this.requestPermissions(permissions, permissionCode);
			}
		});
	}

	/**
	 * A grant gives Yin a fresh microphone stream and restarts the tool that asked; a refusal
	 * shows its warning. Both run on the game's thread. A cancelled request has no results.
	 */
	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (grantResults.length == 0)
			return;
		boolean allGranted = true;
		// The request counts as granted only if every result is PERMISSION_GRANTED. One denial out
		// of two makes the whole request a refusal.
		for (int result : grantResults)
			allGranted &= result == PackageManager.PERMISSION_GRANTED;
		// Copied into a final local so the anonymous Runnable can capture it.
		final boolean granted = allGranted;
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (granted) {
					violinTools.rebuildYin(new AndroidAudioFloatInputStream(Yin.SAMPLE_RATE));
					if (requestCode == PERMISSION_TUNER)
						violinTools.showRestartTuner();
					else
						violinTools.showRestartTrainer();
				} else if (requestCode == PERMISSION_TUNER) {
					violinTools.showPermissionWarningTuner();
				} else {
					violinTools.showPermissionWarningTrainer();
				}
			}
		});
	}
}
