package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Replaces, on the current layer, every pixel equal to the primary colour (each RGBA channel
 * within the tolerance, 0..255) with the secondary colour.
 */
public class ReplaceColor extends PixelFilter {
	public int tolerance = 0;

	public ReplaceColor(Pixly pixly) {
		super(pixly, "replacecolor", "Replace Color");
		registerSelector(this, "Tolerance", "tolerance", new NamedValue[]{
			new NamedValue<>("Exact", 0), new NamedValue<>("4", 4), new NamedValue<>("8", 8),
			new NamedValue<>("16", 16), new NamedValue<>("32", 32), new NamedValue<>("64", 64),
			new NamedValue<>("128", 128)});
	}

	protected int filter(Color c, int x, int y) {
		int pixel = src[y * w + x], primary = Color.rgba8888(pixly.primaryColor);
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs(((pixel >>> shift) & 0xff) - ((primary >>> shift) & 0xff)) > tolerance) return pixel;
		return Color.rgba8888(pixly.secondaryColor);
	}
}
