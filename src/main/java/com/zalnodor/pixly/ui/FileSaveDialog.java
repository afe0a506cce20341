/*
 * Lets the user name a file in a browsable folder and hands the resulting path to a callback. It
 * reuses FileOpenDialog.Listing, filtered to the one save extension, for browsing, and a TextEdit
 * for the name. Tapping a file copies its base name into the box, and tapping a folder opens it.
 * Ok runs save, which checks the name, appends the extension when needed, remembers the folder and
 * calls triggerSave with folder/name.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * Modal in-app save dialog: the folder listing of FileOpenDialog (showing files with the extension),
 * a typed name and Ok/Cancel. Touching a file takes its name; Ok saves to folder/name.extension,
 * adding the extension when it is missing.
 */
public class FileSaveDialog extends Panel {
	static final String nameLabel = "Name:";
	final Pixly pixly;
	final FSDCallback callback;
	final String extension;
	final FileOpenDialog.Listing listing;
	final SimpleButton ok, cancel;
	final TextEdit nameBox;

	/** The boolean and the mime type have no use on the desktop. */
	public FileSaveDialog(Pixly pixly, boolean b, FSDCallback callback, String mimeType, String extension) {
		super(true);
		this.pixly = pixly;
		this.callback = callback;
		this.extension = extension;
		tb.title = "Save";
		modal = true;
		// Only files with the save extension are listed.
		listing = new FileOpenDialog.Listing(new String[] {extension});
		ok = new SimpleButton("Ok");
		cancel = new SimpleButton("Cancel");
		nameBox = new TextEdit(new Rectangle());
		nameBox.typedText = "";
		TextEdit.clearFocus();
		// focused is pointed at the name box here and cleared in onRemoving if it still points
		// there.
		TextEdit.focused = nameBox;
		recalcSize();
	}

	@Override
	public void recalcSize() {
		// The dialog is one row taller than the open dialog, to make room for the name row.
		calcSize(Util.fastDialogWidth(), Math.min(Gdx.graphics.getHeight() - Util.dp32, Util.dp48 * 13));
		// Ok fills the left half and Cancel the right, with dp16 between them. With x 100 and
		// width 400, half is 300, and each button is 176 wide.
		float half = rect.x + rect.width * 0.5f;
		ok.setRect(rect.x + Util.dp16, rect.y + Util.dp8, half - Util.dp8 - (rect.x + Util.dp16), Util.dialogButtonHeight);
		cancel.setRect(half + Util.dp8, rect.y + Util.dp8, rect.x + rect.width - Util.dp16 - (half + Util.dp8), Util.dialogButtonHeight);
		FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, nameLabel);
		// The name box takes the width left after the label and a dp8 gap.
		float labelW = FontUtil.tmpGlyphs.width + Util.dp8;
		float boxY = rect.y + Util.dp16 + Util.dialogButtonHeight;
		nameBox.rect.set(rect.x + Util.dp16 + labelW, boxY, rect.width - Util.dp32 - labelW, Util.dp48);
		nameBox.recalcSize();
		// The listing ends dp8 above the name box.
		listing.layout(rect, boxY + Util.dp48 + Util.dp8);
		super.recalcSize();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		super.draw(batch, shaper);
		listing.draw(batch, shaper);
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		nameBox.drawBackground(shaper);
		shaper.end();
		shaper.begin(ShapeRenderer.ShapeType.Line);
		nameBox.drawOutline(shaper);
		shaper.end();
		batch.begin();
		// dp24 is half the box's height, so the label is centred on it.
		FontUtil.dialogFont.draw(batch, nameLabel, rect.x + Util.dp16, nameBox.rect.y + Util.dp24 + FontUtil.dialogFontHalfCap);
		nameBox.drawText(batch);
		ok.draw(batch);
		cancel.draw(batch);
		batch.end();
	}

	@Override
	void backPressed() {
		callback.triggerCancel();
		done = true;
	}

	@Override
	public void onRemoving() {
		// Focus is cleared only if it is still this box, so another box that took focus keeps it.
		if (TextEdit.focused == nameBox) TextEdit.focused = null;
	}

	/** Saves to the listed folder under the typed name; does nothing while the name is empty. */
	void save() {
		String name = nameBox.typedText.trim();
		if (name.isEmpty()) {
			pixly.basicToast.show("Type a name first.", 2.5f);
			return;
		}
		// The check ignores case: with extension png, "pic" becomes "pic.png" and "a.PNG" is kept.
		if (!name.toLowerCase().endsWith("." + extension.toLowerCase())) name += "." + extension;
		listing.remember();
		done = true;
		callback.triggerSave(listing.folder.child(name));
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		float y = Gdx.graphics.getHeight() - screenY;
		// The name box sees the touch first; once it claims it, the buttons and the list do not.
		if (nameBox.touchDown(screenX, screenY, pointer, button)) return true;
		if (ok.inside(screenX, y)) save();
		else if (cancel.inside(screenX, y)) backPressed();
		else listing.touchDown(screenX, screenY);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		listing.touchDragged(screenY);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		FileHandle f = listing.touchUp(screenX, screenY);
		if (f != null && f.isDirectory()) listing.open(f);
		else if (f != null) nameBox.typedText = f.nameWithoutExtension();
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		listing.scrolled(amountY);
		return true;
	}

	public interface FSDCallback {
		void triggerSave(FileHandle fileHandle);

		void triggerCancel();
	}
}
