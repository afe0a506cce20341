package com.zalnodor.pixly.workspaces;

import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Palette;
import com.zalnodor.pixly.Pixly;

/**
 * Builds a palette of evenly spaced colours from the primary to the secondary colour (both
 * included), adds it to the palettes and makes it the current one.
 */
public class RampGenerator extends OptionsWorkspace {
	public int steps = 5;

	public RampGenerator(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("colorramp"), "Generate Color Ramp");
		registerSelector(this, "Number of colours", "steps", new NamedValue[]{
			new NamedValue<>("3", 3), new NamedValue<>("4", 4), new NamedValue<>("5", 5),
			new NamedValue<>("6", 6), new NamedValue<>("8", 8), new NamedValue<>("10", 10),
			new NamedValue<>("12", 12), new NamedValue<>("16", 16)});
		setOkCallback(this::apply);
	}

	private void apply() {
		Palette palette = new Palette();
		palette.name = "Ramp " + (pixly.palettes.size + 1);
		for (int i = 0; i < steps; i++)
			palette.colors.add(pixly.primaryColor.cpy().lerp(pixly.secondaryColor, i / (steps - 1f)));
		pixly.palettes.add(palette);
		pixly.currentPalette = palette;
	}
}
