package com.zalnodor.pixly;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;

/**
 * Conversions between RGB and HSB. Hue is in degrees (any value, wrapped into 0..360), saturation
 * and brightness in 0..100.
 */
public class ColorUtil {

	/** Sets out to the colour of the given hue, saturation and brightness; alpha becomes 1. */
	public static void HSBtoRGB(Color out, float h, float s, float b) {
		h = h % 360f;
		if (h < 0) h += 360f;
		s = Math.max(0, Math.min(100, s)) / 100f;
		b = Math.max(0, Math.min(100, b)) / 100f;

		float sector = h / 60f;
		int i = (int) sector % 6;
		float f = sector - (int) sector;
		float p = b * (1 - s);
		float q = b * (1 - s * f);
		float t = b * (1 - s * (1 - f));
		switch (i) {
		case 0: out.set(b, t, p, 1); break;
		case 1: out.set(q, b, p, 1); break;
		case 2: out.set(p, b, t, 1); break;
		case 3: out.set(p, q, b, 1); break;
		case 4: out.set(t, p, b, 1); break;
		default: out.set(b, p, q, 1); break;
		}
	}

	/** As HSBtoRGB(out, h, s, b) with hsb.x the hue, hsb.y the saturation and hsb.z the brightness. */
	public static void HSBtoRGB(Color out, Vector3 hsb) {
		HSBtoRGB(out, hsb.x, hsb.y, hsb.z);
	}

	/** Writes the hue (0..360), saturation and brightness (0..100) of in to out. */
	public static void RGBtoHSB(Color in, Vector3 out) {
		float max = Math.max(in.r, Math.max(in.g, in.b));
		float min = Math.min(in.r, Math.min(in.g, in.b));
		float d = max - min;
		float h = 0;
		if (d > 0) {
			if (max == in.r) h = ((in.g - in.b) / d) % 6f;
			else if (max == in.g) h = (in.b - in.r) / d + 2;
			else h = (in.r - in.g) / d + 4;
			h *= 60;
			if (h < 0) h += 360;
		}
		out.set(h, max > 0 ? d / max * 100 : 0, max * 100);
	}
}
