package com.zalnodor.pixly;

import com.badlogic.gdx.utils.IntArray;

/**
 * Pixel plotting of lines and rectangle outlines. Results are x,y pairs in one IntArray.
 */
public class PlottingUtil {

	/** Every pixel of the line from (x0, y0) to (x1, y1), both ends included, starting at (x0, y0). */
	public static IntArray bresenham(int x0, int y0, int x1, int y1) {
		IntArray out = new IntArray();
		int dx = Math.abs(x1 - x0), dy = -Math.abs(y1 - y0);
		int sx = x0 < x1 ? 1 : -1, sy = y0 < y1 ? 1 : -1;
		int err = dx + dy;
		while (true) {
			out.add(x0, y0);
			if (x0 == x1 && y0 == y1) break;
			int e2 = 2 * err;
			if (e2 >= dy) {
				err += dy;
				x0 += sx;
			}
			if (e2 <= dx) {
				err += dx;
				y0 += sy;
			}
		}
		return out;
	}

	/** Each pixel of the outline of the axis-aligned rectangle with corners (x0, y0) and (x1, y1), once. */
	public static IntArray RectanglePlotting(int x0, int y0, int x1, int y1) {
		int left = Math.min(x0, x1), right = Math.max(x0, x1);
		int bottom = Math.min(y0, y1), top = Math.max(y0, y1);
		IntArray out = new IntArray();
		for (int x = left; x <= right; x++) out.add(x, bottom);
		if (top != bottom) {
			for (int x = left; x <= right; x++) out.add(x, top);
		}
		for (int y = bottom + 1; y < top; y++) {
			out.add(left, y);
			if (right != left) out.add(right, y);
		}
		return out;
	}
}
