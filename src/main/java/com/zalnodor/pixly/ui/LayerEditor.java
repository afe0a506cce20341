/*
 * Shows the current frame's layers in a scrollable, selectable list, or as a small tab when
 * minimized. draw, touch handling and calculateScrollLength go through the small methods rowCount,
 * rowItem, label, current, select, addAfterCurrent, count and drawThumb for the layer data. The
 * list area is shared with a ScrollBar, which does the scrolling and dragging. A tap on a row
 * selects that layer and then calls pixly.read on the back buffer. isShowing hides the panel and
 * ignores its input while pixly.currentWorkspace is set.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * The layer panel on the right: the count, the current frame's layers top-down (touching one makes it
 * current) and an Add button adding a layer above the current one. Touching the title bar minimizes it
 * to a tab at the bottom right; touching the tab opens it. AnimationEditor reuses it for the frames.
 */
public class LayerEditor extends Panel {
	Pixly pixly;
	/**
	 * The panel starts minimized to its tab.
	 */
	boolean showing = true, minimized = true, pressed;
	String countText = "";
	final Rectangle area = new Rectangle(), minimizedForm = new Rectangle();
	/**
	 * The scroll bar holds this same area object, so each layout change to area also moves the
	 * bar.
	 */
	final ScrollBar scrollBar = new ScrollBar(area);
	final SimpleButton add = new SimpleButton("Add");

	public LayerEditor(Pixly pixly) {
		super(true);
		this.pixly = pixly;
		tb.title = "Layers";
		// The fractions are x 2/3, y 0, width 1/3 and full height.
		percentage = new Rectangle(2 / 3f, 0, 1 / 3f, 1);
	}

	int rowCount() {
		return pixly.layerCount;
	}

	/** The layer in a row, counted from the top (and the row of a layer). */
	int rowItem(int row) {
		// Rows run top-down and layers bottom-up. With 3 layers, row 0 is layer 2, and applying
		// the formula twice gives back the input, so it converts both ways.
		return pixly.layerCount - 1 - row;
	}

	String label(int item) {
		return "Layer " + (item + 1);
	}

	int current() {
		return pixly.currentLayer;
	}

	void select(int item) {
		pixly.currentLayer = item;
	}

	void addAfterCurrent() {
		pixly.addLayer(pixly.currentLayer + 1);
	}

	String count() {
		return pixly.layerCount + (pixly.layerCount == 1 ? " layer" : " layers");
	}

	void drawThumb(SpriteBatch batch, int item, float x, float y, float w, float h) {
		// Textures are stored frame by frame: with 3 layers, frame 2's layer 1 is at 2 * 3 + 1 =
		// 7.
		batch.draw(pixly.frames.get(pixly.currentFrame * pixly.layerCount + item).texture, x, y, w, h);
	}

	void placeTab(float width) {
		// The tab sits at the bottom, dp8 from the right edge, as tall as a title bar.
		minimizedForm.set(Gdx.graphics.getWidth() - width - Util.dp8, 0, width, Util.dialogTitleBarHeight);
	}

	public boolean isShowing() {
		return showing && pixly.currentWorkspace == null;
	}

	public boolean getShowing() {
		return showing;
	}

	public boolean isMinimized() {
		return minimized;
	}

	public void updateLayerCountText() {
		countText = count();
	}

	/** Sizes the list and scrolls the current row into view. */
	public void calculateScrollLength() {
		float eh = Util.dp48;
		scrollBar.setSizes(area.height, rowCount() * eh);
		int r = rowItem(current());
		// Scroll is clamped so the current row shows. With rows of 48, an area 200 high and row 5,
		// it goes to between 88 and 240. If the area is shorter than a row, the lower bound wins.
		scrollBar.scrolled = Math.max((r + 1) * eh - area.height, Math.min(r * eh, scrollBar.scrolled));
	}

	@Override
	public void recalcSize() {
		// The base layout runs first so rect is set before the button and area are placed inside
		// it.
		super.recalcSize();
		add.setRect(rect.x + Util.dp8, rect.y + Util.dp8, rect.width - Util.dp16, Util.dialogButtonHeight);
		float bottom = rect.y + Util.dp16 + Util.dialogButtonHeight;
		// The list fills the space between the Add button and a dp32 line below the title bar that
		// holds the count.
		area.set(rect.x + Util.dp4, bottom, rect.width - Util.dp8, Math.max(0, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp32 - bottom));
		FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, tb.title);
		placeTab(Math.round(FontUtil.tmpGlyphs.width + Util.dp16));
		calculateScrollLength();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		if (!isShowing()) return;
		batch.begin();
		FontUtil.dialogFont.setColor(Color.BLACK);
		if (minimized) {
			// The tab's frame starts dp8 below the screen, so its bottom edge is off-screen.
			SimpleButton.draw9Patch(batch, minimizedForm.x, minimizedForm.y - Util.dp8, minimizedForm.width, minimizedForm.height + Util.dp8);
			FontUtil.dialogFont.draw(batch, tb.title, minimizedForm.x + Util.dp8, minimizedForm.y + minimizedForm.height * 0.5f + FontUtil.dialogFontHalfCap);
			batch.end();
			return;
		}
		batch.end();
		// update eases scroll and computes the scissor that is pushed below.
		scrollBar.update();
		super.draw(batch, shaper);
		float eh = Util.dp48, top = area.y + area.height + scrollBar.scrolled;
		batch.begin();
		FontUtil.dialogFont.draw(batch, countText, rect.x + Util.dp16, area.y + area.height + Util.dp16 + FontUtil.dialogFontHalfCap);
		add.draw(batch);
		batch.end();
		boolean clipped = ScissorStack.pushScissors(scrollBar.scissor);
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		shaper.setColor(0.7f, 0.75f, 0.8f, 1);
		// The current layer is turned into its row to place the highlight.
		shaper.rect(area.x, top - (rowItem(current()) + 1) * eh, area.width, eh);
		shaper.end();
		batch.begin();
		int first = Math.max(0, (int) (scrollBar.scrolled / eh)), last = Math.min(rowCount() - 1, (int) ((scrollBar.scrolled + area.height) / eh));
		for (int r = first; r <= last; r++) {
			float y = top - (r + 1) * eh, s = eh - Util.dp8;
			// Each thumbnail fits an s by s square and keeps the image's aspect. With s 40, a
			// 32x16 image is drawn 40x20, and a 16x32 image 20x40.
			float w = Math.min(s, s * pixly.imageWidth / pixly.imageHeight), h = w * pixly.imageHeight / pixly.imageWidth;
			drawThumb(batch, rowItem(r), area.x + Util.dp4 + (s - w) / 2, y + Util.dp4 + (s - h) / 2, w, h);
			FontUtil.dialogFont.draw(batch, label(rowItem(r)), area.x + eh + Util.dp8, y + eh / 2 + FontUtil.dialogFontHalfCap);
		}
		batch.end();
		if (clipped) ScissorStack.popScissors();
		scrollBar.draw(shaper, batch);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!isShowing()) return false;
		float y = Gdx.graphics.getHeight() - screenY;
		if (minimized) {
			if (!minimizedForm.contains(screenX, y)) return false;
			minimized = false;
			return true;
		}
		if (!rect.contains(screenX, y)) return false;
		// Touching the title bar strip minimizes the panel.
		if (y >= rect.y + rect.height - Util.dialogTitleBarHeight) minimized = true;
		else if (add.inside(screenX, y)) addAfterCurrent();
		else if (area.contains(screenX, y)) {
			pressed = true;
			scrollBar.touchDown(screenX, screenY, pointer, button);
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Drags count only for a press that began in the list.
		return pressed && scrollBar.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!pressed) return false;
		pressed = false;
		// upFound is set when the touch became a scroll, so it selects nothing.
		if (scrollBar.touchUp(screenX, screenY, pointer, button) && scrollBar.upFound) return true;
		float y = Gdx.graphics.getHeight() - screenY;
		// Distance below the list's top plus scroll, over the row height, gives the row.
		int row = (int) ((area.y + area.height - y + scrollBar.scrolled) / Util.dp48);
		if (area.contains(screenX, y) && row >= 0 && row < rowCount()) {
			select(rowItem(row));
			pixly.read(pixly.getBackBuffer());
		}
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		// The wheel scrolls only while the panel is open.
		return isShowing() && !minimized && scrollBar.scrolled(amountX, amountY);
	}

	@Override
	public boolean keyDown(int keycode) {
		// No key is taken, so unlike other panels BACK and ESC do not close this one.
		return false;
	}
}
