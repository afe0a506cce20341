package com.zalnodor.pixly;

/**
 * A mask over the image, in Pixmap coordinates (row 0 at the top). An empty selection means
 * nothing is selected and tools paint everywhere.
 */
public class Selection {
	int width, height;
	boolean[] mask;
	boolean empty = true;

	public Selection(int width, int height) {
		this.width = width;
		this.height = height;
		mask = new boolean[width * height];
	}

	public boolean isEmpty() {
		return empty;
	}

	/** True where tools may paint: everywhere while the selection is empty. */
	public boolean allows(int x, int row) {
		return empty || (x >= 0 && row >= 0 && x < width && row < height && mask[row * width + x]);
	}

	public void invert() {
		boolean any = false;
		for (int i = 0; i < mask.length; i++) {
			mask[i] = empty || !mask[i];
			any |= mask[i];
		}
		empty = !any;
	}

	/** Keeps only the selected pixels with even x + y, a checkerboard for dithering. */
	public void toPattern() {
		boolean any = false;
		for (int row = 0; row < height; row++)
			for (int x = 0; x < width; x++) {
				int i = row * width + x;
				mask[i] = mask[i] && (x + row) % 2 == 0;
				any |= mask[i];
			}
		empty = !any;
	}
}
