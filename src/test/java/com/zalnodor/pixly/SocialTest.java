/*
 * Tests the silhouettes and daily-themes panels against a local feed server: browsing forward and
 * back through three silhouettes, and loading a small one as it is and a large one cropped to its
 * bottom-right tenth. It also covers failing cleanly when no server answers and listing the feed's
 * themes. serve starts the program and the server once for the class and points the feedBaseUrl
 * preference at it. The unreachable-server test restores that preference afterwards.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Input;
import com.zalnodor.pixly.tools.RectangleTool;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.MultiAnswerDialog;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.FeedServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SocialTest {
	static HttpServer server;
	static String address;

	/** Three silhouettes, PNGs without alpha: a 16x16 one (newest), a 640x480 one whose bottom-right tenth is blue, an 8x8 one. */
	@BeforeAll
	static void serve() throws Exception {
		GdxTestApp.start();
		File dir = Files.createTempDirectory("feed").toFile();
		Files.write(new File(dir, "themes.txt").toPath(), "Castle\nRobot\n".getBytes());
		png(dir, "a", 16, 16, 0);
		png(dir, "b", 640, 480, 48);
		png(dir, "c", 8, 8, 0);
		// Port 0 lets the system pick a free port, read back for the address.
		server = FeedServer.start(0, dir);
		address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		GdxTestApp.run(() -> Util.preferences.putString("feedBaseUrl", address));
	}

	/** Red, green at (1, 2), blue in the bottom-right blue x blue square; RGB, as most tools save an opaque image. */
	static void png(File dir, String name, int w, int h, int blue) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		// Pixels in the last blue columns and rows are blue, the rest red; for b, 48 gives x
		// 592..639 and y 432..479.
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) img.setRGB(x, y, x >= w - blue && y >= h - blue ? 0x0000ff : 0xff0000);
		img.setRGB(1, 2, 0x00ff00);
		new File(dir, "silhouettes").mkdirs();
		ImageIO.write(img, "png", new File(dir, "silhouettes/" + name + ".png"));
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static void until(Callable<Boolean> c) {
		// Unlike PlatformTest's, this one does not assert, so callers check the outcome
		// themselves.
		for (int i = 0; i < 500 && !GdxTestApp.onGl(c); i++) GdxTestApp.frames(1);
	}

	static void tap(Button b) {
		GdxTestApp.tap(b.rect.x + 2, b.rect.y + 2);
		GdxTestApp.frames(1);
	}

	static DailySilhouettesPanel open(Pixly p) {
		DailySilhouettesPanel d = GdxTestApp.onGl(() -> {
			p.openSilhouettes();
			return (DailySilhouettesPanel) p.panels.get(0);
		});
		// Waits until the panel shows a silhouette or its loader reports failure.
		until(() -> d.current != null || d.loader.hasFailed());
		return d;
	}

	@Test
	void showsTheFirstSilhouetteAndBrowsingReachesAllThree() {
		DailySilhouettesPanel d = open(GdxTestApp.start());
		assertEquals("a", d.current.text);
		tap(d.nextButton);
		assertEquals("b", d.current.text);
		tap(d.nextButton);
		assertEquals("c", d.current.text);
		// Past the last one the panel asks for more; there are none, so "<" shows the last.
		tap(d.nextButton);
		until(() -> d.loader.hasFailed());
		tap(d.previousButton);
		assertEquals("c", d.current.text);
		tap(d.close);
		// Closing removes the panel and empties its list of earlier silhouettes.
		assertTrue(GdxTestApp.onGl(() -> !GdxTestApp.pixly.panels.contains(d, true) && d.previous.size == 0));
	}

	@Test
	void aSmallSilhouetteLoadsAsItIsAndALargeOneAsTheBottomRightTenth() {
		Pixly p = Draw.blank(4, 4);
		tap(open(p).load);
		GdxTestApp.run(() -> {
			assertEquals(16, p.imageWidth);
			assertEquals(16, p.imageHeight);
			// An outline from (1, 1) to (6, 4), y up, keeps every other pixel of the silhouette.
			p.tool = p.tools.get(0);
			((RectangleTool) p.tool).filled = false;
			Draw.stroke(p, Input.Buttons.LEFT, 1, 1, 6, 4);
			for (int y = 0; y < 16; y++)
				for (int x = 0; x < 16; x++) {
					// Rows 1 to 4 with y up are pixmap rows 11 to 14 of the 16-high image, so the
					// outline covers x 1..6 on those rows; everything else keeps the silhouette's
					// red, with green at (1, 2).
					boolean outline = (x == 1 || x == 6) && y >= 11 && y <= 14 || (y == 11 || y == 14) && x >= 1 && x <= 6;
					assertEquals(outline ? 0x000000ff : x == 1 && y == 2 ? 0x00ff00ff : 0xff0000ff, p.getBackBuffer().getPixel(x, y), x + "," + y);
				}
		});
		DailySilhouettesPanel d = open(p);
		tap(d.nextButton);
		tap(d.load);
		GdxTestApp.run(() -> {
			// Image b, 640 × 480, loads as its bottom-right 64 × 48; its 48-pixel blue square
			// starts 16 columns into that crop, so (16, 0) is blue and (0, 0) red.
			assertEquals(64, p.imageWidth);
			assertEquals(48, p.imageHeight);
			assertEquals(0xff0000ff, p.getBackBuffer().getPixel(0, 0));
			assertEquals(0x0000ffff, p.getBackBuffer().getPixel(16, 0));
			assertEquals(0x0000ffff, p.getBackBuffer().getPixel(63, 47));
		});
	}

	@Test
	void withoutAServerTheLoaderFailsAndDailiesSaySo() throws Exception {
		Pixly p = GdxTestApp.start();
		// The test relies on nothing answering on port 1.
		GdxTestApp.run(() -> Util.preferences.putString("feedBaseUrl", "http://127.0.0.1:1/"));
		try {
			DailySilhouettesPanel d = open(p);
			assertTrue(d.loader.hasFailed() && d.current == null);
			assertEquals("Can't reach the @PixelDailies feed.", dailies(p));
		} finally {
			GdxTestApp.run(() -> Util.preferences.putString("feedBaseUrl", address));
		}
	}

	@Test
	void dailiesListTheThemesOfTheFeed() throws Exception {
		assertEquals("Castle\nRobot", dailies(GdxTestApp.start()));
	}

	static String dailies(Pixly p) throws Exception {
		GdxTestApp.run(p::openDailies);
		until(() -> p.panels.get(0) instanceof MultiAnswerDialog);
		MultiAnswerDialog m = (MultiAnswerDialog) p.panels.get(0);
		// Reads the dialog's message field by reflection.
		Field f = MultiAnswerDialog.class.getDeclaredField("message");
		f.setAccessible(true);
		return (String) f.get(m);
	}
}
