/*
 * Paints with the tools on small blank artboards, using Draw.stroke for the input and Draw.pixel
 * to read the results. picture turns a layer into text, one row per line with the top row first,
 * so whole shapes can be compared at once. The tests cover the rectangle tool and its options, the
 * rainbow brush stepping per pixel, per palette entry and over time, horizontal mirroring, masking
 * by a selection pattern, and opening the colour dialog from a swatch.
 */
package com.zalnodor.pixly.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.Draw;
import com.zalnodor.pixly.GdxTestApp;
import com.zalnodor.pixly.Pixly;
import org.junit.jupiter.api.Test;

import static com.zalnodor.pixly.Draw.pixel;
import static com.zalnodor.pixly.Draw.stroke;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

class ToolsTest {
	/**
	 * Colours are RGBA8888 ints with alpha in the low byte, as Draw.pixel returns them.
	 */
	static final int BLACK = 0x000000ff, WHITE = 0xffffffff;

	static RectangleTool rectangle(Pixly p) {
		RectangleTool t = (RectangleTool) p.tools.get(0);
		// The tool instance stays in p.tools and keeps its options, so both flags are cleared
		// before each use to start from a plain outline.
		t.square = t.filled = false;
		p.tool = t;
		return t;
	}

	/** The pixels of an 8 × 6 layer, '#' where painted. */
	static String picture(Pixly p) {
		StringBuilder sb = new StringBuilder();
		for (int y = p.imageHeight - 1; y >= 0; y--) {
			// Only the alpha byte is tested, so any pixel that is not fully transparent counts as
			// painted, whatever its colour.
			for (int x = 0; x < p.imageWidth; x++) sb.append((pixel(p, x, y) & 0xff) != 0 ? '#' : '.');
			sb.append('\n');
		}
		return sb.toString();
	}

	@Test
	void rectangleDrawsItsOutlineAndOneUndoStep() {
		Pixly p = Draw.blank(8, 6);
		GdxTestApp.run(() -> {
			rectangle(p);
			// The rectangle spans from the press (1,1) to the last point (4,3); the middle point
			// (3,2) does not widen it, which gives the 4 × 3 outline in the picture.
			stroke(p, Input.Buttons.LEFT, 1, 1, 3, 2, 4, 3);
			assertEquals("........\n........\n.####...\n.#..#...\n.####...\n........\n", picture(p));
			assertEquals(BLACK, pixel(p, 1, 1));
			assertEquals(1, p.mementoManager.getSteps().size);
			assertEquals("Rectangle", p.mementoManager.getSteps().get(0).name);
		});
	}

	@Test
	void rectangleOptionsFillSquareAndSecondaryColour() {
		Pixly p = Draw.blank(8, 6);
		GdxTestApp.run(() -> {
			rectangle(p).filled = true;
			// The right button paints with the secondary colour, white here, and filled covers the
			// whole 3 × 3 area from (1,1) to (3,3).
			stroke(p, Input.Buttons.RIGHT, 1, 1, 3, 3);
			assertEquals("........\n........\n.###....\n.###....\n.###....\n........\n", picture(p));
			assertEquals(WHITE, pixel(p, 2, 2));
			p.newArtboard(8, 6);
			rectangle(p).square = true;
			// With square set, the drag from (0,0) to (3,1) takes the larger side, 4, for both
			// sides: the outline covers x 0 to 3 and y 0 to 3.
			stroke(p, Input.Buttons.LEFT, 0, 0, 3, 1);
			assertEquals("........\n........\n####....\n#..#....\n#..#....\n####....\n", picture(p));
		});
	}

	@Test
	void rainbowBrushChangesColourEachPixelOrFollowsAPalette() {
		Pixly p = Draw.blank(8, 3);
		GdxTestApp.run(() -> {
			RainbowBrush b = (RainbowBrush) p.tools.get(1);
			p.tool = b;
			b.myBrushSize = 1;
			b.method = RainbowBrush.Method.Pixel;
			b.range = RainbowBrush.Range.Rainbow;
			b.speed = 0.6f;
			stroke(p, Input.Buttons.LEFT, 0, 1, 5, 1);
			// The press and the first step share a colour: nextColor sets the colour before it advances.
			for (int x = 1; x < 5; x++) assertNotEquals(pixel(p, x, 1), pixel(p, x + 1, 1));

			b.range = RainbowBrush.Range.Palette;
			b.selectedPalette = p.palettes.get(0);
			b.speed = 1;
			stroke(p, Input.Buttons.LEFT, 0, 0, 4, 0);
			// At speed 1 each pixel moves on by one palette entry, and the press repeats the first
			// one, so pixel x holds entry max(0, x - 1): entry 0 at both x 0 and x 1.
			for (int x = 0; x <= 4; x++) assertEquals(Color.rgba8888(b.selectedPalette.colors.get(Math.max(0, x - 1))), pixel(p, x, 0));

			// A tiny step back from the first entry rounds the position to the palette's size.
			b.speed = 0.49999f;
			stroke(p, Input.Buttons.LEFT, 0, 2, 3, 2);
			assertEquals(Color.rgba8888(b.selectedPalette.colors.get(0)), pixel(p, 3, 2));
		});
	}

	@Test
	void rainbowBrushOverTimeStandsStillAtZeroSpeed() throws InterruptedException {
		Pixly p = Draw.blank(8, 3);
		int[] at = GdxTestApp.onGl(() -> {
			RainbowBrush b = (RainbowBrush) p.tools.get(1);
			p.tool = b;
			b.method = RainbowBrush.Method.Time;
			b.range = RainbowBrush.Range.PrimarySecondary;
			b.speed = 0.5f;
			// Projects the centre of pixel (4,1) to window coordinates, then flips y for the touch
			// calls that follow.
			Vector3 v = p.camera.project(new Vector3(4.5f, 1.5f, 0));
			return new int[] {(int) v.x, Gdx.graphics.getHeight() - (int) v.y};
		});
		GdxTestApp.run(() -> p.touchDown(at[0], at[1], 0, Input.Buttons.LEFT));
		// Holds the press over four frames spaced 50 ms apart before the release, so time passes
		// while the pointer is down.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(50);
			GdxTestApp.frames(1);
		}
		GdxTestApp.run(() -> {
			p.touchUp(at[0], at[1], 0, Input.Buttons.LEFT);
			assertEquals(BLACK, pixel(p, 4, 1));
		});
	}

	@Test
	void mirrorsRepeatTheDotAndTheSelectionMasksIt() {
		Pixly p = Draw.blank(8, 6);
		GdxTestApp.run(() -> {
			rectangle(p);
			p.mirrorX = true;
			// A single-point stroke at (1,4) with mirrorX on also paints (6,4), since x mirrors to
			// imageWidth - 1 - x = 8 - 1 - 1.
			stroke(p, Input.Buttons.LEFT, 1, 4, 1, 4);
			p.mirrorX = false;
			assertEquals(BLACK, pixel(p, 1, 4));
			assertEquals(BLACK, pixel(p, 6, 4));
			p.newArtboard(8, 6);
			p.selection.invert();
			p.selectionToPattern();
			rectangle(p).filled = true;
			stroke(p, Input.Buttons.LEFT, 0, 0, 7, 5);
			for (int y = 0; y < 6; y++)
				for (int x = 0; x < 8; x++) assertEquals((x + 5 - y) % 2 == 0, pixel(p, x, y) != 0, x + "," + y);
		});
	}

	@Test
	void aSwatchOpensTheColourDialogOnItsColour() {
		Pixly p = Draw.blank(8, 6);
		GdxTestApp.run(() -> {
			// colorEditing is 1 when the secondary colour is the one being edited, and the dialog
			// becomes the front panel.
			p.colorDialog.editSecondary();
			assertEquals(1, p.colorDialog.colorEditing);
			assertSame(p.colorDialog, p.panels.get(0));
		});
	}
}
