/*
 * Places a column of three buttons near the bottom right of the screen. The + and − buttons scale
 * the camera zoom and then call updateZoom, while Fit calls fitImage.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.math.Rectangle;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/** The artboard controls at the bottom right: zoom in, zoom out and fit. */
public class ArtboardControls extends Widget {
	public ArtboardControls(final Pixly pixly) {
		percentage = new Rectangle(1, 0, 0, 0);
		// The column's box starts dp8 + dp48 left of the right edge and is three button steps
		// (dp48 + dp8 each) tall.
		offset = new Rectangle(-Util.dp8 - Util.dp48, Util.dp48 + Util.dp16, Util.dp48, (Util.dp48 + Util.dp8) * 3);
		String[] names = {"+", "-", "Fit"};
		for (int i = 0; i < names.length; i++) {
			final int which = i;
			Button b = add(new Button(names[i]));
			b.percentage = new Rectangle(0, 1, 0, 0);
			// Each button is anchored to the column's top and steps down, so + is highest and Fit
			// lowest.
			b.offset = new Rectangle(0, -(i + 1) * (Util.dp48 + Util.dp8), Util.dp48, Util.dp48);
			b.callback = new Button.Callback() {
				@Override
				public void trigger() {
					if (which == 2) pixly.fitImage();
					else {
						// A smaller camera zoom shows the image larger; 0.8 × 1.25 = 1, so one +
						// and one − cancel out.
						pixly.camera.zoom *= which == 0 ? 0.8f : 1.25f;
						pixly.updateZoom();
					}
				}
			};
		}
	}
}
