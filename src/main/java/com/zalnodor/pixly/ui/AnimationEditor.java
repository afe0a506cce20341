package com.zalnodor.pixly.ui;

import com.zalnodor.pixly.Pixly;

/**
 * The timeline at the bottom: lists the frames.
 */
public class AnimationEditor extends Panel {
	Pixly pixly;
	boolean showing = true, minimized = true;
	String countText = "";

	public AnimationEditor(Pixly pixly) {
		super(true);
		this.pixly = pixly;
		tb.title = "Timeline";
	}

	public boolean isShowing() {
		return showing;
	}

	public boolean getShowing() {
		return showing;
	}

	public boolean isMinimized() {
		return minimized;
	}

	public void updateFrameCountText() {
		countText = pixly.frameCount() + (pixly.frameCount() == 1 ? " frame" : " frames");
	}

	public void calculateScrollLength() {
	}

	@Override
	public void draw(com.badlogic.gdx.graphics.g2d.SpriteBatch batch, com.badlogic.gdx.graphics.glutils.ShapeRenderer shaper) {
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
	public boolean keyDown(int keycode) {
		return false;
	}
}
