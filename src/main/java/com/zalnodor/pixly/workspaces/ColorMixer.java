package com.zalnodor.pixly.workspaces;

import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Mixes the secondary colour into the primary one: Ok sets the primary colour to
 * primary.lerp(secondary, ratio).
 */
public class ColorMixer extends OptionsWorkspace {
	public float ratio = 0.5f;

	public ColorMixer(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("mix"), "Mix Colors");
		registerSelector(this, "Amount of secondary colour", "ratio", new NamedValue[]{
			new NamedValue<>("10%", 0.1f), new NamedValue<>("25%", 0.25f), new NamedValue<>("33%", 1 / 3f),
			new NamedValue<>("50%", 0.5f), new NamedValue<>("67%", 2 / 3f), new NamedValue<>("75%", 0.75f),
			new NamedValue<>("90%", 0.9f)});
		setOkCallback(this::apply);
	}

	private void apply() {
		pixly.primaryColor.lerp(pixly.secondaryColor, ratio);
	}
}
