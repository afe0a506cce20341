package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Tints the edge of the current layer's shapes: each non-transparent pixel with a fully
 * transparent 4-neighbour moves towards the primary colour by the strength. Alpha is kept.
 */
public class TintEdges extends PixelFilter {
	public int strength = 50;

	public TintEdges(Pixly pixly) {
		super(pixly, "tintedges", "Tint Edges");
		registerSelector(this, "Strength", "strength", new NamedValue[]{
			new NamedValue<>("10%", 10), new NamedValue<>("25%", 25), new NamedValue<>("50%", 50),
			new NamedValue<>("75%", 75), new NamedValue<>("100%", 100)});
	}

	protected int filter(Color c, int x, int y) {
		if (transparent(x, y) || !(transparent(x - 1, y) || transparent(x + 1, y)
			|| transparent(x, y - 1) || transparent(x, y + 1))) return src[y * w + x];
		float a = c.a;
		c.lerp(pixly.primaryColor, strength / 100f).a = a;
		return round(c);
	}

	// Outside the image counts as not transparent, so shapes touching the border are not tinted there.
	private boolean transparent(int x, int y) {
		return x >= 0 && y >= 0 && x < w && y < h && (src[y * w + x] & 0xff) == 0;
	}
}
