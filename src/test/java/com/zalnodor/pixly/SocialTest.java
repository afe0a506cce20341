package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.MultiAnswerDialog;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import stubs.FeedServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SocialTest {
	static HttpServer server;
	static String address;

	/** Three silhouettes: a 16x16 one (newest), a 640x480 one whose bottom-right tenth is blue, an 8x8 one. */
	@BeforeAll
	static void serve() throws Exception {
		GdxTestApp.start();
		File dir = Files.createTempDirectory("feed").toFile();
		Files.write(new File(dir, "themes.txt").toPath(), "Castle\nRobot\n".getBytes());
		GdxTestApp.run(() -> {
			png(dir, "a", 16, 16, 0);
			png(dir, "b", 640, 480, 48);
			png(dir, "c", 8, 8, 0);
		});
		server = FeedServer.start(0, dir);
		address = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		GdxTestApp.run(() -> Util.preferences.putString("feedBaseUrl", address));
	}

	static void png(File dir, String name, int w, int h, int blue) {
		Pixmap pm = new Pixmap(w, h, Pixmap.Format.RGBA8888);
		pm.setColor(Color.RED);
		pm.fill();
		pm.drawPixel(1, 2, 0x00ff00ff);
		pm.setColor(Color.BLUE);
		pm.fillRectangle(w - blue, h - blue, blue, blue);
		PixmapIO.writePNG(Gdx.files.absolute(new File(dir, "silhouettes/" + name + ".png").getPath()), pm);
		pm.dispose();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	static void until(Callable<Boolean> c) {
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
		assertTrue(GdxTestApp.onGl(() -> !GdxTestApp.pixly.panels.contains(d, true) && d.previous.size == 0));
	}

	@Test
	void aSmallSilhouetteLoadsAsItIsAndALargeOneAsTheBottomRightTenth() {
		Pixly p = GdxTestApp.start();
		tap(open(p).load);
		GdxTestApp.run(() -> {
			assertEquals(16, p.imageWidth);
			assertEquals(16, p.imageHeight);
			assertEquals(0x00ff00ff, p.getBackBuffer().getPixel(1, 2));
			assertEquals(0xff0000ff, p.getBackBuffer().getPixel(5, 5));
		});
		DailySilhouettesPanel d = open(p);
		tap(d.nextButton);
		tap(d.load);
		GdxTestApp.run(() -> {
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
		Field f = MultiAnswerDialog.class.getDeclaredField("message");
		f.setAccessible(true);
		return (String) f.get(m);
	}
}
