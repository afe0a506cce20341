package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Replaces, on the current layer, every pixel equal to the primary colour (each RGBA channel
 * within the tolerance, 0..255) with the secondary colour.
 */
public class ReplaceColor extends OptionsWorkspace {
	static final String TITLE = "Replace Color";

	public int tolerance = 0;

	public ReplaceColor(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("replacecolor"), TITLE);
		registerSelector(this, "Tolerance", "tolerance", new NamedValue[]{
			new NamedValue<>("Exact", 0), new NamedValue<>("4", 4), new NamedValue<>("8", 8),
			new NamedValue<>("16", 16), new NamedValue<>("32", 32), new NamedValue<>("64", 64),
			new NamedValue<>("128", 128)});
		setOkCallback(this::apply);
	}

	private void apply() {
		pixly.mementoManager.registerSnapshot(TITLE, icon);
		Pixmap pm = pixly.getBackBuffer();
		Pixmap.Blending blending = pm.getBlending();
		pm.setBlending(Pixmap.Blending.None);
		int from = Color.rgba8888(pixly.primaryColor), to = Color.rgba8888(pixly.secondaryColor);
		for (int y = 0; y < pm.getHeight(); y++)
			for (int x = 0; x < pm.getWidth(); x++)
				if (matches(pm.getPixel(x, y), from)) pm.drawPixel(x, y, to);
		pm.setBlending(blending);
		pixly.read(pm);
		pixly.changes = true;
	}

	private boolean matches(int a, int b) {
		for (int shift = 0; shift < 32; shift += 8)
			if (Math.abs(((a >>> shift) & 0xff) - ((b >>> shift) & 0xff)) > tolerance) return false;
		return true;
	}
}
