package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Saturation shift filter: adds an amount (-100..100 %) to the saturation of every pixel of the
 * current layer, clamped to 0..100 %. Alpha is kept.
 */
public class ShiftSaturation extends PixelFilter {
	public int amount = 25;
	final float[] hsv = new float[3];

	/** The HSB component the amount goes to: 1 saturation, 2 brightness. */
	final int component;

	public ShiftSaturation(Pixly pixly) {
		this(pixly, "desaturate", "Saturation Shift", 1);
	}

	ShiftSaturation(Pixly pixly, String icon, String title, int component) {
		super(pixly, icon, title);
		this.component = component;
		registerSelector(this, "Amount", "amount", new NamedValue[]{
			new NamedValue<>("-100%", -100), new NamedValue<>("-75%", -75), new NamedValue<>("-50%", -50),
			new NamedValue<>("-25%", -25), new NamedValue<>("-10%", -10), new NamedValue<>("+10%", 10),
			new NamedValue<>("+25%", 25), new NamedValue<>("+50%", 50), new NamedValue<>("+75%", 75),
			new NamedValue<>("+100%", 100)});
	}

	protected int filter(Color c, int x, int y) {
		c.toHsv(hsv);
		hsv[component] = Math.max(0, Math.min(1, hsv[component] + amount / 100f));
		return round(c.fromHsv(hsv));
	}
}
