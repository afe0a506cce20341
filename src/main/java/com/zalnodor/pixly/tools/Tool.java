package com.zalnodor.pixly.tools;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.Workspace;

/**
 * A drawing tool. Pixly calls press, drag and release with image coordinates (one unit a pixel,
 * y up) while a stroke goes on, and commits the stroke when changesMade() says so.
 */
public abstract class Tool {
	public TextureRegion icon;
	public int myBrushSize = 1;

	public abstract void press(float x, float y, int button);

	public abstract void drag(float x, float y);

	public abstract void release(float x, float y);

	public abstract boolean changesMade();

	public abstract String getName();

	/** Stops the stroke in progress; Pixly then restores the layer. */
	public void abort() {
	}

	public boolean haveOptionsWorkspace() {
		return false;
	}

	public Workspace getOptionsWorkspace() {
		return null;
	}

	/** Draws what the tool shows over the artboard, once a frame. */
	public void drawUI(SpriteBatch batch, ShapeRenderer shaper) {
	}
}
