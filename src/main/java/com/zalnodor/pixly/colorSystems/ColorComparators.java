/*
 * Sorts colours by a single float key per constant: hue, saturation or brightness taken from
 * ColorUtil.RGBtoHSB, or a weighted luminance taken from RGB. Each constant's comparator compares
 * the two keys with Float.compare, so every order is ascending.
 */
package com.zalnodor.pixly.colorSystems;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.ColorUtil;

import java.util.Comparator;

/**
 * Orders for sorting a palette's colours, each ascending. comparatorsNames lists the names in the
 * order of values().
 */
public enum ColorComparators {
	Hue("Hue", 0),
	Saturation("Saturation", 1),
	Brightness("Brightness", 2),
	Luminance("Luminance", 3);

	public final String name;
	public final Comparator<Color> comparator;

	/**
	 * Static fields initialise after the constants, so values() is complete when this array is
	 * built.
	 */
	public static String[] comparatorsNames = names();

	ColorComparators(String name, final int key) {
		this.name = name;
		this.comparator = new Comparator<Color>() {
			@Override
			public int compare(Color a, Color b) {
				return Float.compare(key(a, key), key(b, key));
			}
		};
	}

	private static float key(Color c, int key) {
		// These are the Rec. 601 luma weights; alpha is ignored.
		if (key == 3) return 0.299f * c.r + 0.587f * c.g + 0.114f * c.b;
		Vector3 hsb = new Vector3();
		ColorUtil.RGBtoHSB(c, hsb);
		// The HSB components come out on their own scales, but only their order matters here.
		return key == 0 ? hsb.x : key == 1 ? hsb.y : hsb.z;
	}

	private static String[] names() {
		ColorComparators[] v = values();
		String[] n = new String[v.length];
		for (int i = 0; i < v.length; i++) n[i] = v[i].name;
		return n;
	}
}
