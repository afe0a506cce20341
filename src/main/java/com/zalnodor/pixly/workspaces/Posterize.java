package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Posterize filter: reduces each colour channel of the current layer to a number of levels.
 * Alpha is kept.
 */
public class Posterize extends PixelFilter {
	public int levels = 4;

	public Posterize(Pixly pixly) {
		super(pixly, "posterize", "Posterize");
		registerSelector(this, "Levels per channel", "levels", new NamedValue[]{
			new NamedValue<>("2", 2), new NamedValue<>("3", 3), new NamedValue<>("4", 4),
			new NamedValue<>("6", 6), new NamedValue<>("8", 8), new NamedValue<>("16", 16)});
	}

	protected int filter(Color c, int x, int y) {
		c.r = level(c.r);
		c.g = level(c.g);
		c.b = level(c.b);
		return Color.rgba8888(c);
	}

	private float level(float v) {
		return Math.round(v * (levels - 1)) / (float) (levels - 1);
	}
}
