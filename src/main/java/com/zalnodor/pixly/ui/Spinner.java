/*
 * Keeps a chosen item from a list of choices. draw paints the box and records its screen position
 * in box, and a press and release on the box by the same pointer opens a ListPanel placed from
 * that box. The panel scrolls by dragging or with the wheel. A tap without a drag calls choose,
 * which clears listPanel, marks the panel done and reports a changed item to callback. listPanel
 * is set while a list is open, and touches on the box are refused during that time.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * A drop-down chooser: a box showing choosen; tapping it opens a list of items below it (above
 * when there is no room), scrollable by dragging when it holds more than maxItemsShowing rows.
 * The open list is a modal panel put in front of pixly.panels, so it is drawn over everything and
 * takes every touch: tapping an item chooses it, tapping elsewhere or BACK closes the list.
 */
public class Spinner<T> extends Widget {
	public Callback<T> callback;
	public T choosen;
	public Array<T> items;
	public float maxItemsShowing = 4;
	protected Pixly pixly;

	/**
	 * Set by a touch down on the box; only the same pointer can later release it.
	 */
	private boolean pressed;
	private int pointer;
	/** The box where it was last drawn, in screen coordinates. */
	private final Rectangle box = new Rectangle();
	private ListPanel listPanel;

	public Spinner(Pixly pixly, Array<T> items, T choosen, float x, float y, float width) {
		this.pixly = pixly;
		this.items = items;
		this.choosen = choosen;
		setBounds(x, y, width);
		// Seeds box before the first draw, so a list opened before any draw is still placed at
		// rect.
		box.set(rect);
	}

	public void setBounds(float x, float y, float width) {
		rect.set(x, y, width, Util.dp40);
	}

	/** Draws the box; nothing may be begun. The open list draws itself as a panel. */
	public void draw(ShapeRenderer shaper, SpriteBatch batch) {
		draw(batch, shaper, 0, 0);
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		// Screen position including the parent's offset; ListPanel places itself from this and not
		// from rect.
		box.set(rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
		boolean open = listPanel != null;
		float halfCap = FontUtil.dialogFont.getCapHeight() * 0.5f;
		batch.begin();
		SimpleButton.drawBox(batch, box.x, box.y, box.width, box.height, pressed || open ? SimpleButton.PRESSED_FILL : SimpleButton.FILL);
		FontUtil.dialogFont.setColor(Color.BLACK);
		// The name is laid out within box.width - dp32, leaving room for the arrow drawn dp16 from
		// the right edge.
		if (choosen != null) FontUtil.dialogFont.draw(batch, choosen.toString(), box.x + Util.dp8, box.y + box.height * 0.5f + halfCap,
				box.width - Util.dp32, Align.left, false);
		FontUtil.dialogFont.draw(batch, open ? "^" : "v", box.x + box.width - Util.dp16, box.y + box.height * 0.5f + halfCap);
		batch.end();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Screen y grows downward while rect counts from the bottom, hence the flip.
		if (!visible || listPanel != null || !rect.contains(screenX, Gdx.graphics.getHeight() - screenY)) return false;
		pressed = true;
		this.pointer = pointer;
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return pressed && pointer == this.pointer;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!pressed || pointer != this.pointer) return false;
		pressed = false;
		// The list opens only if the release is still inside the box and there is at least one
		// item.
		if (visible && rect.contains(screenX, Gdx.graphics.getHeight() - screenY) && items.size > 0) {
			listPanel = new ListPanel();
			pixly.panels.insert(0, listPanel);
		}
		return true;
	}

	/**
	 * Any index outside the list, such as -1, closes the list without changing choosen. listPanel
	 * is cleared first, so a second call does nothing. The callback compares references, so an
	 * equal but distinct item still counts as a change.
	 */
	void choose(int i) {
		if (listPanel == null) return;
		listPanel.done = true;
		listPanel = null;
		if (i < 0 || i >= items.size) return;
		T previous = choosen;
		choosen = items.get(i);
		if (callback != null && previous != choosen) callback.onChange(previous, choosen);
	}

	public interface Callback<T> {
		void onChange(T previous, T current);
	}

	/** The open list. */
	class ListPanel extends Panel {
		private final Rectangle scissor = new Rectangle();
		private boolean down, moved;
		private int downPointer;
		private float scroll, downY, lastY;

		ListPanel() {
			super(false);
			modal = true;
			recalcSize();
			// Centres the chosen row. With 10 items, 4 showing and dp40 = 40: height 160 and
			// maxScroll 240, so item 6 gives 240 - 60 = 180, putting its row 60..100 below the
			// top, the middle of the list. An item that is not found counts as row 0.
			int i = Math.max(0, items.indexOf(choosen, true));
			scroll = MathUtils.clamp(i * Util.dp40 - (rect.height - Util.dp40) * 0.5f, 0, maxScroll());
		}

		/** Below the box, or above it when the list would leave the screen. */
		@Override
		public void recalcSize() {
			float h = Math.min(items.size, maxItemsShowing) * Util.dp40;
			// Below when it fits there, or when it would not fit above either; otherwise above.
			if (box.y - h >= 0 || box.y + box.height + h > Gdx.graphics.getHeight()) rect.set(box.x, box.y - h, box.width, h);
			else rect.set(box.x, box.y + box.height, box.width, h);
		}

		private float maxScroll() {
			return Math.max(0, items.size * Util.dp40 - rect.height);
		}

		@Override
		public void draw(SpriteBatch batch, ShapeRenderer shaper) {
			batch.begin();
			SimpleButton.draw9Patch(batch, rect.x, rect.y, rect.width, rect.height);
			batch.end();
			// Clips rows to the panel; when pushScissors refuses the area, no rows are drawn and
			// nothing is pushed to pop.
			ScrollBar.calcScissor(rect, scissor);
			if (!ScissorStack.pushScissors(scissor)) return;
			float rh = Util.dp40, halfCap = FontUtil.dialogFont.getCapHeight() * 0.5f;
			batch.begin();
			FontUtil.dialogFont.setColor(Color.BLACK);
			for (int i = 0; i < items.size; i++) {
				// Row i's top edge moves up as scroll grows; rows wholly below or above the panel
				// are skipped.
				float top = rect.y + rect.height + scroll - i * rh;
				if (top < rect.y || top - rh > rect.y + rect.height) continue;
				if (items.get(i) == choosen) {
					batch.setColor(SimpleButton.SELECTED_FILL);
					batch.draw(SimpleButton.pixel(), rect.x + Util.uniLine, top - rh, rect.width - Util.uniLine * 2, rh);
				}
				batch.setColor(SimpleButton.BORDER);
				batch.draw(SimpleButton.pixel(), rect.x, top - rh, rect.width, Util.uniLine);
				batch.setColor(1, 1, 1, 1);
				FontUtil.dialogFont.draw(batch, String.valueOf(items.get(i)), rect.x + Util.dp8, top - rh * 0.5f + halfCap,
						rect.width - Util.dp16, Align.left, false);
			}
			batch.end();
			ScissorStack.popScissors();
		}

		@Override
		public void onRemoving() {
			if (listPanel == this) listPanel = null;
		}

		@Override
		void backPressed() {
			choose(-1);
		}

		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			down = true;
			moved = false;
			downPointer = pointer;
			downY = lastY = screenY;
			return true;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			if (down && pointer == downPointer) {
				// A drag counts only once it passes scrollThreshold, and stays counted until
				// release. Moving the finger up lowers screenY and raises scroll, so the rows
				// follow the finger.
				if (Math.abs(screenY - downY) > Util.scrollThreshold) moved = true;
				if (moved) scroll = MathUtils.clamp(scroll + lastY - screenY, 0, maxScroll());
				lastY = screenY;
				Gdx.graphics.requestRendering();
			}
			return true;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			// Every touch is consumed, since the list is modal.
			if (!down || pointer != downPointer) return true;
			down = false;
			if (moved) return true;
			float y = Gdx.graphics.getHeight() - screenY;
			// Row from the flipped y. With top at 260, scroll 180 and y 200: (260 + 180 - 200) /
			// 40 = 6. A tap outside passes -1, which closes the list.
			choose(rect.contains(screenX, y) ? (int) ((rect.y + rect.height + scroll - y) / Util.dp40) : -1);
			return true;
		}

		@Override
		public boolean scrolled(float amountX, float amountY) {
			// Each wheel unit scrolls one row.
			scroll = MathUtils.clamp(scroll + amountY * Util.dp40, 0, maxScroll());
			return true;
		}
	}
}
