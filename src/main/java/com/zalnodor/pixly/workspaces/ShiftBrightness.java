package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Brightness shift filter: adds an amount (-100..100 %) to the brightness (HSB value) of every
 * pixel of the current layer, clamped to 0..100 %. Alpha is kept.
 */
public class ShiftBrightness extends PixelFilter {
	public int amount = 25;
	final float[] hsv = new float[3];

	public ShiftBrightness(Pixly pixly) {
		super(pixly, "brightness", "Brightness Shift");
		registerSelector(this, "Amount", "amount", new NamedValue[]{
			new NamedValue<>("-100%", -100), new NamedValue<>("-75%", -75), new NamedValue<>("-50%", -50),
			new NamedValue<>("-25%", -25), new NamedValue<>("-10%", -10), new NamedValue<>("+10%", 10),
			new NamedValue<>("+25%", 25), new NamedValue<>("+50%", 50), new NamedValue<>("+75%", 75),
			new NamedValue<>("+100%", 100)});
	}

	protected int filter(Color c, int x, int y) {
		c.toHsv(hsv);
		hsv[2] = Math.max(0, Math.min(1, hsv[2] + amount / 100f));
		return round(c.fromHsv(hsv));
	}
}
