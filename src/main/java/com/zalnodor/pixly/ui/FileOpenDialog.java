/*
 * Shows a modal chooser over one folder at a time and hands the picked file to a callback. The
 * nested Listing holds the folder, its sorted entries and the scroll offset. The dialog routes
 * input to Listing: touchDown and touchDragged record a press or a drag, and touchUp asks it which
 * entry was tapped. A tapped folder or the Up row is opened in place. A tapped file first saves
 * its folder in preferences, then marks the dialog done and calls triggerLoad, so the next dialog
 * starts in that folder.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

import java.io.File;
import java.util.Comparator;

/**
 * Modal in-app file chooser: lists the folders, then the files with one of the given extensions, of
 * the current folder. Touching a folder (or the Up row) enters it, touching a file loads it.
 * Starts in the last folder used, else the user's home.
 */
public class FileOpenDialog extends Panel {
	final FODCallback callback;
	final Listing listing;
	final SimpleButton cancel;

	/** The boolean and the mime types have no use on the desktop. */
	public FileOpenDialog(Pixly pixly, String title, FODCallback callback, boolean b, String[] extensions, String[] mimeTypes) {
		super(true);
		this.callback = callback;
		tb.title = title;
		modal = true;
		listing = new Listing(extensions);
		cancel = new SimpleButton("Cancel");
		recalcSize();
	}

	@Override
	public void recalcSize() {
		// The dialog is at most twelve 48-unit rows tall, and shrinks on short screens to leave a
		// dp32 margin.
		calcSize(Util.fastDialogWidth(), Math.min(Gdx.graphics.getHeight() - Util.dp32, Util.dp48 * 12));
		cancel.setRect(rect.x + Util.dp16, rect.y + Util.dp8, rect.width - Util.dp32, Util.dialogButtonHeight);
		// The list's bottom edge sits dp8 above the Cancel button, which itself starts dp8 above
		// the panel's bottom.
		listing.layout(rect, rect.y + Util.dp16 + Util.dialogButtonHeight);
		super.recalcSize();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		super.draw(batch, shaper);
		listing.draw(batch, shaper);
		batch.begin();
		cancel.draw(batch);
		batch.end();
	}

	@Override
	void backPressed() {
		callback.triggerCancel();
		done = true;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touch y counts down from the top, while button rectangles use y-up screen coordinates,
		// so y is flipped before the hit test.
		if (cancel.inside(screenX, Gdx.graphics.getHeight() - screenY)) backPressed();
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
		// The Up row holds the parent folder's handle, so it takes this branch like any subfolder.
		if (f != null && f.isDirectory()) listing.open(f);
		else if (f != null) {
			// The folder is remembered before the callback runs, so it is stored even if loading
			// fails.
			listing.remember();
			done = true;
			callback.triggerLoad(f);
		}
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		listing.scrolled(amountY);
		return true;
	}

	public interface FODCallback {
		void triggerLoad(FileHandle fileHandle);

		void triggerCancel();
	}

	/**
	 * A scrolling list of one folder: an Up row (when the folder has a parent), the subfolders and the
	 * files with a wanted extension, each group sorted by name. The folder's path is drawn above it.
	 * Also used by FileSaveDialog.
	 */
	static class Listing {
		/**
		 * Names are compared without regard to case, so "b.png" sorts between "A.png" and "C.png".
		 */
		static final Comparator<FileHandle> BY_NAME = (a, b) -> a.name().compareToIgnoreCase(b.name());
		final String[] extensions;
		final Rectangle area = new Rectangle(), scissor = new Rectangle();
		final Array<FileHandle> entries = new Array<FileHandle>();
		FileHandle folder;
		boolean hasUp, pressed, dragging;
		float scroll, startScroll, rowHeight;
		int downY;

		Listing(String[] extensions) {
			this.extensions = extensions;
			String last = Util.preferences.getString("lastFolder", "");
			// A stored folder that no longer exists falls back to the home folder rather than
			// opening a missing path.
			if (last.length() > 0 && Gdx.files.absolute(last).isDirectory()) open(Gdx.files.absolute(last));
			else open(Gdx.files.absolute(System.getProperty("user.home")));
		}

		/** Fills the panel's rect below its title and path line, down to bottom. */
		void layout(Rectangle panel, float bottom) {
			rowHeight = Util.dp48;
			// The list's top is below the title bar, a dp8 gap and a dp32 line that holds the
			// folder path.
			float top = panel.y + panel.height - Util.dialogTitleBarHeight - Util.dp8 - Util.dp32;
			// A panel too short for the list gets a zero-height area instead of a negative one.
			area.set(panel.x + Util.dp16, bottom, panel.width - Util.dp32, Math.max(0, top - bottom));
			// The area's height may have changed, so the old scroll offset is clamped again.
			setScroll(scroll);
		}

		void open(FileHandle dir) {
			folder = dir;
			scroll = 0;
			entries.clear();
			// The path is made absolute so a relative handle still has a parent; a root folder has
			// none and gets no Up row.
			File parent = dir.file().getAbsoluteFile().getParentFile();
			hasUp = parent != null;
			if (hasUp) entries.add(Gdx.files.absolute(parent.getPath()));
			Array<FileHandle> folders = new Array<FileHandle>(), files = new Array<FileHandle>();
			for (FileHandle f : dir.list()) {
				// Names starting with a dot are hidden, folders included.
				if (f.name().startsWith(".")) continue;
				if (f.isDirectory()) folders.add(f);
				else if (matches(f)) files.add(f);
			}
			folders.sort(BY_NAME);
			files.sort(BY_NAME);
			entries.addAll(folders);
			entries.addAll(files);
			setScroll(0);
		}

		boolean matches(FileHandle f) {
			// A null or empty extension list accepts every file.
			if (extensions == null || extensions.length == 0) return true;
			for (String e : extensions)
				if (f.extension().equalsIgnoreCase(e)) return true;
			return false;
		}

		/** Stores the current folder as the one to start in next time. */
		void remember() {
			Util.preferences.putString("lastFolder", folder.file().getAbsolutePath());
			Util.preferences.flush();
		}

		void setScroll(float s) {
			// The largest offset is the content height minus the visible height. With 20 rows of
			// 48 and an area 400 high, scroll stays within 0 to 560.
			scroll = MathUtils.clamp(s, 0, Math.max(0, entries.size * rowHeight - area.height));
		}

		void scrolled(float amountY) {
			// One wheel notch moves one row.
			setScroll(scroll + amountY * rowHeight);
		}

		/** Draws with its own begin/end pairs. */
		void draw(SpriteBatch batch, ShapeRenderer shaper) {
			float top = area.y + area.height;
			batch.begin();
			// The path is cut with "..." when it is wider than the list.
			FontUtil.dialogFont.draw(batch, folder.file().getAbsolutePath(), area.x, top + Util.dp16 + FontUtil.dialogFontHalfCap,
					0, folder.file().getAbsolutePath().length(), area.width, Align.left, false, "...");
			batch.end();
			// With rows of 48, scroll 100 and an area 400 high, rows 2 through 10 are drawn. An
			// empty folder gives last = -1, so nothing is drawn.
			int first = (int) (scroll / rowHeight), last = Math.min(entries.size - 1, (int) ((scroll + area.height) / rowHeight));
			// pushScissors returns false for a zero-size area, and then nothing is popped below.
			boolean clipped = ScissorStack.pushScissors(scissor.set(area));
			shaper.begin(ShapeRenderer.ShapeType.Line);
			shaper.setColor(Color.GRAY);
			// Row i spans from top + scroll - (i + 1) * rowHeight up to top + scroll - i *
			// rowHeight; each line marks a row's lower edge.
			for (int i = first; i <= last; i++) shaper.line(area.x, top + scroll - (i + 1) * rowHeight, area.x + area.width, top + scroll - (i + 1) * rowHeight);
			shaper.end();
			batch.begin();
			for (int i = first; i <= last; i++) {
				FileHandle f = entries.get(i);
				String label = i == 0 && hasUp ? ".. (Up)" : f.isDirectory() ? f.name() + "/" : f.name();
				FontUtil.dialogFont.draw(batch, label, area.x + Util.dp8, top + scroll - (i + 0.5f) * rowHeight + FontUtil.dialogFontHalfCap,
						0, label.length(), area.width - Util.dp16, Align.left, false, "...");
			}
			batch.end();
			if (clipped) ScissorStack.popScissors();
			// The frame is drawn after the scissor is popped, so its edges are not clipped away.
			shaper.begin(ShapeRenderer.ShapeType.Line);
			shaper.setColor(Color.DARK_GRAY);
			shaper.rect(area.x, area.y, area.width, area.height);
			shaper.end();
		}

		void touchDown(int screenX, int screenY) {
			// Only a press inside the list can later scroll it or pick an entry.
			pressed = area.contains(screenX, Gdx.graphics.getHeight() - screenY);
			dragging = false;
			downY = screenY;
			startScroll = scroll;
		}

		void touchDragged(int screenY) {
			if (!pressed) return;
			// Once the movement passes the threshold, the gesture stays a drag until the finger
			// lifts.
			if (Math.abs(screenY - downY) > Util.scrollThreshold) dragging = true;
			// Content follows the finger: moving down by 30 lowers scroll by 30 and reveals
			// earlier rows.
			if (dragging) setScroll(startScroll - (screenY - downY));
		}

		/** Returns the entry tapped (not dragged), or null. */
		FileHandle touchUp(int screenX, int screenY) {
			if (!pressed) return null;
			pressed = false;
			float y = Gdx.graphics.getHeight() - screenY;
			// A drag, or a release outside the list, picks nothing.
			if (dragging || !area.contains(screenX, y)) return null;
			// Example: area top at 500, release at y 452, scroll 0 gives (500 - 452) / 48 = 1,
			// which is the second row.
			int i = (int) ((area.y + area.height - y + scroll) / rowHeight);
			return i >= 0 && i < entries.size ? entries.get(i) : null;
		}
	}
}
