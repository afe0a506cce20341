package com.zalnodor.pixly.workspaces;

import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;

/**
 * Changes the canvas size without scaling: the image keeps its pixels and is placed by the anchor
 * (0..8, row-major from the top left). Shares the width and height rows of ResizeImage.
 */
public class ResizeCanvas extends ResizeImage {
	public int anchor = 4;

	public ResizeCanvas(Pixly pixly) {
		super(pixly, "Resize Canvas");
		registerSelector(this, "Anchor", "anchor", new NamedValue[]{
			new NamedValue<>("Top left", 0), new NamedValue<>("Top", 1), new NamedValue<>("Top right", 2),
			new NamedValue<>("Left", 3), new NamedValue<>("Centre", 4), new NamedValue<>("Right", 5),
			new NamedValue<>("Bottom left", 6), new NamedValue<>("Bottom", 7), new NamedValue<>("Bottom right", 8)});
		setOkCallback(() -> {
			if (width != pixly.imageWidth || height != pixly.imageHeight) pixly.resizeCanvas(width, height, anchor);
		});
	}
}
