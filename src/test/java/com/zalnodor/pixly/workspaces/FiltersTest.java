/*
 * Runs each Color tab item through Draw.menu(p, 6, i) on the 3 × 1 image A, W, transparent, with A
 * as the primary colour and B as the secondary. The table test sets a page's option when the row
 * has a setter, taps Ok, compares the three pixels, checks for one undo step and rolls back to
 * START before the next row. Other tests check that Back changes nothing, and that the ramp, mixer
 * and transparency items change colours or display state.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.Draw;
import com.zalnodor.pixly.GdxTestApp;
import com.zalnodor.pixly.Palette;
import com.zalnodor.pixly.Pixly;
import org.junit.jupiter.api.Test;

import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The Color tab (6), through its menu items, on the image A, W, transparent. */
class FiltersTest {
	/**
	 * B is A with each channel inverted: 0x33 becomes 0xcc, 0x66 becomes 0x99.
	 */
	static final int A = 0x336699ff, W = 0xffffffff, B = 0xcc9966ff;
	static final int[] START = {A, W, 0};

	static Pixly image() {
		Pixly p = Draw.blank(3, 1);
		GdxTestApp.run(() -> {
			p.getBackBuffer().drawPixel(0, 0, A);
			p.getBackBuffer().drawPixel(1, 0, W);
			p.read(p.getBackBuffer());
			p.primaryColor.set(A);
			p.secondaryColor.set(B);
		});
		return p;
	}

	static int[] pixels(Pixly p) {
		int[] r = new int[3];
		for (int x = 0; x < 3; x++) r[x] = p.getBackBuffer().getPixel(x, 0);
		return r;
	}

	static <T> Consumer<OptionsWorkspace> set(Consumer<T> c) {
		// The unchecked cast fits the setter to the page that opened; a row naming the wrong page
		// type throws ClassCastException.
		return w -> c.accept((T) w);
	}

	@Test
	void eachFilterGivesItsPixelsInOneUndoStep() {
		// Each row holds the menu item, a setter or null, and the expected pixels; item 4 has no
		// page and acts at once, inverting A to B, white to black and transparent 0 to 0xffffff00
		// with alpha kept.
		Object[][] table = {
			{1, set((ReplaceColor w) -> w.tolerance = 0), new int[]{B, W, 0}},
			{4, null, new int[]{0xcc9966ff, 0x000000ff, 0xffffff00}},
			{5, set((Posterize w) -> w.levels = 2), new int[]{0x0000ffff, W, 0}},
			{6, set((ShiftHue w) -> w.degrees = 180), new int[]{0x996633ff, W, 0}},
			{7, set((ShiftSaturation w) -> w.amount = -100), new int[]{0x999999ff, W, 0}},
			{8, set((ShiftBrightness w) -> w.amount = 100), new int[]{0x55aaffff, W, 0xffffff00}},
			{9, set((Blur w) -> w.radius = 1), new int[]{0x99b2ccff, 0x99b2ccaa, 0}},
			{10, set((Grayscale w) -> w.amount = 100), new int[]{0x5d5d5dff, W, 0}},
			{11, set((TintEdges w) -> w.strength = 100), new int[]{A, A, 0}},
		};
		Pixly p = image();
		GdxTestApp.run(() -> {
			for (Object[] row : table) {
				Draw.menu(p, 6, (Integer) row[0]);
				if (row[1] != null) {
					((Consumer<OptionsWorkspace>) row[1]).accept((OptionsWorkspace) p.currentWorkspace);
					((OptionsWorkspace) p.currentWorkspace).okBtn.callback.trigger();
				}
				assertArrayEquals((int[]) row[2], pixels(p), "item " + row[0]);
				// Each earlier row is rolled back to 0, so every filter must leave exactly one
				// step.
				assertEquals(1, p.mementoManager.getPosition());
				p.mementoManager.rollToPosition(0);
				assertArrayEquals(START, pixels(p));
			}
		});
	}

	@Test
	void backOnAFilterPageChangesNothing() {
		Pixly p = image();
		GdxTestApp.run(() -> {
			Draw.menu(p, 6, 6);
			OptionsWorkspace page = (OptionsWorkspace) p.currentWorkspace;
			// BACK closes the page with no pixel change and no undo step.
			page.keyDown(Input.Keys.BACK);
			assertEquals(null, p.currentWorkspace);
			assertArrayEquals(START, pixels(p));
			assertEquals(0, p.mementoManager.getSteps().size);
		});
	}

	@Test
	void rampMixAndTransparencyChangeTheColours() {
		Pixly p = image();
		GdxTestApp.run(() -> {
			Draw.menu(p, 6, 2);
			RampGenerator rg = (RampGenerator) p.currentWorkspace;
			// Four steps from the primary A to the secondary B are added as a new palette that
			// also becomes current.
			rg.steps = 4;
			rg.okBtn.callback.trigger();
			Palette ramp = p.palettes.peek();
			assertSame(ramp, p.currentPalette);
			assertEquals(4, ramp.colors.size);
			assertEquals(A, Color.rgba8888(ramp.colors.first()));
			assertEquals(B, Color.rgba8888(ramp.colors.peek()));

			Draw.menu(p, 6, 3);
			((ColorMixer) p.currentWorkspace).ratio = 0.5f;
			((ColorMixer) p.currentWorkspace).okBtn.callback.trigger();
			// A and B channels each add up to 0xff, so their half mix is 0.5 in every channel:
			// (0x33 + 0xcc) / 2 = 127.5 of 255.
			assertEquals(new Color(0.5f, 0.5f, 0.5f, 1), p.primaryColor);

			boolean shown = p.showTransparency;
			// Item 0 flips showTransparency.
			Draw.menu(p, 6, 0);
			assertNotEquals(shown, p.showTransparency);
		});
	}
}
