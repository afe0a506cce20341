package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Box blur of the current layer over a square of the given radius. Colours are weighted by their
 * alpha, so transparent neighbours do not darken the result; fully transparent pixels stay
 * transparent.
 */
public class Blur extends OptionsWorkspace {
	static final String TITLE = "Blur";

	public int radius = 1;

	public Blur(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("blur"), TITLE);
		registerSelector(this, "Radius", "radius", new NamedValue[]{
			new NamedValue<>("1", 1), new NamedValue<>("2", 2), new NamedValue<>("3", 3),
			new NamedValue<>("4", 4), new NamedValue<>("5", 5)});
		setOkCallback(this::apply);
	}

	private void apply() {
		pixly.mementoManager.registerSnapshot(TITLE, icon);
		Pixmap pm = pixly.getBackBuffer();
		int w = pm.getWidth(), h = pm.getHeight();
		int[] src = new int[w * h];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) src[y * w + x] = pm.getPixel(x, y);
		Pixmap.Blending blending = pm.getBlending();
		pm.setBlending(Pixmap.Blending.None);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				if ((src[y * w + x] & 0xff) != 0) pm.drawPixel(x, y, average(src, w, h, x, y));
		pm.setBlending(blending);
		pixly.read(pm);
		pixly.changes = true;
	}

	// Alpha-weighted mean of the square around (x, y), clipped to the image; RGBA8888.
	private int average(int[] src, int w, int h, int x, int y) {
		long r = 0, g = 0, b = 0, a = 0;
		int n = 0;
		for (int j = Math.max(0, y - radius); j <= Math.min(h - 1, y + radius); j++) {
			for (int i = Math.max(0, x - radius); i <= Math.min(w - 1, x + radius); i++) {
				int c = src[j * w + i];
				int ca = c & 0xff;
				r += (long) (c >>> 24) * ca;
				g += (long) ((c >>> 16) & 0xff) * ca;
				b += (long) ((c >>> 8) & 0xff) * ca;
				a += ca;
				n++;
			}
		}
		// a > 0 here, since the centre pixel is not transparent.
		return (int) (r / a) << 24 | (int) (g / a) << 16 | (int) (b / a) << 8 | (int) (a / n);
	}
}
