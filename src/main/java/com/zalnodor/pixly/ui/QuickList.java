package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * A modal pop-up list of items growing up from (x, y), or down when invert is set. Tapping an item
 * calls triggerChoose(index) and closes it; tapping outside or BACK/ESC calls triggerChoose(-1).
 * Its owner either inserts it into pixly.panels or calls quickShow.
 */
public class QuickList extends Panel {
	public String[] items;
	public boolean invert;
	private final Pixly pixly;
	private final QuickListCallback callback;
	private float x, y;
	private final float width;
	private boolean down;
	private int downIndex;

	public QuickList(Pixly pixly, String[] items, QuickListCallback callback, float x, float y, float width) {
		super(false);
		this.pixly = pixly;
		this.items = items;
		this.callback = callback;
		this.x = x;
		this.y = y;
		this.width = width;
		modal = true;
		recalcSize();
	}

	/** Places the list at (x, y), y counted from the bottom, and puts it in front of the panels. */
	public void quickShow(float x, float y) {
		this.x = x;
		this.y = y;
		done = false;
		recalcSize();
		if (!pixly.panels.contains(this, true)) pixly.panels.insert(0, this);
	}

	private float rowHeight() {
		return Util.dp48;
	}

	@Override
	public void recalcSize() {
		float w = width;
		if (w <= 0) {
			w = 0;
			for (String s : items) {
				FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, s);
				w = Math.max(w, FontUtil.tmpGlyphs.width);
			}
			w += Util.dp32;
		}
		float h = items.length * rowHeight();
		float sw = Gdx.graphics.getWidth(), sh = Gdx.graphics.getHeight();
		w = Math.min(w, sw);
		rect.set(MathUtils.clamp(x, 0, Math.max(0, sw - w)), MathUtils.clamp(invert ? y - h : y, 0, Math.max(0, sh - h)), w, h);
	}

	/** Index of the item at (px, py), py counted from the bottom, or -1. */
	private int indexAt(float px, float py) {
		if (!rect.contains(px, py)) return -1;
		int i = (int) ((rect.y + rect.height - py) / rowHeight());
		return i >= 0 && i < items.length ? i : -1;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		recalcSize();
		float rh = rowHeight();
		batch.begin();
		SimpleButton.draw9Patch(batch, rect.x, rect.y, rect.width, rect.height);
		FontUtil.dialogFont.setColor(Color.BLACK);
		for (int i = 0; i < items.length; i++) {
			float top = rect.y + rect.height - i * rh;
			if (down && i == downIndex) {
				batch.setColor(SimpleButton.PRESSED_FILL);
				batch.draw(SimpleButton.pixel(), rect.x + Util.uniLine, top - rh, rect.width - Util.uniLine * 2, rh);
			}
			if (i > 0) {
				batch.setColor(SimpleButton.BORDER);
				batch.draw(SimpleButton.pixel(), rect.x, top, rect.width, Util.uniLine);
			}
			batch.setColor(1, 1, 1, 1);
			FontUtil.dialogFont.draw(batch, items[i], rect.x + Util.dp16, top - rh * 0.5f + FontUtil.dialogFont.getCapHeight() * 0.5f);
		}
		batch.end();
	}

	private void choose(int index) {
		done = true;
		if (callback != null) callback.triggerChoose(index);
	}

	@Override
	void backPressed() {
		choose(-1);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		down = true;
		downIndex = indexAt(screenX, Gdx.graphics.getHeight() - screenY);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return true;
	}

	/** A tap chooses when it goes down and up on the same item, or closes when both are outside. */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!down || done) return true;
		down = false;
		int i = indexAt(screenX, Gdx.graphics.getHeight() - screenY);
		if (i == downIndex) choose(i);
		return true;
	}

	public interface QuickListCallback {
		void triggerChoose(int chosen);
	}
}
