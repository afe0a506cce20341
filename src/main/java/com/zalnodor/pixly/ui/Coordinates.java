package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/** The image pixel under the pointer, shown at the bottom left. */
public class Coordinates extends Widget {
	final Pixly pixly;
	final Vector3 tmp = new Vector3();

	public Coordinates(Pixly pixly) {
		this.pixly = pixly;
	}

	/** The pixel under the pointer, x and row (row 0 at the image's top). */
	public String text() {
		pixly.camera.unproject(tmp.set(Gdx.input.getX(), Gdx.input.getY(), 0));
		return (int) Math.floor(tmp.x) + ", " + (pixly.imageHeight - 1 - (int) Math.floor(tmp.y));
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		batch.begin();
		FontUtil.drawSmallStrokedText(batch, FontUtil.dialogFont, Util.dp32, Util.dp48 + Util.dp16, Util.uniLine, Color.BLACK, Color.WHITE, text());
		batch.end();
	}
}
