/*
 * A bordered swatch of color that opens pixly.colorDialog when it is tapped. touchDown records
 * whether the touch started inside, and touchUp opens the dialog only if it also ends inside. The
 * dialog gets a copy of color and a wrapper callback; the wrapper writes each change into color
 * before passing it on to the callback given at construction.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.ColorDialog;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * A swatch of color; a tap opens the colour dialog on it. The dialog's changes are written to
 * color and passed on to the callback. Drawn with the shaper begun Filled.
 */
public class ColorChooser extends Widget {
	static final Color BORDER = new Color(0.1f, 0.1f, 0.12f, 1);

	public Color color = new Color(1, 1, 1, 1);

	final Pixly pixly;
	final ColorDialog.CDCallback callback;
	boolean pressed;

	public ColorChooser(float x, float y, ColorDialog.CDCallback callback, Pixly pixly) {
		this.pixly = pixly;
		this.callback = callback;
		// The size is dp48phi3 × dp48, about 203.3 × 48 at density 1.
		rect.set(x, y, Util.dp48phi3, Util.dp48);
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.FilledShapes;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		// A zero offset draws at rect; the offset form lets a container draw the swatch shifted
		// inside a shaper it has already begun.
		draw(batch, shaper, 0, 0);
		shaper.end();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		float b = Util.dp2;
		shaper.setColor(BORDER);
		shaper.rect(rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
		// Alpha is forced to 1, so a translucent colour still shows as an opaque swatch.
		shaper.setColor(color.r, color.g, color.b, 1);
		shaper.rect(rect.x + offsetX + b, rect.y + offsetY + b, rect.width - b * 2, rect.height - b * 2);
	}

	boolean hit(int screenX, int screenY) {
		// Input y grows downward while rect uses upward y, so y is flipped against the screen
		// height.
		return rect.contains(screenX, Gdx.graphics.getHeight() - screenY);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// A touch that starts outside returns false, which leaves it for other widgets.
		pressed = hit(screenX, screenY);
		return pressed;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!pressed) return false;
		pressed = false;
		// Releasing outside the swatch cancels the tap and opens no dialog.
		if (!hit(screenX, screenY)) return false;
		// The dialog edits a copy, so color changes only through the callbacks below.
		pixly.colorDialog.edit(color.cpy(), new ColorDialog.CDCallback() {
			@Override
			public void startedEditing() {
				if (callback != null) callback.startedEditing();
			}

			@Override
			public void colorChanged(Color newColor) {
				// color is updated before forwarding, so the callback sees the swatch already
				// matching newColor.
				color.set(newColor);
				if (callback != null) callback.colorChanged(newColor);
			}

			@Override
			public void endedEditing(Color newColor) {
				color.set(newColor);
				if (callback != null) callback.endedEditing(newColor);
			}
		});
		return true;
	}
}
