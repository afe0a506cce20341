/*
 * Tests the platform services on the running program: opening an image from either cloud folder
 * and saving back into it, and saving two frames next to a plain image. It also covers a refused
 * donation and the wiki menu item handing its address to the desktop. The cloud folders are
 * temporary directories named through system properties. until polls a condition, drawing one
 * frame between checks, for up to 500 frames before asserting it.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.ui.DonateScreen;
import com.zalnodor.pixly.ui.MultiAnswerDialog;
import com.zalnodor.pixly.ui.SimpleButton;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.*;

class PlatformTest {
	static void until(Callable<Boolean> c) {
		for (int i = 0; i < 500 && !GdxTestApp.onGl(c); i++) GdxTestApp.frames(1);
		assertTrue(GdxTestApp.onGl(c));
	}

	/** Opens dir's only image through File > Open and the service's button, draws on it and saves. */
	static Pixly openDrawSave(String rootKey, int service, Class<?> handles) throws Exception {
		File dir = Files.createTempDirectory(rootKey).toFile(), file = new File(dir, "a.png");
		System.setProperty(rootKey, dir.getPath());
		Pixly p = Draw.blank(8, 8);
		GdxTestApp.run(() -> {
			PixmapIO.writePNG(Gdx.files.absolute(file.getPath()), Pixly.blank(3, 2));
			Draw.menu(p, 0, 1);
		});
		Rectangle r = GdxTestApp.onGl(() -> p.panels.get(0).rect);
		// Taps the centre of button number service in a row of three spread across the dialog
		// between 12 dp margins; service 1 is the middle one.
		GdxTestApp.tap(r.x + Util.dp12 + (service + 0.5f) * (r.width - Util.dp24) / 3, r.y + Util.dp32);
		Rectangle list = GdxTestApp.onGl(() -> p.panels.get(0).rect);
		// Taps near the top of the listing, where the folder's only file is.
		GdxTestApp.tap(list.x + Util.dp16, list.y + list.height - Util.dp24);
		byte[] before = Files.readAllBytes(file.toPath());
		GdxTestApp.run(() -> {
			assertEquals(3, p.imageWidth);
			assertTrue(handles.isInstance(p.handles));
			// Image (0, 0) with y up is pixmap row 1 of the 2-pixel-high image, hence the
			// getPixel(0, 1) check after saving.
			Draw.stroke(p, Input.Buttons.LEFT, 0, 0);
			Draw.menu(p, 0, 4);
		});
		// The save is waited for by polling until the file's bytes change.
		until(() -> !Arrays.equals(before, Files.readAllBytes(file.toPath())));
		GdxTestApp.run(() -> assertEquals(0x000000ff, new Pixmap(Gdx.files.absolute(file.getPath())).getPixel(0, 1)));
		return p;
	}

	@Test
	void anImageOpenedFromDriveIsSavedIntoItsFile() throws Exception {
		Pixly p = openDrawSave("driveRoot", 1, DriveHandles.class);
		GdxTestApp.run(() -> assertFalse(p.changes));
	}

	@Test
	void aDropboxSaveReachesItsFolder() throws Exception {
		openDrawSave("dropboxRoot", 2, DropboxHandles.class);
	}

	@Test
	void twoFramesSavedIntoAPlainCloudImageReopenAsTwoFrames() throws Exception {
		for (String root : new String[]{"driveRoot", "dropboxRoot"}) {
			Pixly p = openDrawSave(root, root.startsWith("drive") ? 1 : 2, Handles.class);
			// A two-frame save into a plain PNG writes a JSON file beside it; reopening the PNG
			// must then give two frames.
			File def = new File(System.getProperty(root), "a.json");
			GdxTestApp.run(() -> {
				p.insertFrame(1, true);
				p.save();
			});
			until(def::exists);
			until(() -> def.length() > 0 && p.openFrom(Gdx.files.absolute(new File(def.getParent(), "a.png").getPath())) && p.frameCount() == 2);
		}
	}

	static void tapButton(Object panel, String field) throws Exception {
		Field f = panel.getClass().getDeclaredField(field);
		f.setAccessible(true);
		Rectangle r = ((SimpleButton) f.get(panel)).getRect();
		GdxTestApp.tap(r.x + r.width / 2, r.y + r.height / 2);
	}

	@Test
	void aDonationIsRefusedAndLeavesTheUserUnpaid() throws Exception {
		Pixly p = GdxTestApp.start();
		tapButton(GdxTestApp.onGl(() -> p.panels.get(0)), "donate");
		until(() -> p.panels.get(0) instanceof DonateScreen);
		tapButton(GdxTestApp.onGl(() -> p.panels.get(0)), "donateButton");
		until(() -> p.panels.get(0) instanceof MultiAnswerDialog);
		assertFalse(GdxTestApp.onGl(p::isPremiumUser));
	}

	@Test
	void theWikiItemHandsExactlyItsAddressToTheDesktop() {
		Pixly p = Draw.blank(4, 4);
		Array<Object> opened = new Array<Object>();
		GdxTestApp.run(() -> {
			Net old = Gdx.net;
			// Gdx.net is swapped for a proxy that records each call's method name and first
			// argument, and restored in the finally block so later tests get the real one.
			Gdx.net = (Net) Proxy.newProxyInstance(Net.class.getClassLoader(), new Class<?>[]{Net.class}, (o, m, a) -> {
				opened.add(m.getName() + " " + a[0]);
				return true;
			});
			try {
				Draw.menu(p, 7, 1);
			} finally {
				Gdx.net = old;
			}
		});
		assertEquals("[openURI http://app.example/guide/?utm_source=in-app&utm_medium=main_menu&utm_campaign=guide]", opened.toString());
	}
}
