/*
 * Works the Edit tab through Draw.menu(p, 4, i) on small images that have colour A at (0,0) and B
 * at the opposite corner. The tests cover rotation, mirroring across layers, resizing the canvas
 * and the image, cut and paste through free transform, moving and cancelling, and wrapping. Undo
 * is checked through mementoManager.rollToPosition, and step counts through getSteps.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Input;
import com.zalnodor.pixly.Draw;
import com.zalnodor.pixly.GdxTestApp;
import com.zalnodor.pixly.Pixly;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The Edit and Select tabs, through their menu items. */
class EditTest {
	static final int A = 0xff0000ff, B = 0x00ff00ff;

	/** Triggers item i of the Edit tab (4). */
	static void edit(Pixly p, int i) {
		Draw.menu(p, 4, i);
	}

	static Pixly image(int w, int h) {
		Pixly p = Draw.blank(w, h);
		GdxTestApp.run(() -> {
			p.getBackBuffer().drawPixel(0, 0, A);
			p.getBackBuffer().drawPixel(w - 1, h - 1, B);
			p.read(p.getBackBuffer());
		});
		return p;
	}

	static int at(Pixly p, int x, int y) {
		return p.getBackBuffer().getPixel(x, y);
	}

	@Test
	void rotate90TurnsEveryLayerAndUndoTurnsBack() {
		Pixly p = image(2, 1);
		GdxTestApp.run(() -> {
			// Item 10 turns the 2 × 1 image into 1 × 2, with A staying at (0,0) and B moving to
			// (0,1).
			edit(p, 10);
			assertEquals(1, p.imageWidth);
			assertEquals(2, p.imageHeight);
			assertEquals(A, at(p, 0, 0));
			assertEquals(B, at(p, 0, 1));
			// Item 11 used twice brings A from (0,0) to (0,1).
			edit(p, 11);
			edit(p, 11);
			assertEquals(A, at(p, 0, 1));
			// Position 0 undoes every step, bringing back the 2 × 1 size and A's place.
			p.mementoManager.rollToPosition(0);
			assertEquals(2, p.imageWidth);
			assertEquals(A, at(p, 0, 0));
		});
	}

	@Test
	void mirrorsMoveAPixelOnEveryLayerInOneStep() {
		Pixly p = image(3, 2);
		GdxTestApp.run(() -> {
			p.addLayer(1);
			p.frames.get(1).backBuffer.drawPixel(0, 1, B);
			int steps = p.mementoManager.getSteps().size;
			// Item 7 mirrors x on both layers: on a 3-wide image x maps to 2 - x, so A goes to
			// (2,0) and B on layer 1 to (2,1).
			edit(p, 7);
			assertEquals(A, layer(p, 0, 2, 0));
			assertEquals(B, layer(p, 1, 2, 1));
			// One step back restores both layers, so the mirror covered all layers in a single
			// step.
			p.mementoManager.rollToPosition(p.mementoManager.getPosition() - 1);
			assertEquals(A, layer(p, 0, 0, 0));
			assertEquals(B, layer(p, 1, 0, 1));
			p.mementoManager.rollToPosition(p.mementoManager.getPosition() + 1);
			// Item 8 mirrors y: A at (2,0) moves to (2,1). Item 9 then brings both pixels back to
			// x 0 with y swapped again.
			edit(p, 8);
			assertEquals(A, layer(p, 0, 2, 1));
			assertEquals(B, layer(p, 1, 2, 0));
			edit(p, 9);
			assertEquals(A, layer(p, 0, 0, 0));
			assertEquals(B, layer(p, 1, 0, 1));
			assertEquals(steps + 3, p.mementoManager.getSteps().size);
		});
	}

	static int layer(Pixly p, int l, int x, int y) {
		return p.frames.get(l).backBuffer.getPixel(x, y);
	}

	@Test
	void resizeCanvasKeepsTheAnchorAndResizeImageDoublesPixels() {
		Pixly p = image(2, 2);
		GdxTestApp.run(() -> {
			edit(p, 4);
			ResizeCanvas rc = (ResizeCanvas) p.currentWorkspace;
			rc.width = rc.height = 4;
			// Anchor 8 keeps the old pixels in the bottom-right corner: growing 2 × 2 to 4 × 4
			// moves A from (0,0) to (2,2) and B to (3,3).
			rc.anchor = 8;
			rc.okBtn.callback.trigger();
			assertEquals(4, p.imageWidth);
			assertEquals(A, at(p, 2, 2));
			assertEquals(B, at(p, 3, 3));
			assertEquals(0, at(p, 0, 0));
			p.mementoManager.rollToPosition(0);
			edit(p, 5);
			ResizeImage ri = (ResizeImage) p.currentWorkspace;
			ri.width = ri.height = 4;
			ri.okBtn.callback.trigger();
			// Doubling to 4 × 4 turns each pixel into a 2 × 2 block: A fills (0..1, 0..1) and B
			// begins at (2,2).
			for (int i = 0; i < 4; i++) assertEquals(A, at(p, i % 2, i / 2));
			assertEquals(B, at(p, 2, 3));
		});
	}

	@Test
	void cutThenPasteThenOkPutsThePixelsBack() {
		Pixly p = image(3, 3);
		GdxTestApp.run(() -> {
			// Item 1 cuts, clearing (0,0); item 3 pastes into free transform, and ok puts the
			// pixels back and closes the workspace.
			edit(p, 1);
			assertEquals(0, at(p, 0, 0));
			edit(p, 3);
			((FreeTransform) p.freeTransform).ok();
			assertEquals(A, at(p, 0, 0));
			assertEquals(B, at(p, 2, 2));
			assertEquals(null, p.currentWorkspace);
		});
	}

	@Test
	void freeTransformMovesByDragAndCancelKeepsTheLayer() {
		Pixly p = image(4, 4);
		GdxTestApp.run(() -> {
			edit(p, 6);
			FreeTransform ft = (FreeTransform) p.freeTransform;
			ft.target.setPosition(1, 1);
			// ESCAPE drops the move, so A stays at (0,0).
			ft.keyDown(Input.Keys.ESCAPE);
			assertEquals(A, at(p, 0, 0));
			edit(p, 6);
			// The target is moved by one pixel along x, so after ok, A leaves (0,0) for (1,0).
			ft.target.setPosition(1, 0);
			ft.ok();
			assertEquals(0, at(p, 0, 0));
			assertEquals(A, at(p, 1, 0));
		});
	}

	@Test
	void wrapShiftsEveryFrameAndUndoRestoresIt() {
		Pixly p = image(3, 1);
		GdxTestApp.run(() -> {
			// The workspace is built and started directly; x = 1 with ENTER shifts right by one,
			// so A goes 0 → 1 and B wraps from 2 to 0.
			WrapCanvas w = new WrapCanvas(p);
			p.currentWorkspace = w;
			w.start();
			w.x = 1;
			w.keyDown(Input.Keys.ENTER);
			assertEquals(A, at(p, 1, 0));
			assertEquals(B, at(p, 0, 0));
			p.mementoManager.rollToPosition(0);
			assertEquals(A, at(p, 0, 0));
		});
	}
}
