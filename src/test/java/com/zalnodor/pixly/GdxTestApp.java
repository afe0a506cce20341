package com.zalnodor.pixly;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.zalnodor.pixly.desktop.DesktopActionResolver;
import com.zalnodor.pixly.desktop.DesktopLauncher;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the real program in a hidden window for the tests, one for the whole test run, with its
 * preferences in a temporary folder. start() makes a new Pixly as a new start of the program would.
 */
public final class GdxTestApp {
	static final File prefsDir = new File(System.getProperty("java.io.tmpdir"), "pixly-test-prefs-" + ProcessHandle.current().pid());
	static Pixly pixly;
	static ActionResolver ar = new DesktopActionResolver();
	private static ApplicationListener current;

	private GdxTestApp() {
	}

	/** Starts the program the first time, then a new Pixly on each call; returns it. */
	public static synchronized Pixly start() {
		if (pixly == null) {
			// External storage (the user's home on a desktop) goes to a temporary folder too.
			System.setProperty("user.home", new File(prefsDir, "home").getAbsolutePath());
			final CountDownLatch up = new CountDownLatch(1);
			final Lwjgl3ApplicationConfiguration config = DesktopLauncher.config();
			config.setInitialVisible(false);
			config.setPreferencesConfig(prefsDir.getAbsolutePath() + "/", Files.FileType.Absolute);
			pixly = new Pixly(ar);
			current = pixly;
			Thread t = new Thread(() -> DesktopLauncher.start(new ApplicationListener() {
				public void create() {
					current.create();
					up.countDown();
				}

				public void resize(int w, int h) {
					current.resize(w, h);
				}

				public void render() {
					current.render();
				}

				public void pause() {
					current.pause();
				}

				public void resume() {
					current.resume();
				}

				public void dispose() {
					current.dispose();
				}
			}, config), "gdx");
			t.setDaemon(true);
			t.start();
			try {
				if (!up.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("the program did not start");
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			return pixly;
		}
		return onGl(() -> {
			Pixly p = new Pixly(ar);
			p.create();
			p.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			current = p;
			pixly = p;
			return p;
		});
	}

	/** Runs code on the GL thread and returns its result. */
	public static <T> T onGl(Callable<T> code) {
		final AtomicReference<T> result = new AtomicReference<T>();
		final AtomicReference<Throwable> error = new AtomicReference<Throwable>();
		final CountDownLatch done = new CountDownLatch(1);
		Gdx.app.postRunnable(() -> {
			try {
				result.set(code.call());
			} catch (Throwable e) {
				error.set(e);
			}
			done.countDown();
		});
		try {
			if (!done.await(60, TimeUnit.SECONDS)) throw new IllegalStateException("GL thread timed out");
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (error.get() instanceof RuntimeException) throw (RuntimeException) error.get();
		if (error.get() instanceof Error) throw (Error) error.get();
		if (error.get() != null) throw new RuntimeException(error.get());
		return result.get();
	}

	public static void run(Runnable code) {
		onGl(() -> {
			code.run();
			return null;
		});
	}

	/** Lets the program draw a few frames, so panels that are done get removed. */
	public static void frames(int n) {
		for (int i = 0; i < n; i++) run(() -> pixly.render());
	}

	/** A tap as the user makes it, at screen coordinates with y up. */
	public static void tap(float x, float y) {
		run(() -> {
			int sx = (int) x, sy = Gdx.graphics.getHeight() - (int) y;
			pixly.touchDown(sx, sy, 0, 0);
			pixly.touchUp(sx, sy, 0, 0);
		});
	}
}
