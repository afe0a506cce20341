package com.zalnodor.pixly.colorSystems;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.ColorUtil;

/**
 * A way to describe a colour by three values, each 0..1. The values form a vector (the one the
 * parameter shaders take as u_origin); each Parameter names one of its components and holds a
 * shader that draws the gradient of that component along a VisualSlider.
 * <p>
 * RGB: values (r, g, b), parameters in the order R, G, B.
 * <p>
 * HSB: values (hue, saturation, brightness); the parameters are in the order Brightness,
 * Saturation, Hue (getParameters()[2] is the hue, [1] the saturation, [0] the brightness), which
 * is the order RainbowBrush indexes them in.
 * <p>
 * Shader uniforms: u_origin (vec3, the values) and u_off (float, added to the varying component).
 * Must be created with a GL context.
 */
public abstract class ColorSystem {
	public final String name;
	protected Parameter[] parameters;

	/** One component of a colour system. */
	public static class Parameter {
		public final String name;
		/** Index of the component in the values vector (and in u_origin). */
		public final int component;
		/** The value shown for 1.0 (255 for RGB, 360 for hue, 100 for percentages). */
		public final float range;
		public ShaderProgram shader;

		public Parameter(String name, int component, float range, ShaderProgram shader) {
			this.name = name;
			this.component = component;
			this.range = range;
			this.shader = shader;
		}

		/** A 0..1 value in this parameter's units, e.g. "Hue: 120" or "R: 255". */
		public String format(float value) {
			return name + ": " + Math.round(value * range);
		}
	}

	protected ColorSystem(String name) {
		this.name = name;
	}

	public Parameter[] getParameters() {
		return parameters;
	}

	/** Writes the values (each 0..1) of color to out. */
	public abstract void toValues(Color color, Vector3 out);

	/** Sets out to the colour of the given values; alpha becomes 1. */
	public abstract void toColor(Vector3 values, Color out);

	@Override
	public String toString() {
		return name;
	}

	public static ColorSystem createRGB() {
		ColorSystem cs = new ColorSystem("RGB") {
			@Override
			public void toValues(Color color, Vector3 out) {
				out.set(color.r, color.g, color.b);
			}

			@Override
			public void toColor(Vector3 values, Color out) {
				out.set(values.x, values.y, values.z, 1);
			}
		};
		cs.parameters = new Parameter[] {
				new Parameter("R", 0, 255, compile("colorsystem_rgb", 0)),
				new Parameter("G", 1, 255, compile("colorsystem_rgb", 1)),
				new Parameter("B", 2, 255, compile("colorsystem_rgb", 2)) };
		return cs;
	}

	public static ColorSystem createHSB() {
		ColorSystem cs = new ColorSystem("HSB") {
			final Vector3 tmp = new Vector3();

			@Override
			public void toValues(Color color, Vector3 out) {
				ColorUtil.RGBtoHSB(color, tmp);
				out.set(tmp.x / 360f, tmp.y / 100f, tmp.z / 100f);
			}

			@Override
			public void toColor(Vector3 values, Color out) {
				ColorUtil.HSBtoRGB(out, values.x * 360f, values.y * 100f, values.z * 100f);
			}
		};
		cs.parameters = new Parameter[] {
				new Parameter("Brightness", 2, 100, compile("colorsystem_hsb", 2)),
				new Parameter("Saturation", 1, 100, compile("colorsystem_hsb", 1)),
				new Parameter("Hue", 0, 360, compile("colorsystem_hsb", 0)) };
		return cs;
	}

	/** The neutral black-to-white gradient shader, with the same attributes as the parameter shaders. */
	public static ShaderProgram createNeutralShader() {
		return compile("colorsystem_neutral", 0);
	}

	/** Compiles shaders/colorsystem.vert with shaders/FRAG.frag, PARAM defined as param. */
	static ShaderProgram compile(String frag, int param) {
		String define = "#define PARAM " + param + "\n";
		ShaderProgram s = new ShaderProgram(Gdx.files.classpath("shaders/colorsystem.vert").readString(),
				define + Gdx.files.classpath("shaders/" + frag + ".frag").readString());
		if (!s.isCompiled()) Gdx.app.error("ColorSystem", frag + ": " + s.getLog());
		return s;
	}
}
