/*
 * Builds the options page for the reference image: a Choose button that opens a file dialog for
 * PNG, JPEG and BMP files, an opacity selector and a show toggle, both bound by name to fields of
 * the Pixly instance. load turns a chosen file into a texture. It replaces the previous reference
 * only if loading works, then re-runs the start callbacks so the rows show the new values.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.ui.FileOpenDialog;

/**
 * Sets up the reference image drawn with the artboard: the image file, its opacity and whether it
 * shows.
 */
public class ReferenceConfig extends OptionsWorkspace {
	public ReferenceConfig(final Pixly pixly) {
		super(pixly, pixly.atlases.get("MainMenu").get("reference"), "Reference Image");
		registerButton("Image", "Choose", () -> pixly.panels.insert(0, new FileOpenDialog(pixly,
			"Open a reference image", new FileOpenDialog.FODCallback() {
				@Override
				public void triggerLoad(FileHandle fileHandle) {
					load(fileHandle);
				}

				@Override
				public void triggerCancel() {
				}
			}, false, new String[]{"png", "jpg", "jpeg", "bmp"}, new String[]{"image/png", "image/jpeg", "image/bmp"})));
		registerSelector(pixly, "Opacity", "referenceOpacity", new NamedValue[]{
			new NamedValue<>("10%", 0.1f), new NamedValue<>("25%", 0.25f), new NamedValue<>("50%", 0.5f),
			new NamedValue<>("75%", 0.75f), new NamedValue<>("100%", 1f)});
		registerBoolean(pixly, "Show reference", "showReference");
	}

	private void load(FileHandle fileHandle) {
		Texture texture;
		try {
			texture = new Texture(fileHandle);
		} catch (Exception e) {
			Gdx.app.error("ReferenceConfig", "Unable to load `" + fileHandle.path() + "`: " + e);
			pixly.basicToast.show("Unable to load that image", 2);
			return;
		}
		// Disposed only after the new texture is built, so a failed load leaves the old reference
		// in place.
		if (pixly.referenceImage != null) pixly.referenceImage.dispose();
		pixly.referenceImage = texture;
		pixly.showReference = true;
		// Refresh the rows so "Show reference" reads Yes.
		for (int i = 0; i < startCallbacks.size; i++) startCallbacks.get(i).trigger();
	}
}
