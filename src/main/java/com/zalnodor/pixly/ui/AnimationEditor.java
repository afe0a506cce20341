package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * The timeline at the bottom centre: the layer panel's list, of the frames (layers merged in the
 * thumbnails); Add inserts a frame after the current one. Minimized it is the "Timeline" tab centred
 * at the bottom.
 */
public class AnimationEditor extends LayerEditor {
	public AnimationEditor(Pixly pixly) {
		super(pixly);
		tb.title = "Timeline";
		percentage = new Rectangle(1 / 3f, 0, 1 / 3f, 0.45f);
	}

	@Override
	int rowCount() {
		return pixly.frameCount();
	}

	@Override
	int rowItem(int row) {
		return row;
	}

	@Override
	String label(int item) {
		return "Frame " + (item + 1);
	}

	@Override
	int current() {
		return pixly.currentFrame;
	}

	@Override
	void select(int item) {
		pixly.currentFrame = item;
	}

	@Override
	void addAfterCurrent() {
		pixly.insertFrame(pixly.currentFrame + 1, false);
	}

	@Override
	String count() {
		return pixly.frameCount() + (pixly.frameCount() == 1 ? " frame" : " frames");
	}

	@Override
	void drawThumb(SpriteBatch batch, int item, float x, float y, float w, float h) {
		for (int l = 0; l < pixly.layerCount; l++) batch.draw(pixly.frames.get(item * pixly.layerCount + l).texture, x, y, w, h);
	}

	@Override
	void placeTab(float width) {
		minimizedForm.set(Math.round((Gdx.graphics.getWidth() - width) * 0.5f), 0, width, Util.dialogTitleBarHeight);
	}

	public void updateFrameCountText() {
		countText = count();
	}
}
