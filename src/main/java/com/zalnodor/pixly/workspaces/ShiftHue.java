package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Hue shift filter: turns the hue of every pixel of the current layer by a number of degrees.
 * Alpha is kept.
 */
public class ShiftHue extends OptionsWorkspace {
	static final String TITLE = "Hue Shift";

	public int degrees = 30;

	public ShiftHue(Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("hueshift"), TITLE);
		registerSelector(this, "Degrees", "degrees", new NamedValue[]{
			new NamedValue<>("-180\u00b0", -180), new NamedValue<>("-90\u00b0", -90), new NamedValue<>("-60\u00b0", -60),
			new NamedValue<>("-30\u00b0", -30), new NamedValue<>("-15\u00b0", -15), new NamedValue<>("15\u00b0", 15),
			new NamedValue<>("30\u00b0", 30), new NamedValue<>("60\u00b0", 60), new NamedValue<>("90\u00b0", 90),
			new NamedValue<>("180\u00b0", 180)});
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
		float h = ((hsv[0] + degrees) % 360 + 360) % 360;
		c.fromHsv(h, hsv[1], hsv[2]);
	}
}
