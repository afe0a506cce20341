/*
 * Tests the undo history: tapping a row of the history panel rolls to that step, and a new stroke
 * after rolling back drops the later steps. A whole-document step restores size and frames both
 * ways, and a small history capacity keeps only the newest step. twoStrokes sets the capacity,
 * then draws two single-pixel outline rectangles, at (c-1, c-1) then (c, c).
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.tools.RectangleTool;
import org.junit.jupiter.api.Test;

import static com.zalnodor.pixly.Draw.pixel;
import static com.zalnodor.pixly.Draw.stroke;
import static org.junit.jupiter.api.Assertions.assertEquals;

class HistoryTest {
	static Pixly twoStrokes(int size, int capacity) {
		Pixly p = Draw.blank(size, size);
		GdxTestApp.run(() -> {
			p.settings.historyCapacity = capacity;
			p.tool = p.tools.get(0);
			((RectangleTool) p.tool).filled = false;
			int c = size / 2;
			stroke(p, Input.Buttons.LEFT, c - 1, c - 1, c - 1, c - 1);
			stroke(p, Input.Buttons.LEFT, c, c, c, c);
		});
		return p;
	}

	@Test
	void touchingARowRollsBackAndForth() {
		Pixly p = twoStrokes(8, -1);
		GdxTestApp.run(() -> {
			p.history.setMinimized(false);
			p.history.recalcSize();
			// Row 0, "Start point", at the top of the list.
			int x = 20, y = Gdx.graphics.getHeight() - (int) (p.history.rect.height - Util.dialogTitleBarHeight - Util.dp8 - 10);
			p.touchDown(x, y, 0, 0);
			p.touchUp(x, y, 0, 0);
			assertEquals(0, p.mementoManager.getPosition());
			assertEquals(0, pixel(p, 3, 3));
			assertEquals(0, pixel(p, 4, 4));
			p.mementoManager.rollToPosition(2);
			assertEquals(0x000000ff, pixel(p, 3, 3));
			assertEquals(0x000000ff, pixel(p, 4, 4));
			p.mementoManager.rollToPosition(1);
			// Drawing at position 1 discards step 2, so two steps remain and the second stroke's
			// pixel stays blank.
			stroke(p, Input.Buttons.LEFT, 6, 6, 6, 6);
			assertEquals(2, p.mementoManager.getSteps().size);
			assertEquals(0, pixel(p, 4, 4));
		});
	}

	@Test
	void aWholeDocumentStepSwapsEveryFrameAndTheSize() {
		Pixly p = Draw.blank(4, 2);
		GdxTestApp.run(() -> {
			Array<Pixmap> two = new Array<Pixmap>();
			two.add(Pixly.blank(4, 2));
			two.add(Pixly.blank(4, 2));
			p.setDocument(two, 4, 2, 1);
			// Records the two-frame 4 × 2 document as a step before it is replaced by the
			// one-frame 6 × 3 document.
			p.mementoManager.registerDocument("Resize", null);
			Array<Pixmap> bigger = new Array<Pixmap>();
			bigger.add(Pixly.blank(6, 3));
			p.setDocument(bigger, 6, 3, 1);
			p.mementoManager.rollToPosition(0);
			assertEquals(4, p.imageWidth);
			assertEquals(2, p.frames.size);
			p.mementoManager.rollToPosition(1);
			assertEquals(6, p.imageWidth);
			assertEquals(1, p.frames.size);
		});
	}

	@Test
	void aCapacityBelowTwoStepsKeepsOnlyTheNewest() {
		// A 400 × 400 layer takes 640 KB a step.
		Pixly p = twoStrokes(400, 1);
		GdxTestApp.run(() -> {
			assertEquals(1, p.mementoManager.getSteps().size);
			// With size 400, c is 200: the first stroke is at (199, 199), and rolling to the only
			// kept step leaves it drawn while the second stroke's pixel is blank.
			p.mementoManager.rollToPosition(0);
			assertEquals(0x000000ff, pixel(p, 199, 199));
			assertEquals(0, pixel(p, 200, 200));
		});
	}
}
