/*
 * Opens Preferences pages through Draw.menu(p, 1, i) and works their rows by position in
 * addedWidgets, with select firing a selector's callback as a tap in its list does. The tests
 * check the live effect of pixel aspect ratio and border width, that Ok stores values for the next
 * start, that Back stores nothing, and that the history cap limits undo steps.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.Draw;
import com.zalnodor.pixly.GdxTestApp;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.Spinner;
import com.zalnodor.pixly.ui.VisualSlider;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/** The Preferences tab's pages, through their rows. */
class SettingsTest {
	/** Opens page i of the Preferences tab. */
	static OptionsWorkspace page(Pixly p, int i) {
		Draw.menu(p, 1, i);
		return (OptionsWorkspace) p.currentWorkspace;
	}

	/** Picks the named entry of a selector row, as a tap in its list does. */
	@SuppressWarnings("unchecked")
	static void select(OptionsWorkspace ow, int row, String name) {
		// The row number is the widget's position in addedWidgets, so it shifts if rows are added
		// above it.
		Spinner<NamedValue<?>> s = (Spinner<NamedValue<?>>) ow.addedWidgets.get(row);
		for (NamedValue<?> v : s.items)
			if (v.name.equals(name)) {
				NamedValue<?> old = s.choosen;
				s.choosen = v;
				// The callback gets the old entry and then the new one, in the order a list tap
				// gives them.
				s.callback.onChange(old, v);
			}
	}

	@Test
	void pixelAspectRatioWidensPixelsAndOkStoresItForTheNextStart() {
		Pixly p = Draw.blank(8, 8);
		try {
			GdxTestApp.run(() -> {
				OptionsWorkspace ow = page(p, 0);
				// The grid-size slider opens where its own mapping gives the current size.
				float at = ((VisualSlider) ow.addedWidgets.get(5)).progress;
				// Slider progress t maps to 2^(-2.25 + 5.75t), from about 0.21 at t = 0 to 2^3.5 ≈
				// 11.3 at t = 1.
				assertEquals(p.settings.transparentGridScale, (float) Math.pow(2, -2.25f + 5.75f * at), 0.01f);
				select(ow, 7, "2:1");
				Vector3 a = p.camera.project(new Vector3(0, 0, 0)), b = p.camera.project(new Vector3(1, 1, 0));
				// With 2:1, one image pixel covers twice as many screen pixels across as down.
				assertEquals(2 * (b.y - a.y), b.x - a.x, 0.01f);
				select(ow, 6, "Thick");
				assertEquals(2f, p.settings.frameBorderWidth);
				ow.okBtn.callback.trigger();
				// The ratio reaches preferences only once Ok is tapped.
				assertEquals(2f, Util.preferences.getFloat("prefPixelARx", 0));
			});
			Pixly q = GdxTestApp.start();
			GdxTestApp.run(() -> assertEquals(2f, q.settings.pixelAR.x));
		} finally {
			// Removes the stored ratio so later starts use the default.
			GdxTestApp.run(() -> Util.preferences.remove("prefPixelARx"));
		}
	}

	@Test
	void backLeavesTheStoredPreferencesAlone() {
		Pixly p = Draw.blank(8, 8);
		GdxTestApp.run(() -> {
			OptionsWorkspace ow = page(p, 0);
			((Button) ow.addedWidgets.get(0)).callback.trigger();
			ow.keyDown(Input.Keys.BACK);
			assertEquals(null, p.currentWorkspace);
			// Back after changing the first row leaves that key unwritten.
			assertFalse(Util.preferences.contains("prefMiniMovesOnDraw"));
		});
	}

	@Test
	void theHistoryCapReachesTheManager() {
		// A 1500 × 1500 RGBA layer takes 9,000,000 bytes; with the cap at 16 MB, the two strokes
		// below end up as a single step.
		Pixly p = Draw.blank(1500, 1500);
		GdxTestApp.run(() -> {
			OptionsWorkspace ow = page(p, 1);
			select(ow, 0, "16MB");
			ow.okBtn.callback.trigger();
			assertEquals(16, p.settings.historyCapacity);
			// Each stroke is a single point, at (700,700) and then (701,700).
			for (int i = 0; i < 2; i++) Draw.stroke(p, Input.Buttons.LEFT, 700 + i, 700, 700 + i, 700);
			assertEquals(1, p.mementoManager.getSteps().size);
		});
	}
}
