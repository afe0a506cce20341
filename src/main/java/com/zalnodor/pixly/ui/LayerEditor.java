package com.zalnodor.pixly.ui;

import com.zalnodor.pixly.Pixly;

/**
 * The layer panel on the right: lists the layers of the current frame.
 */
public class LayerEditor extends Panel {
	Pixly pixly;
	boolean showing = true, minimized = true;
	String countText = "";

	public LayerEditor(Pixly pixly) {
		super(true);
		this.pixly = pixly;
		tb.title = "Layers";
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

	public void updateLayerCountText() {
		countText = pixly.layerCount + (pixly.layerCount == 1 ? " layer" : " layers");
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
