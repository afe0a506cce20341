package com.zalnodor.pixly.workspaces;

import com.zalnodor.pixly.Pixly;

/**
 * Switches the drawing mirrors: horizontal mirroring repeats strokes across the vertical centre
 * line (pixly.mirrorX), vertical mirroring across the horizontal one (pixly.mirrorY).
 */
public class MirrorsConfig extends OptionsWorkspace {
	public MirrorsConfig(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("mirror"), "Mirrors");
		registerBoolean(pixly, "Horizontal mirroring", "mirrorX");
		registerBoolean(pixly, "Vertical mirroring", "mirrorY");
	}
}
