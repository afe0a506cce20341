/*
 * Draws a square menu button at the top-right of the screen, and a press that both starts and ends
 * on it makes the main menu visible. Its place is worked out again on every draw, so it follows
 * screen resizes and moves left of the layer editor while that editor is showing and not
 * minimized.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.ui.SimpleButton;
import com.zalnodor.pixly.ui.Widget;

/** The menu button in the top-right corner; a tap opens the main menu. */
public class MainMenuIcon extends Widget {
	public TextureRegion tex;
	Pixly pixly;
	boolean pressed;

	public MainMenuIcon(Pixly pixly, TextureRegion tex) {
		this.pixly = pixly;
		this.tex = tex;
	}

	@Override
	public void recalcSize() {
		// Left of the layer panel while it is open, as the menu places it.
		float x = Gdx.graphics.getWidth() - Util.dp8;
		if (pixly.layerEditor != null && pixly.layerEditor.isShowing() && !pixly.layerEditor.isMinimized()) x = pixly.layerEditor.rect.x - Util.dp8;
		rect.set(x - Util.dp48, Gdx.graphics.getHeight() - Util.dp8 - Util.dp48, Util.dp48, Util.dp48);
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.Sprites;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		// Recomputed every frame because the layer editor can open or minimize at any time.
		recalcSize();
		SimpleButton.draw9Patch(batch, rect.x, rect.y, rect.width, rect.height);
		batch.draw(tex, rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen y grows downward while rect uses bottom-up coordinates, hence the flip.
		pressed = rect.contains(screenX, Gdx.graphics.getHeight() - screenY);
		return pressed;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!pressed) return false;
		pressed = false;
		// Releasing outside the button after pressing it still consumes the touch but opens
		// nothing.
		if (rect.contains(screenX, Gdx.graphics.getHeight() - screenY)) pixly.mainMenu.visible = true;
		return true;
	}
}
