package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Box blur of the current layer over a square of the given radius. Colours are weighted by their
 * alpha, so transparent neighbours do not darken the result; fully transparent pixels stay
 * transparent.
 */
public class Blur extends PixelFilter {
	public int radius = 1;

	public Blur(Pixly pixly) {
		super(pixly, "blur", "Blur");
		registerSelector(this, "Radius", "radius", new NamedValue[]{
			new NamedValue<>("1", 1), new NamedValue<>("2", 2), new NamedValue<>("3", 3),
			new NamedValue<>("4", 4), new NamedValue<>("5", 5)});
	}

	// Alpha-weighted mean of the square around (x, y), clipped to the image.
	protected int filter(Color c, int x, int y) {
		if (c.a == 0) return src[y * w + x];
		long r = 0, g = 0, b = 0, a = 0;
		int n = 0;
		for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++) {
			for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
				int p = src[j * w + i];
				int pa = p & 0xff;
				r += (p >>> 24) * pa;
				g += ((p >>> 16) & 0xff) * pa;
				b += ((p >>> 8) & 0xff) * pa;
				a += pa;
				n++;
			}
		}
		// a > 0 here, since the centre pixel is not transparent.
		return (int) (r / a) << 24 | (int) (g / a) << 16 | (int) (b / a) << 8 | (int) (a / n);
	}
}
