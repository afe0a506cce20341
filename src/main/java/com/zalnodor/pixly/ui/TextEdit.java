package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Util;

/**
 * A one-line text field. A touch inside gives it the focus; while focused, Pixly hands it the
 * keyboard (keyTyped/keyDown on TextEdit.focused first). ENTER or losing the focus commits: the
 * callback hears the change. ESC/BACK drops the edit. numbersOnly keeps to digits and '-', and a
 * text that is no integer is not committed.
 */
public class TextEdit extends Widget {
	public static TextEdit focused;

	public String typedText = "";
	public boolean numbersOnly;
	public Callback callback;
	/** Baseline of the text, for labels beside the field. */
	public float textY;

	private String prevText = "";
	/** Where it was last drawn, in screen coordinates. */
	private final Rectangle shown = new Rectangle();

	public TextEdit(Rectangle rect) {
		this.rect = rect;
		shown.set(rect);
	}

	@Override
	public void recalcSize() {
		super.recalcSize();
		textY = rect.y + rect.height * 0.5f + FontUtil.dialogFont.getCapHeight() * 0.5f;
	}

	/** Takes the focus away from the focused field, committing its text. */
	public static void clearFocus() {
		TextEdit t = focused;
		if (t == null) return;
		focused = null;
		if (t.numbersOnly) {
			try {
				Integer.parseInt(t.typedText);
			} catch (NumberFormatException e) {
				t.typedText = t.prevText;
			}
		}
		if (t.callback != null && !t.typedText.equals(t.prevText)) t.callback.changed(t.prevText, t.typedText);
	}

	/**
	 * Pixly calls this on every touch down before routing it: a touch outside the focused field
	 * (where it was last drawn) takes the focus away.
	 */
	public static void touchedAt(int screenX, int screenY) {
		if (focused != null && !focused.shown.contains(screenX, Gdx.graphics.getHeight() - screenY)) clearFocus();
	}

	public boolean keyTyped(char character) {
		if (focused != this) return false;
		if (character == '\b') {
			if (typedText.length() > 0) typedText = typedText.substring(0, typedText.length() - 1);
		} else if (character == '\r' || character == '\n') {
			clearFocus();
		} else if (character >= ' ' && character != 127) {
			if (!numbersOnly || Character.isDigit(character) || character == '-') typedText += character;
		}
		Gdx.graphics.requestRendering();
		return true;
	}

	/** Swallows keys while focused; ESC/BACK drops the edit and is left to the owner. */
	public boolean keyDown(int keycode) {
		if (focused != this) return false;
		if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
			typedText = prevText;
			focused = null;
			return false;
		}
		return true;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (visible && rect.contains(screenX, Gdx.graphics.getHeight() - screenY)) {
			if (focused != this) {
				clearFocus();
				focused = this;
				prevText = typedText;
			}
			return true;
		}
		if (focused == this) clearFocus();
		return false;
	}

	/** The shaper must be begun Filled. */
	public void drawBackground(ShapeRenderer renderer) {
		drawBackground(renderer, 0, 0);
	}

	/** The shaper must be begun Line. */
	public void drawOutline(ShapeRenderer renderer) {
		drawOutline(renderer, 0, 0);
	}

	/** The batch must be begun. */
	public void drawText(SpriteBatch batch) {
		drawText(batch, 0, 0);
	}

	void drawBackground(ShapeRenderer renderer, float offsetX, float offsetY) {
		shown.set(rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
		renderer.setColor(1, 1, 1, 1);
		renderer.rect(shown.x, shown.y, shown.width, shown.height);
	}

	void drawOutline(ShapeRenderer renderer, float offsetX, float offsetY) {
		shown.set(rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
		if (focused == this) {
			renderer.setColor(0.2f, 0.45f, 0.95f, 1);
			renderer.rect(shown.x + 1, shown.y + 1, shown.width - 2, shown.height - 2);
		} else {
			renderer.setColor(SimpleButton.BORDER);
		}
		renderer.rect(shown.x, shown.y, shown.width, shown.height);
	}

	void drawText(SpriteBatch batch, float offsetX, float offsetY) {
		shown.set(rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
		float x = shown.x + Util.dp8;
		float y = shown.y + shown.height * 0.5f + FontUtil.dialogFont.getCapHeight() * 0.5f;
		FontUtil.dialogFont.setColor(Color.BLACK);
		FontUtil.dialogFont.draw(batch, typedText, x, y);
		if (focused == this) {
			FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, typedText);
			batch.setColor(Color.BLACK);
			batch.draw(SimpleButton.pixel(), x + FontUtil.tmpGlyphs.width + Util.uniLine, shown.y + shown.height * 0.2f,
					Util.duoLine, shown.height * 0.6f);
			batch.setColor(1, 1, 1, 1);
		}
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		draw(batch, shaper, 0, 0);
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		drawBackground(shaper, offsetX, offsetY);
		shaper.end();
		shaper.begin(ShapeRenderer.ShapeType.Line);
		drawOutline(shaper, offsetX, offsetY);
		shaper.end();
		batch.begin();
		drawText(batch, offsetX, offsetY);
		batch.end();
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.Standalone;
	}

	public interface Callback {
		void changed(String prevText, String newText);
	}
}
