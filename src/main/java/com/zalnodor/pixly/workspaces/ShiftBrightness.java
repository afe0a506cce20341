package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Brightness shift filter: adds an amount (-100..100 %) to the brightness (HSB value) of every
 * pixel of the current layer, clamped to 0..100 %. Alpha is kept.
 */
public class ShiftBrightness extends OptionsWorkspace {
	static final String TITLE = "Brightness Shift";

	public int amount = 25;

	public ShiftBrightness(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("brightness"), TITLE);
		registerSelector(this, "Amount", "amount", new NamedValue[]{
			new NamedValue<>("-100%", -100), new NamedValue<>("-75%", -75), new NamedValue<>("-50%", -50),
			new NamedValue<>("-25%", -25), new NamedValue<>("-10%", -10), new NamedValue<>("+10%", 10),
			new NamedValue<>("+25%", 25), new NamedValue<>("+50%", 50), new NamedValue<>("+75%", 75),
			new NamedValue<>("+100%", 100)});
		setOkCallback(this::apply);
	}

	private void apply() {
		pixly.mementoManager.registerSnapshot(TITLE, icon);
		Pixmap pm = pixly.getBackBuffer();
		Pixmap.Blending blending = pm.getBlending();
		pm.setBlending(Pixmap.Blending.None);
		Color c = new Color();
		float[] hsv = new float[3];
		for (int y = 0; y < pm.getHeight(); y++) {
			for (int x = 0; x < pm.getWidth(); x++) {
				Color.rgba8888ToColor(c, pm.getPixel(x, y));
				shift(c, hsv);
				pm.drawPixel(x, y, Color.rgba8888(c.add(.5f / 255, .5f / 255, .5f / 255, 0))); // rounds, as rgba8888 truncates
			}
		}
		pm.setBlending(blending);
		pixly.read(pm);
		pixly.changes = true;
	}

	private void shift(Color c, float[] hsv) {
		c.toHsv(hsv);
		hsv[2] = Math.max(0, Math.min(1, hsv[2] + amount / 100f));
		c.fromHsv(hsv);
	}
}
