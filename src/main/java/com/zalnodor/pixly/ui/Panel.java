package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.Util;

/**
 * A floating dialog or side panel. Pixly keeps the panels front-first, draws them back to front and
 * removes those that are done, calling onRemoving. A modal panel takes every touch.
 */
public class Panel extends Widget implements InputProcessor {
	public TitleBar tb;
	public boolean modal;
	public boolean done;
	protected final boolean withTitleBar;

	public Panel(boolean withTitleBar) {
		this.withTitleBar = withTitleBar;
		tb = new TitleBar(this);
	}

	/** Centres a panel of the given size on the screen. */
	protected void calcSize(float availableWidth, float availableHeight) {
		rect.set((Gdx.graphics.getWidth() - availableWidth) * 0.5f, (Gdx.graphics.getHeight() - availableHeight) * 0.5f,
				availableWidth, availableHeight);
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		batch.begin();
		if (withTitleBar) {
			drawWithTitle(batch, rect.x, rect.y, rect.width, rect.height);
			tb.draw(batch, shaper);
		} else {
			SimpleButton.draw9Patch(batch, rect.x, rect.y, rect.width, rect.height);
		}
		batch.end();
		drawChildren(batch, shaper, DrawingType.Standalone);
	}

	/** Draws the panel's body and its title bar's background; the batch must be begun. */
	protected void drawWithTitle(SpriteBatch batch, float x, float y, float width, float height) {
		SimpleButton.draw9Patch(batch, x, y, width, height);
		batch.setColor(TitleBar.COLOR);
		batch.draw(SimpleButton.pixel(), x, y + height - Util.dialogTitleBarHeight, width,
				Util.dialogTitleBarHeight);
		batch.setColor(1, 1, 1, 1);
	}

	public boolean isTouchingMe(int screenX, int screenY) {
		return rect.contains(screenX, Gdx.graphics.getHeight() - screenY);
	}

	public void onRemoving() {
	}

	/** BACK and ESC close the panel. */
	void backPressed() {
		done = true;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			backPressed();
			return true;
		}
		return modal;
	}

	@Override
	public boolean keyUp(int keycode) {
		return modal;
	}

	@Override
	public boolean keyTyped(char character) {
		return modal;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return multiplexTouchDown(screenX, screenY, pointer, button) || modal || isTouchingMe(screenX, screenY);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return multiplexTouchUp(screenX, screenY, pointer, button) || modal || isTouchingMe(screenX, screenY);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return multiplexTouchDragged(screenX, screenY, pointer) || modal || isTouchingMe(screenX, screenY);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return modal;
	}
}
