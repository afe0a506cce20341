package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Tints the edge of the current layer's shapes: each non-transparent pixel with a fully
 * transparent 4-neighbour moves towards the primary colour by the strength. Alpha is kept.
 */
public class TintEdges extends OptionsWorkspace {
	static final String TITLE = "Tint Edges";

	public int strength = 50;

	public TintEdges(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("tintedges"), TITLE);
		registerSelector(this, "Strength", "strength", new NamedValue[]{
			new NamedValue<>("10%", 10), new NamedValue<>("25%", 25), new NamedValue<>("50%", 50),
			new NamedValue<>("75%", 75), new NamedValue<>("100%", 100)});
		setOkCallback(this::apply);
	}

	private void apply() {
		pixly.mementoManager.registerSnapshot(TITLE, icon);
		Pixmap pm = pixly.getBackBuffer();
		Pixmap.Blending blending = pm.getBlending();
		pm.setBlending(Pixmap.Blending.None);
		Color c = new Color();
		float t = strength / 100f;
		// Only RGB changes, so the transparency tests below see the original alpha.
		for (int y = 0; y < pm.getHeight(); y++) {
			for (int x = 0; x < pm.getWidth(); x++) {
				if (transparent(pm, x, y) || !(transparent(pm, x - 1, y) || transparent(pm, x + 1, y)
					|| transparent(pm, x, y - 1) || transparent(pm, x, y + 1))) continue;
				Color.rgba8888ToColor(c, pm.getPixel(x, y));
				float a = c.a;
				c.lerp(pixly.primaryColor, t).a = a;
				pm.drawPixel(x, y, Color.rgba8888(c.add(.5f / 255, .5f / 255, .5f / 255, 0))); // rounds, as rgba8888 truncates
			}
		}
		pm.setBlending(blending);
		pixly.read(pm);
		pixly.changes = true;
	}

	// Outside the image counts as not transparent, so shapes touching the border are not tinted there.
	private boolean transparent(Pixmap pm, int x, int y) {
		if (x < 0 || y < 0 || x >= pm.getWidth() || y >= pm.getHeight()) return false;
		return (pm.getPixel(x, y) & 0xff) == 0;
	}
}
