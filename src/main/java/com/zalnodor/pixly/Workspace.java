package com.zalnodor.pixly;

import com.badlogic.gdx.InputProcessor;
import com.zalnodor.pixly.ui.Widget;

/**
 * A full-screen mode. While it is pixly.currentWorkspace it gets all input and is drawn over the
 * artboard; end() hands control back.
 */
public abstract class Workspace extends Widget implements InputProcessor {
	protected Pixly pixly;

	public Workspace(Pixly pixly) {
		this.pixly = pixly;
	}

	public void start() {
	}

	public void end() {
		pixly.currentWorkspace = null;
	}

	public void dispose() {
	}

	@Override
	public boolean keyDown(int keycode) {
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
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
