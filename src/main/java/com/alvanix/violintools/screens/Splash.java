package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.alvanix.violintools.ViolinTools;

/**
 * Shown while the resource manager loads; it goes to the dashboard once loading is done. show runs
 * before the resource manager exists, so only render may use it.
 */
public class Splash extends BaseScreen {

	public Splash(ViolinTools main) {
		super(main);
	}

	@Override
	public void show() {
		Gdx.app.log("ViolinTools", "Splash");
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(BACKGROUND_COLOR.r, BACKGROUND_COLOR.g, BACKGROUND_COLOR.b, BACKGROUND_COLOR.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		if (this.main.getResourceManager() != null && this.main.getResourceManager().update())
			this.main.gotoDashboard();
	}
}
