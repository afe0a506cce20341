package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Hue shift filter: turns the hue of every pixel of the current layer by a number of degrees.
 * Alpha is kept.
 */
public class ShiftHue extends PixelFilter {
	public int degrees = 30;
	final float[] hsv = new float[3];

	public ShiftHue(Pixly pixly) {
		super(pixly, "hueshift", "Hue Shift");
		registerSelector(this, "Degrees", "degrees", new NamedValue[]{
			new NamedValue<>("-180\u00b0", -180), new NamedValue<>("-90\u00b0", -90), new NamedValue<>("-60\u00b0", -60),
			new NamedValue<>("-30\u00b0", -30), new NamedValue<>("-15\u00b0", -15), new NamedValue<>("15\u00b0", 15),
			new NamedValue<>("30\u00b0", 30), new NamedValue<>("60\u00b0", 60), new NamedValue<>("90\u00b0", 90),
			new NamedValue<>("180\u00b0", 180)});
	}

	protected int filter(Color c, int x, int y) {
		c.toHsv(hsv);
		return round(c.fromHsv(((hsv[0] + degrees) % 360 + 360) % 360, hsv[1], hsv[2]));
	}
}
