/*
 * Exercises File > New as a user would: create opens the dialog, types both sizes into its text
 * boxes and taps Create. A valid size gives a transparent artboard of that size and stores both
 * values in preferences. Text that is not a number leaves the dialog open and the artboard
 * unchanged. A width past MAX_TEXTURE_SIZE first puts a MultiAnswerDialog in front. Tests that
 * leave dialogs open mark them done themselves.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.zalnodor.pixly.GdxTestApp;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class NewDialogTest {
	/** Opens File > New, types the size and taps Create, as a user does. */
	static NewDialog create(Pixly p, String width, String height) {
		p.newSprite();
		NewDialog d = (NewDialog) p.panels.get(0);
		d.widthBox.typedText = width;
		d.heightBox.typedText = height;
		// Aims 2 pixels inside the Create button's lower-left corner; touch y is then flipped with
		// the window height.
		float x = d.create.rect.x + 2, y = d.create.rect.y + 2;
		p.touchDown((int) x, Gdx.graphics.getHeight() - (int) y, 0, 0);
		p.touchUp((int) x, Gdx.graphics.getHeight() - (int) y, 0, 0);
		return d;
	}

	@Test
	void newGivesATransparentArtboardOfThatSizeAndStoresIt() {
		Pixly p = GdxTestApp.start();
		GdxTestApp.run(() -> {
			NewDialog d = create(p, "32", "16");
			assertTrue(d.done);
			assertEquals(32, p.imageWidth);
			assertEquals(16, p.imageHeight);
			for (int y = 0; y < 16; y++)
				for (int x = 0; x < 32; x++) assertEquals(0, p.getBackBuffer().getPixel(x, y) & 0xff);
			assertEquals(32, Util.preferences.getInteger("lastNewDialogWidth", 0));
			assertEquals(16, Util.preferences.getInteger("lastNewDialogHeight", 0));
		});
	}

	@Test
	void aWidthThatIsNotANumberKeepsTheDialogOpen() {
		Pixly p = GdxTestApp.start();
		GdxTestApp.run(() -> {
			int w = p.imageWidth;
			NewDialog d = create(p, "abc", "16");
			assertFalse(d.done);
			assertSame(d, p.panels.get(0));
			assertEquals(w, p.imageWidth);
			// Marks the dialog that is still open as done so the app can drop it.
			d.done = true;
		});
	}

	@Test
	void aSizePastTheTextureLimitAsksFirst() {
		Pixly p = GdxTestApp.start();
		GdxTestApp.run(() -> {
			int w = p.imageWidth;
			// Twice the texture limit, with a height of 1, asks for confirmation before any
			// artboard is made.
			NewDialog d = create(p, String.valueOf(Pixly.MAX_TEXTURE_SIZE * 2), "1");
			assertTrue(p.panels.get(0) instanceof MultiAnswerDialog);
			assertFalse(d.done);
			assertEquals(w, p.imageWidth);
			p.panels.get(0).done = true;
			d.done = true;
		});
	}
}
