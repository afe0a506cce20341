package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.zalnodor.pixly.ui.SimpleButton;

/**
 * A short message in a dark box near the bottom centre of the screen, shown for a few seconds.
 */
public class Toast {
	private final GlyphLayout glyphs = new GlyphLayout();
	private String text = "";
	private float time;

	public Toast() {
	}

	public void show(String text, float seconds) {
		Gdx.app.log("Toast", text);
		this.text = text;
		this.time = seconds;
		Gdx.graphics.requestRendering();
	}

	/** Draws the message while its time lasts; the batch must be begun. */
	public void draw(SpriteBatch batch) {
		if (time <= 0) return;
		time -= Gdx.graphics.getDeltaTime();
		float wrap = Math.min(Gdx.graphics.getWidth() - Util.dp48 * 2, Util.dp48 * 10);
		glyphs.setText(FontUtil.dialogFont, text, Color.WHITE, wrap, Align.center, true);
		float w = glyphs.width + Util.dp32, h = glyphs.height + Util.dp24;
		float x = (Gdx.graphics.getWidth() - w) * 0.5f, y = Util.dp96;
		batch.setColor(0.1f, 0.1f, 0.12f, 0.85f);
		batch.draw(SimpleButton.pixel(), x + Util.dp2, y, w - Util.dp4, h);
		batch.draw(SimpleButton.pixel(), x, y + Util.dp2, w, h - Util.dp4);
		batch.setColor(1, 1, 1, 1);
		FontUtil.dialogFont.draw(batch, glyphs, (Gdx.graphics.getWidth() - wrap) * 0.5f, y + h - Util.dp12);
		FontUtil.dialogFont.setColor(Color.BLACK);
		Gdx.graphics.requestRendering();
	}
}
