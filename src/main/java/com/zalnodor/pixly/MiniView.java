package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.ui.SimpleButton;
import com.zalnodor.pixly.ui.Widget;

/** The whole image drawn small in a corner. */
public class MiniView extends Widget {
	Pixly pixly;
	private boolean showing;

	public MiniView(Pixly pixly) {
		this.pixly = pixly;
	}

	public boolean getShowing() {
		return showing;
	}

	public void setShowing(boolean showing) {
		this.showing = showing;
		visible = showing;
	}

	@Override
	public void recalcSize() {
		float size = Util.dp96 * Util.phi;
		float scale = Math.min(size / pixly.imageWidth, size / pixly.imageHeight);
		float w = pixly.imageWidth * scale, h = pixly.imageHeight * scale;
		rect.set(Gdx.graphics.getWidth() - Util.dp8 - w, Gdx.graphics.getHeight() - Util.dp16 - Util.dp48 - h, w, h);
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.Sprites;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		recalcSize();
		SimpleButton.draw9Patch(batch, rect.x - Util.dp4, rect.y - Util.dp4, rect.width + Util.dp8, rect.height + Util.dp8);
		batch.draw(pixly.checked, rect.x, rect.y, rect.width, rect.height);
		batch.draw(pixly.texture.getColorBufferTexture(), rect.x, rect.y, rect.width, rect.height, 0, 0, pixly.imageWidth, pixly.imageHeight, false, false);
	}
}
