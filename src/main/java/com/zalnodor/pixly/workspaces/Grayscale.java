package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Grayscale filter: moves each pixel of the current layer towards its luminance by an amount in
 * percent (100 gives pure grey). Alpha is kept.
 */
public class Grayscale extends PixelFilter {
	public int amount = 100;

	public Grayscale(Pixly pixly) {
		super(pixly, "grayscale", "Grayscale");
		registerSelector(this, "Amount", "amount", new NamedValue[]{
			new NamedValue<>("10%", 10), new NamedValue<>("25%", 25), new NamedValue<>("50%", 50),
			new NamedValue<>("75%", 75), new NamedValue<>("100%", 100)});
	}

	protected int filter(Color c, int x, int y) {
		float lum = 0.299f * c.r + 0.587f * c.g + 0.114f * c.b;
		float t = amount / 100f;
		c.r += (lum - c.r) * t;
		c.g += (lum - c.g) * t;
		c.b += (lum - c.b) * t;
		return round(c);
	}
}
