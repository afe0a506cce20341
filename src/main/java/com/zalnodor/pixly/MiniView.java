/*
 * Draws a thumbnail of the current frame over a checkered background, stacking the layers in index
 * order. The layer being edited is drawn from pixly.texture's colour buffer rather than from its
 * Frame. The thumbnail fits in a square box while keeping the image's aspect ratio, and sits under
 * the top row of buttons.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.ui.SimpleButton;
import com.zalnodor.pixly.ui.Widget;

/** The whole image drawn small in a corner; with settings.miniMovesOnDraw it changes sides when a stroke runs under it. */
public class MiniView extends Widget {
	Pixly pixly;
	private boolean showing, left;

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
		// For a 64x32 image in a 155-wide box, scale = min(2.42, 4.84) = 2.42, which gives a
		// 155x77.5 thumbnail.
		float scale = Math.min(size / pixly.imageWidth, size / pixly.imageHeight);
		float w = pixly.imageWidth * scale, h = pixly.imageHeight * scale;
		rect.set(left ? Util.dp8 : Gdx.graphics.getWidth() - Util.dp8 - w, Gdx.graphics.getHeight() - Util.dp16 - Util.dp48 - h, w, h);
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.Sprites;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		recalcSize();
		int sp = pixly.strokePointer;
		// A negative strokePointer means no stroke is running; otherwise the thumbnail switches
		// sides as soon as that pointer is over it.
		if (pixly.settings.miniMovesOnDraw && sp >= 0 && rect.contains(Gdx.input.getX(sp), Gdx.graphics.getHeight() - Gdx.input.getY(sp))) {
			left = !left;
			recalcSize();
		}
		SimpleButton.draw9Patch(batch, rect.x - Util.dp4, rect.y - Util.dp4, rect.width + Util.dp8, rect.height + Util.dp8);
		batch.draw(pixly.checked, rect.x, rect.y, rect.width, rect.height, 0, 0, pixly.imageWidth / 2f, pixly.imageHeight / 2f);
		// Frames are stored frame-major, so with 3 layers, frame 2 uses entries 6, 7 and 8.
		int base = pixly.currentFrame * pixly.layerCount;
		for (int l = 0; l < pixly.layerCount; l++) {
			if (l == pixly.currentLayer) batch.draw(pixly.texture.getColorBufferTexture(), rect.x, rect.y, rect.width, rect.height, 0, 0, pixly.imageWidth, pixly.imageHeight, false, false);
			else batch.draw(pixly.frames.get(base + l).texture, rect.x, rect.y, rect.width, rect.height);
		}
	}
}
