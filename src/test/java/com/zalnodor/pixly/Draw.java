package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

/** Strokes made as the user makes them: mouse events at the screen place of image pixels. */
public final class Draw {
	private Draw() {
	}

	/** A fresh program showing a blank width × height artboard, no panel in front. */
	public static Pixly blank(int width, int height) {
		Pixly p = GdxTestApp.start();
		GdxTestApp.run(() -> {
			p.panels.get(0).done = true;
			p.render();
			p.newArtboard(width, height);
		});
		return p;
	}

	/** Presses at the first pixel (image x, y with y up), drags through the rest, releases. */
	public static void stroke(Pixly p, int button, int... xy) {
		int n = xy.length / 2;
		int[] sx = new int[n], sy = new int[n];
		for (int i = 0; i < n; i++) {
			Vector3 v = p.camera.project(new Vector3(xy[2 * i] + 0.5f, xy[2 * i + 1] + 0.5f, 0));
			sx[i] = (int) v.x;
			sy[i] = Gdx.graphics.getHeight() - (int) v.y;
		}
		p.touchDown(sx[0], sy[0], 0, button);
		for (int i = 1; i < n; i++) p.touchDragged(sx[i], sy[i], 0);
		p.touchUp(sx[n - 1], sy[n - 1], 0, button);
	}

	/** Triggers item i of the main menu's tab, as a tap on it does. */
	public static void menu(Pixly p, int tab, int i) {
		p.mainMenu.visible = true;
		p.mainMenu.items[tab][i].action.trigger(p);
	}

	/** The current layer's pixel at image x, y (y up), RGBA8888. */
	public static int pixel(Pixly p, int x, int y) {
		return p.getBackBuffer().getPixel(x, p.imageHeight - 1 - y);
	}
}
