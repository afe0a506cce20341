package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Posterize filter: reduces each colour channel of the current layer to a number of levels.
 * Alpha is kept.
 */
public class Posterize extends OptionsWorkspace {
	static final String TITLE = "Posterize";

	public int levels = 4;

	public Posterize(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("posterize"), TITLE);
		registerSelector(this, "Levels per channel", "levels", new NamedValue[]{
			new NamedValue<>("2", 2), new NamedValue<>("3", 3), new NamedValue<>("4", 4),
			new NamedValue<>("6", 6), new NamedValue<>("8", 8), new NamedValue<>("16", 16)});
		setOkCallback(this::apply);
	}

	private void apply() {
		pixly.mementoManager.registerSnapshot(TITLE, icon);
		Pixmap pm = pixly.getBackBuffer();
		Pixmap.Blending blending = pm.getBlending();
		pm.setBlending(Pixmap.Blending.None);
		Color c = new Color();
		for (int y = 0; y < pm.getHeight(); y++) {
			for (int x = 0; x < pm.getWidth(); x++) {
				Color.rgba8888ToColor(c, pm.getPixel(x, y));
				c.r = level(c.r);
				c.g = level(c.g);
				c.b = level(c.b);
				pm.drawPixel(x, y, Color.rgba8888(c));
			}
		}
		pm.setBlending(blending);
		pixly.read(pm);
		pixly.changes = true;
	}

	private float level(float v) {
		return Math.round(v * (levels - 1)) / (float) (levels - 1);
	}
}
