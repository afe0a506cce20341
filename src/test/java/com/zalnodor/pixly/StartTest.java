/*
 * Drives a started Pixly app through GdxTestApp and checks its opening screen and main menu, with
 * each assertion run inside GdxTestApp.run. The first test checks the start state: the welcome
 * panel is in front, the menu is hidden, there are eight tab names and the File tab lists its
 * thirteen items. It then closes the welcome panel and taps the menu icon to open the menu. The
 * second test narrows the window to 480 pixels, drags the tab strip far to the left and taps its
 * last tab, then restores the 1280-pixel width.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.zalnodor.pixly.ui.Welcome;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class StartTest {
	@Test
	void startsWithWelcomeAndAMenuWhoseFileTabHoldsItsItems() {
		Pixly p = GdxTestApp.start();
		GdxTestApp.run(() -> {
			assertTrue(p.panels.get(0) instanceof Welcome);
			assertFalse(p.mainMenu.visible);
			assertEquals(8, p.mainMenu.collNames.length);
			String[] names = new String[p.mainMenu.items[0].length];
			for (int i = 0; i < names.length; i++) names[i] = p.mainMenu.items[0][i].name;
			assertArrayEquals(new String[]{"New", "Open", "Open sprite-sheet", "Import frame", "Save", "Save as...",
					"Export GIF animation", "Export frame", "Export all frames", "Export as sprite sheet", "Share",
					"Share GIF animation", "Exit"}, names);
			// Start closes the welcome panel; a tap on the icon then opens the menu.
			p.panels.get(0).done = true;
			// One frame lets the app drop the panel marked done, so the tap that follows reaches
			// the menu icon and not the welcome panel.
			p.render();
			// Touch y counts down from the window's top while widget rects count up from its
			// bottom, so y is flipped with the window height; the 4-pixel offsets put the tap just
			// inside the icon's lower-left corner.
			int x = (int) p.mainMenu.icon.rect.x + 4, y = Gdx.graphics.getHeight() - (int) p.mainMenu.icon.rect.y - 4;
			p.touchDown(x, y, 0, 0);
			p.touchUp(x, y, 0, 0);
			assertTrue(p.mainMenu.visible);
		});
	}

	@Test
	void inANarrowWindowTheTabStripScrollsToItsLastTab() {
		Pixly p = Draw.blank(8, 8);
		try {
			resizeWindow(480);
			GdxTestApp.run(() -> {
				p.mainMenu.visible = true;
				p.touchDown(200, 20, 0, 0);
				// The second drag overshoots to -2000 so the strip is pushed past its end and
				// stops at its last tab, whatever its full width.
				p.touchDragged(0, 20, 0);
				p.touchDragged(-2000, 20, 0);
				p.touchUp(-2000, 20, 0, 0);
				// Scrolled to its end, the strip's last tab ends dp8 * 3 + dp48 from the window's right edge.
				int x = 480 - (int) (Util.dp8 * 3 + Util.dp48) - 4;
				p.touchDown(x, 20, 0, 0);
				p.touchUp(x, 20, 0, 0);
				assertEquals(7, p.mainMenu.selectedTab);
			});
		} finally {
			// Restores the default width in finally so later tests start from the usual window
			// even if an assertion failed.
			resizeWindow(1280);
		}
	}

	static void resizeWindow(int width) {
		GdxTestApp.run(() -> Gdx.graphics.setWindowedMode(width, 720));
		// The new size may take effect only on a later frame, so this waits up to 200 frames,
		// reading the width on the GL thread each time.
		for (int i = 0; i < 200 && GdxTestApp.onGl(() -> Gdx.graphics.getWidth() != width); i++) GdxTestApp.frames(1);
	}
}
