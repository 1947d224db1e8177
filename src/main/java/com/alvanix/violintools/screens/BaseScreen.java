/*
 * Common base of the game's screens. Each frame it clears to a dark grey, then advances and draws
 * the stage; it also resizes the viewport and disposes the stage and batch. Subclasses fill in the
 * fields, and resize and dispose skip any that are null. As an InputProcessor it reacts only to
 * the back key, which sends the game to the dashboard. It lets every event pass on by returning
 * false.
 */
package com.alvanix.violintools.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.alvanix.violintools.ViolinTools;

/**
 * Base of every screen: it is also the screen's own input processor, behind its stage. The back
 * key returns to the dashboard.
 */
public abstract class BaseScreen implements Screen, InputProcessor {

	/**
	 * Opaque dark grey, also used by Splash.
	 */
	public static final Color BACKGROUND_COLOR = new Color(0.1F, 0.1F, 0.1F, 1.0F);

	ViolinTools main;
	InputMultiplexer multiplexer;
	Skin skin;
	SpriteBatch batch;
	OrthographicCamera camera;
	Viewport viewport;
	/**
	 * render uses the stage without a null check, so a subclass must create it before the first
	 * frame.
	 */
	Stage stage;
	Table table;

	public BaseScreen(ViolinTools main) {
		this.main = main;
	}

	public String getString(String key) {
		return this.main.getResourceManager().getString(key);
	}

	public void transitionToMain() {
		this.main.gotoDashboard();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(BACKGROUND_COLOR.r, BACKGROUND_COLOR.g, BACKGROUND_COLOR.b, BACKGROUND_COLOR.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		// The step is capped at 1/60 s. After a 0.5 s stall, actions still advance only about 16.7
		// ms in that frame.
		this.stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 60f));
		this.stage.draw();
	}

	@Override
	public void resize(int width, int height) {
		// true centres the camera on the new size. This is skipped when the subclass set no
		// viewport.
		if (this.viewport != null)
			this.viewport.update(width, height, true);
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {
		if (this.stage != null)
			this.stage.dispose();
		if (this.batch != null)
			this.batch.dispose();
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Keys.BACK)
			this.transitionToMain();
		// Returning false leaves the event unhandled, so processors after this one in the
		// multiplexer also receive it.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
