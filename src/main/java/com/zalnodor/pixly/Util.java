/*
 * Holds process-wide values that the rest of the program reads directly: the preferences store, dp
 * sizes scaled by density, colours and two compiled shaders. init must run once, with a GL context
 * and after density is set, before any dp value or shader is read; until then the dp fields are 0
 * and preferences, pixly and the shaders are null.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.MathUtils;
import com.zalnodor.pixly.ui.MultiAnswerDialog;

/**
 * Shared values: preferences, device type, dp units, colours and shaders.
 */
public class Util {
	public static Preferences preferences;
	/** 0 phone, 1 tablet, 2 desktop. */
	public static int deviceType = 2;
	/**
	 * The dp scale factor; init multiplies it into every dp value, so changing it after init has
	 * no effect until init runs again.
	 */
	public static float density = 1;
	public static final float phi = 1.618034f, invphi = 0.618034f;
	/**
	 * Example with density 2: dp48 is 96, dp48phi about 155.3, dp48phi2 about 251.3 and dp48phi3
	 * about 406.7.
	 */
	public static float dp2, dp4, dp8, dp12, dp16, dp24, dp32, dp40, dp48, dp96, dp48phi, dp48phi2, dp48phi3;
	public static float uniLine, duoLine, scrollThreshold, dialogTitleBarHeight, dialogButtonHeight;
	public static Color backgroundColor = new Color(0.22f, 0.24f, 0.28f, 1);
	public static Color menusBackgroundColor = new Color(0.82f, 0.85f, 0.9f, 0.97f);
	public static Color modalWorkspaceColor = new Color(0.1f, 0.1f, 0.12f, 0.9f);
	public static ShaderProgram blendShader, gridShader;
	public static String[] supportedPaletteMimeTypes = {"application/octet-stream", "text/plain", "image/png"};
	/**
	 * Set by init and used by errorThread, whose dialog needs it.
	 */
	static Pixly pixly;

	public static void init(Pixly p) {
		pixly = p;
		preferences = Gdx.app.getPreferences("Pixly");
		dp2 = 2 * density;
		dp4 = 4 * density;
		dp8 = 8 * density;
		dp12 = 12 * density;
		dp16 = 16 * density;
		dp24 = 24 * density;
		dp32 = 32 * density;
		dp40 = 40 * density;
		dp48 = 48 * density;
		dp96 = 96 * density;
		dp48phi = dp48 * phi;
		dp48phi2 = dp48phi * phi;
		dp48phi3 = dp48phi2 * phi;
		uniLine = density;
		duoLine = dp2;
		scrollThreshold = dp8;
		dialogTitleBarHeight = dp40;
		dialogButtonHeight = dp48;
		// With pedantic off, libGDX ignores a uniform that a shader lacks instead of throwing.
		ShaderProgram.pedantic = false;
		blendShader = shader("blend");
		gridShader = shader("grid");
	}

	/** Compiles the shader pair shaders/NAME.vert and shaders/NAME.frag from the class path. */
	public static ShaderProgram shader(String name) {
		ShaderProgram s = new ShaderProgram(Gdx.files.classpath("shaders/" + name + ".vert"), Gdx.files.classpath("shaders/" + name + ".frag"));
		// A failed compile is only logged; the program is still returned, so callers that care
		// must check isCompiled.
		if (!s.isCompiled()) Gdx.app.error("Util", name + ": " + s.getLog());
		return s;
	}

	public static float calculateHalfCap(BitmapFont font) {
		return font.getCapHeight() * 0.5f;
	}

	/** Shows an error message from any thread. */
	public static void errorThread(final String message) {
		Gdx.app.error("Pixly", message);
		// Only the log runs on the calling thread; the dialog is built later on the render thread,
		// where UI work has to happen.
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				MultiAnswerDialog.showMessageDialog(pixly, "Error", message);
			}
		});
	}

	public static float fastDialogWidth() {
		// The default cap is 12 × dp48, which is 576 at density 1.
		return fastDialogWidth(dp48 * 12);
	}

	public static float fastDialogWidth(float maxWidth) {
		// Example at density 1: on a 400-wide screen this gives min(368, 576) = 368.
		return Math.min(Gdx.graphics.getWidth() - dp32, maxWidth);
	}

	public static Input.Orientation getCurrentDeviceOrientation() {
		// A square screen counts as landscape.
		return Gdx.graphics.getWidth() >= Gdx.graphics.getHeight() ? Input.Orientation.Landscape : Input.Orientation.Portrait;
	}

	/** Follows value while it is small and approaches amount as it grows, for damped over-drag. */
	public static float holdInterpolate(float value, float amount) {
		// Example with amount 100: value 10 gives about 9.1, value 100 gives 50, and value 1000
		// gives about 90.9, so the result stays below amount for positive inputs.
		return amount * value / (value + amount);
	}

	public static int nextPOT(int value) {
		// Returns the smallest power of two that is at least value, for example 5 gives 8 and 8
		// gives 8.
		return MathUtils.nextPowerOfTwo(value);
	}
}
