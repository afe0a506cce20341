package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Grayscale filter: moves each pixel of the current layer towards its luminance by an amount in
 * percent (100 gives pure grey). Alpha is kept.
 */
public class Grayscale extends OptionsWorkspace {
	static final String TITLE = "Grayscale";

	public int amount = 100;

	public Grayscale(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("grayscale"), TITLE);
		registerSelector(this, "Amount", "amount", new NamedValue[]{
			new NamedValue<>("10%", 10), new NamedValue<>("25%", 25), new NamedValue<>("50%", 50),
			new NamedValue<>("75%", 75), new NamedValue<>("100%", 100)});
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
				gray(c);
				pm.drawPixel(x, y, Color.rgba8888(c.add(.5f / 255, .5f / 255, .5f / 255, 0))); // rounds, as rgba8888 truncates
			}
		}
		pm.setBlending(blending);
		pixly.read(pm);
		pixly.changes = true;
	}

	private void gray(Color c) {
		float lum = 0.299f * c.r + 0.587f * c.g + 0.114f * c.b;
		float t = amount / 100f;
		c.r += (lum - c.r) * t;
		c.g += (lum - c.g) * t;
		c.b += (lum - c.b) * t;
	}
}
