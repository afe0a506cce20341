package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/** Pixel positions marked along the top and left edges of the screen. */
public class Rulers extends Widget {
	final Pixly pixly;
	final Vector3 tmp = new Vector3();

	public Rulers(Pixly pixly) {
		this.pixly = pixly;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight(), size = Util.dp24;
		// Screen length of one image pixel, and a step that keeps labels apart.
		float unit = pixly.camera.project(tmp.set(1, 1, 0)).x - pixly.camera.project(tmp.set(0, 0, 0)).x;
		int step = 1;
		while (step * unit < Util.dp48) step *= 2;
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		shaper.setColor(Util.menusBackgroundColor);
		shaper.rect(0, h - size, w, size);
		shaper.rect(0, 0, size, h);
		shaper.end();
		shaper.begin(ShapeRenderer.ShapeType.Line);
		shaper.setColor(0, 0, 0, 1);
		batch.begin();
		FontUtil.dialogFont.setColor(0, 0, 0, 1);
		for (int i = 0; i <= Math.max(pixly.imageWidth, pixly.imageHeight); i += step) {
			pixly.camera.project(tmp.set(i, i, 0));
			if (i <= pixly.imageWidth) {
				shaper.line(tmp.x, h - size, tmp.x, h);
				FontUtil.dialogFont.draw(batch, "" + i, tmp.x + Util.dp2, h - Util.dp4);
			}
			// Rows are counted from the image's top, as the coordinates show them.
			float y = pixly.camera.project(tmp.set(0, pixly.imageHeight - i, 0)).y;
			if (i <= pixly.imageHeight) {
				shaper.line(0, y, size, y);
				FontUtil.dialogFont.draw(batch, "" + i, Util.dp2, y - Util.dp2);
			}
		}
		batch.end();
		shaper.end();
	}
}
