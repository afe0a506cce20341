package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.zalnodor.pixly.ui.SimpleButton;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs tasks one after another on a background thread. While one runs, draw shows what it is doing
 * over a dimmed screen.
 */
public class LoadingThread {
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "LoadingThread");
			t.setDaemon(true);
			return t;
		}
	});
	private final AtomicInteger pending = new AtomicInteger();
	private final GlyphLayout glyphs = new GlyphLayout();
	private volatile TaskInfo current;

	public LoadingThread() {
	}

	public void submitTask(final TaskInfo taskInfo) {
		pending.incrementAndGet();
		executor.execute(new Runnable() {
			@Override
			public void run() {
				current = taskInfo;
				Gdx.graphics.requestRendering();
				try {
					taskInfo.runnable.run();
				} catch (Throwable e) {
					e.printStackTrace();
					Util.errorThread(taskInfo.loadingType + " failed: " + e);
				} finally {
					current = null;
					pending.decrementAndGet();
					Gdx.graphics.requestRendering();
				}
			}
		});
	}

	public boolean isBusy() {
		return pending.get() > 0;
	}

	/** Shows the running task, if any; the batch must be begun. */
	public void draw(SpriteBatch batch) {
		TaskInfo t = current;
		if (t == null) return;
		batch.setColor(0, 0, 0, 0.6f);
		batch.draw(SimpleButton.pixel(), 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		batch.setColor(1, 1, 1, 1);
		float wrap = Gdx.graphics.getWidth() - Util.dp48 * 2;
		glyphs.setText(FontUtil.dialogFont, t.loadingType + ": " + t.task, Color.WHITE, wrap, Align.center, true);
		FontUtil.dialogFont.draw(batch, glyphs, Util.dp48, (Gdx.graphics.getHeight() + glyphs.height) * 0.5f);
		Gdx.graphics.requestRendering();
	}

	/** What to run and how to describe it while it runs. */
	public static class TaskInfo {
		public Runnable runnable;
		public String loadingType;
		public String task;

		public TaskInfo() {
		}
	}
}
