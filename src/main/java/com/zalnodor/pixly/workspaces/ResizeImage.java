/*
 * Lets the user type a new width and height and, on OK, resizes the image through
 * pixly.resizeImage only when either value differs from the current size. start reloads both
 * values from the image each time the page opens. ask stores a typed value only if it lies in
 * 1..MAX_TEXTURE_SIZE.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.ui.Button;

/**
 * Scales the whole image (every frame and layer) to a new width and height, asked for as typed
 * numbers.
 */
public class ResizeImage extends OptionsWorkspace {
	public int width, height;
	Button widthBtn, heightBtn;

	public ResizeImage(Pixly pixly) {
		this(pixly, "Resize Image");
		setOkCallback(() -> {
			if (width != pixly.imageWidth || height != pixly.imageHeight) pixly.resizeImage(width, height);
		});
	}

	ResizeImage(Pixly pixly, String title) {
		super(pixly, pixly.atlases.get("MainMenu").get("resize"), title);
		registerButton("Width", "", () -> ask(true));
		// peek returns the widget just added, so this must directly follow its registerButton
		// call.
		widthBtn = (Button) addedWidgets.peek();
		registerButton("Height", "", () -> ask(false));
		heightBtn = (Button) addedWidgets.peek();
	}

	@Override
	public void start() {
		width = pixly.imageWidth;
		height = pixly.imageHeight;
		widthBtn.setText("" + width);
		heightBtn.setText("" + height);
		super.start();
	}

	// Asks for the width or height; values outside 1..MAX_TEXTURE_SIZE are refused.
	private void ask(final boolean isWidth) {
		Gdx.input.getTextInput(new Input.TextInputListener() {
			@Override
			public void input(String text) {
				int v;
				try {
					v = Integer.parseInt(text.trim());
				} catch (NumberFormatException e) {
					// Unparsable text becomes 0 so the range check below refuses it.
					v = 0;
				}
				if (v < 1 || v > Pixly.MAX_TEXTURE_SIZE) {
					pixly.basicToast.show("The size must be between 1 and " + Pixly.MAX_TEXTURE_SIZE, 2);
					return;
				}
				if (isWidth) widthBtn.setText("" + (width = v));
				else heightBtn.setText("" + (height = v));
			}

			@Override
			public void canceled() {
			}
		}, isWidth ? "Width" : "Height", "" + (isWidth ? width : height), "");
	}
}
