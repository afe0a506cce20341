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
			p.render();
			int x = (int) p.mainMenu.icon.rect.x + 4, y = Gdx.graphics.getHeight() - (int) p.mainMenu.icon.rect.y - 4;
			p.touchDown(x, y, 0, 0);
			p.touchUp(x, y, 0, 0);
			assertTrue(p.mainMenu.visible);
		});
	}
}
