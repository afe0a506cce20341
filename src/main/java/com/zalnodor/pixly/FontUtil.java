package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;

/**
 * The fonts and text helpers. libGDX's built-in font stands in for the Munro fonts.
 */
public class FontUtil {
	public static BitmapFont dialogFont;
	public static BitmapFont munroNarrow48pt;
	public static BitmapFont small24pt;
	public static float dialogFontHalfCap;
	public static GlyphLayout tmpGlyphs = new GlyphLayout();

	public static void init() {
		dialogFont = new BitmapFont();
		dialogFont.getData().setScale(Math.max(1, Math.round(Util.density)));
		dialogFont.setColor(Color.BLACK);
		// Munro Narrow's glyphs are about a third of the built-in font's at the same scale, so
		// this stand-in scales by a third of what it is asked.
		BitmapFont.BitmapFontData narrow = new BitmapFont.BitmapFontData(Gdx.files.classpath("com/badlogic/gdx/utils/lsans-15.fnt"), false) {
			@Override
			public void setScale(float scaleX, float scaleY) {
				super.setScale(scaleX / 3, scaleY / 3);
			}
		};
		munroNarrow48pt = new BitmapFont(narrow, (TextureRegion) null, true);
		small24pt = new BitmapFont();
		dialogFontHalfCap = Util.calculateHalfCap(dialogFont);
	}

	/** Draws text with an outline of the given thickness; the batch must be begun. */
	public static void drawSmallStrokedText(SpriteBatch batch, BitmapFont font, float x, float y, float stroke, Color strokeColor, Color textColor, String text) {
		drawSmallStrokedWrappedText(batch, font, x, y, stroke, 0, strokeColor, textColor, text);
	}

	/** As drawSmallStrokedText, wrapping at wrapWidth (0 for no wrap). */
	public static void drawSmallStrokedWrappedText(SpriteBatch batch, BitmapFont font, float x, float y, float stroke, float wrapWidth, Color strokeColor, Color textColor, String text) {
		Color old = font.getColor().cpy();
		boolean wrap = wrapWidth > 0;
		font.setColor(strokeColor);
		for (int dx = -1; dx <= 1; dx++)
			for (int dy = -1; dy <= 1; dy++)
				if (dx != 0 || dy != 0) font.draw(batch, text, x + dx * stroke, y + dy * stroke, wrapWidth, Align.left, wrap);
		font.setColor(textColor);
		font.draw(batch, text, x, y, wrapWidth, Align.left, wrap);
		font.setColor(old);
	}
}
