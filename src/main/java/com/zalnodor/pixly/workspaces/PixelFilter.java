package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.Pixly;

/**
 * Colour filter page: Ok registers one undo step named after the title, then sets each pixel of
 * the current layer to what filter() gives for it.
 */
public abstract class PixelFilter extends OptionsWorkspace {
	/** The layer's pixels before the filter (RGBA8888, row by row) and its size. */
	int[] src;
	int w, h;

	public PixelFilter(Pixly pixly, String icon, String title) {
		super(pixly, pixly.atlases.get("MainMenu").get(icon), title);
		setOkCallback(this::apply);
	}

	protected void apply() {
		pixly.mementoManager.registerSnapshot(title, icon);
		Pixmap pm = pixly.getBackBuffer();
		w = pm.getWidth();
		h = pm.getHeight();
		src = new int[w * h];
		for (int i = 0; i < src.length; i++) src[i] = pm.getPixel(i % w, i / w);
		Pixmap.Blending blending = pm.getBlending();
		pm.setBlending(Pixmap.Blending.None);
		Color c = new Color();
		for (int i = 0; i < src.length; i++) {
			Color.rgba8888ToColor(c, src[i]);
			pm.drawPixel(i % w, i / w, filter(c, i % w, i / w));
		}
		pm.setBlending(blending);
		pixly.read(pm);
		pixly.changes = true;
	}

	/** New RGBA8888 value of pixel (x, y); c holds its original colour and may be changed. */
	protected abstract int filter(Color c, int x, int y);

	/** c as RGBA8888 with RGB rounded, as rgba8888 truncates. */
	static int round(Color c) {
		return Color.rgba8888(c.add(.5f / 255, .5f / 255, .5f / 255, 0));
	}
}
