package com.zalnodor.pixly;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;

/**
 * Undo history. Steps are swapped, not replayed: each holds the other version of what it changed,
 * and undoing or redoing a step swaps that version with the artboard's. Position p means the first
 * p steps are applied.
 */
public class MementoManager {
	Pixly pixly;
	private final Array<Step> steps = new Array<Step>();
	private int position;

	public MementoManager(Pixly pixly) {
		this.pixly = pixly;
	}

	public static class Step {
		public String name;
		public TextureRegion icon;
		/** Index in pixly.frames for a one-layer step, -1 for a whole-document one. */
		int frameIndex;
		Array<Pixmap> pixmaps = new Array<Pixmap>();
		int width, height, layerCount;

		long bytes() {
			long b = 0;
			for (Pixmap p : pixmaps) b += (long) p.getWidth() * p.getHeight() * 4;
			return b;
		}
	}

	public Array<Step> getSteps() {
		return steps;
	}

	public int getPosition() {
		return position;
	}

	/** Keeps the current layer as it is now; call it before changing the layer. */
	public void registerSnapshot(String name, TextureRegion icon) {
		Step s = new Step();
		s.name = name;
		s.icon = icon;
		s.frameIndex = pixly.getCurrentFrameIndex();
		s.pixmaps.add(Pixly.copy(pixly.getBackBuffer()));
		push(s);
	}

	/** Keeps every frame and layer and the size as they are now; call it before a whole-document change. */
	public void registerDocument(String name, TextureRegion icon) {
		Pixmap[] copies = new Pixmap[pixly.frames.size];
		for (int i = 0; i < copies.length; i++) copies[i] = Pixly.copy(pixly.frames.get(i).backBuffer);
		registerDocument(name, icon, copies, pixly.imageWidth, pixly.imageHeight, pixly.layerCount);
	}

	/** Takes the frames' pixmaps from before a wrap; the artboard already holds the wrapped ones. */
	public void registerWrap(Pixmap[] oldPixmaps) {
		registerDocument("Wrap", null, oldPixmaps, pixly.imageWidth, pixly.imageHeight, pixly.layerCount);
	}

	void registerDocument(String name, TextureRegion icon, Pixmap[] pixmaps, int width, int height, int layerCount) {
		Step s = new Step();
		s.name = name;
		s.icon = icon;
		s.frameIndex = -1;
		s.pixmaps.addAll(pixmaps);
		s.width = width;
		s.height = height;
		s.layerCount = layerCount;
		push(s);
	}

	private void push(Step s) {
		// A new step drops the undone ones.
		while (steps.size > position) dispose(steps.pop());
		steps.add(s);
		position = steps.size;
		trim();
	}

	/** Drops the oldest steps while the stored pixels pass settings.historyCapacity (MB, -1 no limit). */
	public void trim() {
		int cap = pixly.settings.historyCapacity;
		if (cap < 0) return;
		long total = 0;
		for (Step s : steps) total += s.bytes();
		while (steps.size > 1 && total > cap * 1024L * 1024L && position > 0) {
			Step s = steps.removeIndex(0);
			total -= s.bytes();
			dispose(s);
			position--;
		}
	}

	public void rollToPosition(int p) {
		p = Math.max(0, Math.min(steps.size, p));
		if (p == position) return;
		while (position > p) swap(steps.get(--position));
		while (position < p) swap(steps.get(position++));
		pixly.afterHistoryChange();
	}

	private void swap(Step s) {
		if (s.frameIndex >= 0) {
			Frame f = pixly.frames.get(s.frameIndex);
			Pixmap other = s.pixmaps.get(0);
			s.pixmaps.set(0, f.backBuffer);
			f.backBuffer = other;
			f.upload();
		} else {
			Array<Pixmap> current = pixly.backBuffers();
			int w = pixly.imageWidth, h = pixly.imageHeight, l = pixly.layerCount;
			pixly.setDocument(s.pixmaps, s.width, s.height, s.layerCount);
			s.pixmaps = current;
			s.width = w;
			s.height = h;
			s.layerCount = l;
		}
	}

	/** Forgets every step, as a new artboard does. */
	public void clear() {
		for (Step s : steps) dispose(s);
		steps.clear();
		position = 0;
	}

	private void dispose(Step s) {
		for (Pixmap p : s.pixmaps) p.dispose();
	}
}
