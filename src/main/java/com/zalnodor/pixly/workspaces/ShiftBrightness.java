package com.zalnodor.pixly.workspaces;

import com.zalnodor.pixly.Pixly;

/**
 * Brightness shift filter: adds an amount (-100..100 %) to the brightness (HSB value) of every
 * pixel of the current layer, clamped to 0..100 %. Alpha is kept.
 */
public class ShiftBrightness extends ShiftSaturation {
	public ShiftBrightness(Pixly pixly) {
		super(pixly, "brightness", "Brightness Shift", 2);
	}
}
