/*
 * Works the View tab through Draw.menu(p, 3, i) and checks what a second Pixly made by
 * GdxTestApp.start reads back from preferences. One test clamps and stores a grid, another turns
 * on the four display toggles, and a third loads a reference image and reads back a screen pixel
 * to check its opacity. Each test that writes preferences removes its keys in finally so later
 * tests start from defaults.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.Draw;
import com.zalnodor.pixly.GdxTestApp;
import com.zalnodor.pixly.Grid;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The View tab (3), through its items. */
class ViewTest {
	/**
	 * The preference keys of the four toggles, removed after the toggle test.
	 */
	static final String[] TOGGLES = {"prefEnableMiniView", "prefEnableArtboardControls", "prefEnableRulers", "prefEnableCoordinates"};

	/** Types text into a field and commits it, as ENTER does. */
	static void type(TextEdit field, String text) {
		String old = field.typedText;
		field.typedText = text;
		// Calling changed with the old and new text commits the value, as ENTER does.
		field.callback.changed(old, text);
	}

	@Test
	void clampedGridIsStoredAndComesBackAtTheNextStart() {
		Pixly p = Draw.blank(8, 8);
		try {
			GdxTestApp.run(() -> {
				// With the list cleared, the added grid is index 0 and the only one stored.
				p.grids.clear();
				Draw.menu(p, 3, 2);
				GridEditor ge = (GridEditor) p.panels.get(0);
				ge.add.callback.trigger();
				// A cell width of 0 is stored as 1.
				type(ge.cellWidth, "0");
				assertEquals(1, p.grids.get(0).cellWidth);
				type(ge.cellWidth, "4");
				// With a cell width of 4, an x offset of 7 is shown back as 3.
				type(ge.xOffset, "7");
				assertEquals("3", ge.xOffset.typedText);
				ge.dots.callback.trigger();
				ge.close.callback.trigger();
				p.render();
			});
			Pixly q = GdxTestApp.start();
			GdxTestApp.run(() -> {
				assertEquals(1, q.grids.size);
				Grid g = q.grids.get(0);
				assertEquals(4, g.cellWidth);
				assertEquals(3, g.xOffset);
				assertTrue(g.dots);
				q.render();
			});
		} finally {
			GdxTestApp.run(() -> {
				Util.preferences.remove("grids");
				Util.preferences.flush();
			});
		}
	}

	@Test
	void eachToggleIsReadBackAtTheNextStart() {
		Pixly p = Draw.blank(8, 8);
		try {
			GdxTestApp.run(() -> {
				// Items 4 to 7 of the View tab each flip one display toggle.
				for (int i = 4; i <= 7; i++) Draw.menu(p, 3, i);
			});
			Pixly q = GdxTestApp.start();
			GdxTestApp.run(() -> {
				assertTrue(q.miniView.getShowing() && q.artboardControls.visible && q.rulers.visible && q.coordinates.visible);
				q.render();
			});
		} finally {
			GdxTestApp.run(() -> {
				for (String k : TOGGLES) Util.preferences.remove(k);
				Util.preferences.flush();
			});
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	void theReferenceImageIsDrawnAtItsOpacity() {
		Pixly p = Draw.blank(8, 8);
		GdxTestApp.run(() -> {
			// The process id in the name keeps separate test runs from sharing the file.
			FileHandle f = Gdx.files.absolute(System.getProperty("java.io.tmpdir") + "/pixly-red-" + ProcessHandle.current().pid() + ".png");
			Pixmap red = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
			red.setColor(1, 0, 0, 1);
			red.fill();
			PixmapIO.writePNG(f, red);
			red.dispose();
			p.grids.clear();
			// Hiding the transparency grid and using a blue background makes the pixel under the
			// image plain blue, so the blend can be worked out exactly.
			p.showTransparency = false;
			p.settings.backgroundColor.set(0, 0, 1, 1);
			Draw.menu(p, 3, 0);
			// The page's rows: Image, Opacity, Show reference; its Ok button comes first.
			Widget rows = p.currentWorkspace.children.get(1);
			((Button) rows.children.get(0)).callback.trigger();
			FileOpenDialog fod = (FileOpenDialog) p.panels.get(0);
			fod.done = true;
			fod.callback.triggerLoad(f);
			// The file is deleted right after the load, so the image must already have been read
			// from it.
			f.delete();
			Spinner<NamedValue<Float>> opacity = (Spinner<NamedValue<Float>>) rows.children.get(1);
			NamedValue<Float> quarter = opacity.items.get(1);
			// Entry 1 of the opacity list is the quarter that the assertions below expect.
			opacity.callback.onChange(opacity.choosen, opacity.choosen = quarter);
			((Button) p.currentWorkspace.children.get(0)).callback.trigger();
			p.render();
			p.render();
			Vector3 c = p.camera.project(new Vector3(4.5f, 4.5f, 0));
			// The framebuffer is read in GL coordinates, with y from the bottom like the projected
			// point, so no flip is needed.
			Pixmap shot = Pixmap.createFromFrameBuffer((int) c.x, (int) c.y, 1, 1);
			int px = shot.getPixel(0, 0);
			shot.dispose();
			// A quarter of red over blue.
			assertEquals(64, px >>> 24, 2);
			assertEquals(0, px >>> 16 & 0xff, 2);
			assertEquals(191, px >>> 8 & 0xff, 2);
		});
	}
}
