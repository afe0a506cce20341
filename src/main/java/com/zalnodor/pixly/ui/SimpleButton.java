package com.zalnodor.pixly.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Util;

/**
 * A drawn button with centred text. It has no callback: owners hit-test it with inside(x, y),
 * y counted from the bottom. Selected buttons are drawn highlighted.
 */
public class SimpleButton extends Widget {
	static final Color FILL = new Color(0.9f, 0.92f, 0.95f, 1);
	static final Color SELECTED_FILL = new Color(0.6f, 0.74f, 0.95f, 1);
	static final Color PRESSED_FILL = new Color(0.75f, 0.78f, 0.84f, 1);
	static final Color BORDER = new Color(0.25f, 0.28f, 0.36f, 1);
	private static TextureRegion pixel;

	public boolean selected;
	/** Where the text baseline starts, updated with the rect and the text. */
	public Vector2 textPos = new Vector2();
	protected String text = "";
	boolean pressed;

	public SimpleButton(String text) {
		setText(text);
	}

	public SimpleButton(Rectangle rect) {
		this.rect.set(rect);
		updateTextPos();
	}

	public void setRect(float x, float y, float width, float height) {
		rect.set(x, y, width, height);
		updateTextPos();
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
		updateTextPos();
	}

	public boolean inside(float x, float y) {
		return rect.contains(x, y);
	}

	@Override
	public void recalcSize() {
		super.recalcSize();
		updateTextPos();
	}

	void updateTextPos() {
		if (FontUtil.dialogFont == null) return;
		FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, text);
		textPos.set(rect.x + (rect.width - FontUtil.tmpGlyphs.width) * 0.5f,
				rect.y + rect.height * 0.5f + FontUtil.dialogFont.getCapHeight() * 0.5f);
	}

	/** Draws the button; the batch must be begun. */
	public void draw(SpriteBatch batch) {
		draw(batch, null, 0, 0);
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		updateTextPos();
		drawBox(batch, rect.x + offsetX, rect.y + offsetY, rect.width, rect.height,
				pressed ? PRESSED_FILL : selected ? SELECTED_FILL : FILL);
		FontUtil.dialogFont.setColor(Color.BLACK);
		FontUtil.dialogFont.draw(batch, text, textPos.x + offsetX, textPos.y + offsetY);
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.Sprites;
	}

	/** A light box with a dark one-unit border; the batch must be begun. */
	public static void draw9Patch(SpriteBatch batch, float x, float y, float width, float height) {
		drawBox(batch, x, y, width, height, FILL);
	}

	static void drawBox(SpriteBatch batch, float x, float y, float width, float height, Color fill) {
		float b = Util.uniLine;
		batch.setColor(BORDER);
		batch.draw(pixel(), x, y, width, height);
		batch.setColor(fill);
		batch.draw(pixel(), x + b, y + b, width - 2 * b, height - 2 * b);
		batch.setColor(1, 1, 1, 1);
	}

	/** A shared 1x1 white region. */
	public static TextureRegion pixel() {
		if (pixel == null) {
			Pixmap pm = new Pixmap(1, 1, Pixmap.Format.RGBA8888);
			pm.setColor(Color.WHITE);
			pm.fill();
			pixel = new TextureRegion(new Texture(pm));
			pm.dispose();
		}
		return pixel;
	}
}
