package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.colorSystems.ColorSystem;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.ColorsTable;
import com.zalnodor.pixly.ui.PaletteManager;
import com.zalnodor.pixly.ui.Panel;
import com.zalnodor.pixly.ui.Spinner;
import com.zalnodor.pixly.ui.VisualSlider;

/**
 * The panel that edits one colour: a slider per parameter of the chosen colour system (RGB or
 * HSB), a swatch of the original and the current colour, the colours of the current palette to
 * pick from, a palette selector and a button opening the PaletteManager. colorEditing tells what
 * is edited: -2 closed, -1 a colour for a CDCallback, 0 the primary colour, 1 the secondary one.
 * The primary and secondary colours change live; Cancel (or BACK) restores the original.
 */
public class ColorDialog extends Panel {

	/** Told about a colour edited through edit(). */
	public interface CDCallback {
		void startedEditing();

		void colorChanged(Color newColor);

		/** On Ok with the new colour, on Cancel with the original one. */
		void endedEditing(Color newColor);
	}

	public int colorEditing = -2;
	/** {RGB, HSB}. */
	public ColorSystem[] colorSystems;
	/** A neutral black-to-white gradient for VisualSliders, with the colour systems' attributes. */
	public ShaderProgram shader;

	final Pixly pixly;
	ColorSystem system;
	/** The current colour in the chosen system's values; the sliders edit it. */
	final Vector3 values = new Vector3();
	final Color color = new Color(), original = new Color();
	CDCallback callback;

	/** sliders[s][p]: parameter p of colour system s. */
	final VisualSlider[][] sliders;
	final Button[] systemButtons;
	public final Button palettesButton;
	final Button ok, cancel;
	PaletteManager manager;
	final Spinner<Palette> palettes;
	final ColorsTable table;
	float swatchX, swatchY, swatchW, swatchH;

	public ColorDialog(final Pixly pixly) {
		super(true);
		this.pixly = pixly;
		tb.title = "Color";
		modal = true;

		colorSystems = new ColorSystem[] {ColorSystem.createRGB(), ColorSystem.createHSB()};
		shader = ColorSystem.createNeutralShader();
		system = colorSystems[1];

		sliders = new VisualSlider[colorSystems.length][];
		systemButtons = new Button[colorSystems.length];
		for (int s = 0; s < colorSystems.length; s++) {
			final ColorSystem cs = colorSystems[s];
			ColorSystem.Parameter[] params = cs.getParameters();
			sliders[s] = new VisualSlider[params.length];
			for (int p = 0; p < params.length; p++) {
				sliders[s][p] = add(new VisualSlider(params[p].shader, 0, 0, 0), MIDDLE_PRIORITY);
				sliders[s][p].callback = sliderCallback(params[p]);
			}
			systemButtons[s] = add(new Button(cs.name), MIDDLE_PRIORITY);
			systemButtons[s].callback = new Button.Callback() {
				@Override
				public void trigger() {
					setSystem(cs);
				}
			};
		}

		palettesButton = add(new Button("Palettes"), MIDDLE_PRIORITY);
		palettesButton.callback = new Button.Callback() {
			@Override
			public void trigger() {
				pixly.panels.insert(0, manager = new PaletteManager(pixly));
			}
		};
		ok = add(new Button("Ok"), MIDDLE_PRIORITY);
		ok.callback = new Button.Callback() {
			@Override
			public void trigger() {
				close(color);
			}
		};
		cancel = add(new Button("Cancel"), MIDDLE_PRIORITY);
		cancel.callback = new Button.Callback() {
			@Override
			public void trigger() {
				cancel();
			}
		};

		table = add(new ColorsTable(pixly), MIDDLE_PRIORITY);
		table.percentage = null;

		// Above the rest, so an open list covers the other widgets.
		palettes = add(new Spinner<Palette>(pixly, pixly.palettes, currentPalette(), 0, 0, 0), MIDDLE_PRIORITY + 10);
		palettes.callback = new Spinner.Callback<Palette>() {
			@Override
			public void onChange(Palette previous, Palette current) {
				pixly.currentPalette = current;
			}
		};
		setSystem(system);
	}

	VisualSlider.VSCallback sliderCallback(final ColorSystem.Parameter param) {
		return new VisualSlider.VSCallback() {
			@Override
			public void valueChanged(float percentage) {
				setComponent(values, param.component, percentage);
				system.toColor(values, color);
				color.a = original.a;
				changed();
			}

			@Override
			public void setShaderParams(ShaderProgram shader) {
				shader.setUniformf("u_origin", values);
				shader.setUniformf("u_off", 0);
			}

			@Override
			public String getFormattedValue(float percentage) {
				return param.format(percentage);
			}

			@Override
			public boolean formatsValue() {
				return true;
			}
		};
	}

	/** Edits pixly.primaryColor. */
	public void editPrimary() {
		open(pixly.primaryColor, 0, null);
	}

	/** Edits pixly.secondaryColor. */
	public void editSecondary() {
		open(pixly.secondaryColor, 1, null);
	}

	/** Edits a copy of color, telling cb: startedEditing at once, colorChanged on each change, endedEditing at the end. */
	public void edit(Color color, CDCallback cb) {
		open(color, -1, cb);
		cb.startedEditing();
	}

	void open(Color c, int mode, CDCallback cb) {
		original.set(c);
		color.set(c);
		callback = cb;
		colorEditing = mode;
		done = false;
		pixly.panels.removeValue(this, true);
		pixly.panels.insert(0, this);
		palettes.choosen = currentPalette();
		setSystem(system);
		recalcSize();
	}

	void setSystem(ColorSystem cs) {
		system = cs;
		system.toValues(color, values);
		for (int s = 0; s < colorSystems.length; s++) {
			boolean chosen = colorSystems[s] == cs;
			systemButtons[s].selected = chosen;
			for (int p = 0; p < sliders[s].length; p++) {
				sliders[s][p].visible = chosen;
				sliders[s][p].progress = chosen ? component(values, colorSystems[s].getParameters()[p].component) : 0;
			}
		}
	}

	/** Passes the current colour on to what is edited. */
	void changed() {
		if (colorEditing == 0) pixly.primaryColor.set(color);
		else if (colorEditing == 1) pixly.secondaryColor.set(color);
		else if (colorEditing == -1 && callback != null) callback.colorChanged(color.cpy());
	}

	void pick(Color c) {
		color.set(c.r, c.g, c.b, original.a);
		setSystem(system);
		changed();
	}

	void cancel() {
		color.set(original);
		changed();
		close(original);
	}

	void close(Color result) {
		int mode = colorEditing;
		CDCallback cb = callback;
		colorEditing = -2;
		callback = null;
		done = true;
		if (mode == -1 && cb != null) cb.endedEditing(result.cpy());
	}

	Palette currentPalette() {
		if (pixly.currentPalette != null && pixly.palettes.contains(pixly.currentPalette, true)) return pixly.currentPalette;
		return pixly.palettes.size > 0 ? pixly.palettes.first() : null;
	}

	@Override
	public void recalcSize() {
		float w = Util.fastDialogWidth(Util.dp48 * 10);
		float fixed = Util.dialogTitleBarHeight + Util.dp8 * 8 + Util.dp48 * 5 + Util.dp40;
		float tableH = Math.max(Util.dp48, Math.min(Gdx.graphics.getHeight() - Util.dp32 - fixed, (w - Util.dp16) * 0.5f));
		calcSize(w, fixed + tableH);

		float x = rect.x + Util.dp8, inner = w - Util.dp16;
		float colW = (inner - Util.dp8 * 2) / 3;
		float y = rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp8 - Util.dp48;

		swatchX = x;
		swatchY = y;
		swatchW = colW;
		swatchH = Util.dp48;
		for (int s = 0; s < systemButtons.length; s++)
			systemButtons[s].setRect(x + (colW + Util.dp8) * (s + 1), y, colW, Util.dp48);

		// Rows in component order: R, G, B or Hue, Saturation, Brightness.
		for (int s = 0; s < colorSystems.length; s++) {
			ColorSystem.Parameter[] params = colorSystems[s].getParameters();
			for (int p = 0; p < params.length; p++) {
				VisualSlider vs = sliders[s][p];
				vs.rect.set(x, y - (Util.dp48 + Util.dp8) * (params[p].component + 1), inner, Util.dp48);
				vs.recreateMesh();
			}
		}
		y -= (Util.dp48 + Util.dp8) * 3;

		y -= Util.dp8 + Util.dp40;
		float spinnerY = y;
		palettesButton.setRect(x + inner - colW, y, colW, Util.dp40);

		y -= Util.dp8 + tableH;
		table.rect.set(x, y, inner, tableH);
		table.columns = inner >= Util.dp24 * 16 ? 16 : 8;

		cancel.setRect(x, rect.y + Util.dp8, colW, Util.dp48);
		ok.setRect(x + inner - colW, rect.y + Util.dp8, colW, Util.dp48);

		super.recalcSize();
		palettes.setBounds(x, spinnerY, inner - colW - Util.dp8);
		palettes.recalcSize();
	}

	static float component(Vector3 v, int i) {
		return i == 0 ? v.x : i == 1 ? v.y : v.z;
	}

	static void setComponent(Vector3 v, int i, float value) {
		if (i == 0) v.x = value;
		else if (i == 1) v.y = value;
		else v.z = value;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		// The palette chosen in the PaletteManager becomes the current one; a deleted one falls back.
		if (manager != null && manager.done) {
			pixly.currentPalette = palettes.choosen = manager.palettes.choosen;
			manager = null;
		}
		if (palettes.choosen == null || !pixly.palettes.contains(palettes.choosen, true)) {
			palettes.choosen = currentPalette();
			pixly.currentPalette = palettes.choosen;
		}
		table.setColors(palettes.choosen != null ? palettes.choosen.colors : null);

		super.draw(batch, shaper);

		shaper.begin(ShapeRenderer.ShapeType.Filled);
		shaper.setColor(0.1f, 0.1f, 0.12f, 1);
		shaper.rect(swatchX, swatchY, swatchW, swatchH);
		float b = Util.dp2, half = (swatchW - b * 2) * 0.5f;
		shaper.setColor(original.r, original.g, original.b, 1);
		shaper.rect(swatchX + b, swatchY + b, half, swatchH - b * 2);
		shaper.setColor(color.r, color.g, color.b, 1);
		shaper.rect(swatchX + b + half, swatchY + b, half, swatchH - b * 2);
		shaper.end();
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (multiplexTouchUp(screenX, screenY, pointer, button)) return true;
		float y = Gdx.graphics.getHeight() - screenY;
		if (table.inside(screenX, y)) {
			Array<Color> colors = palettes.choosen != null ? palettes.choosen.colors : null;
			int i = table.getIndex(screenX, y);
			if (colors != null && i >= 0 && i < colors.size) pick(colors.get(i));
		}
		return true;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) {
			cancel();
			return true;
		}
		return super.keyDown(keycode);
	}
}
