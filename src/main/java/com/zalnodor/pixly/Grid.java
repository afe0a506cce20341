package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.FloatArray;

/**
 * A grid over the artboard: a line every cellWidth columns from xOffset and every cellHeight rows
 * from yOffset (rows counted from the top of the image), or a dot at each crossing when dots is
 * set. create/update compute the positions for an image size; draw uses them.
 */
public class Grid {
	/** Side of a dot, in image pixels. */
	static final float DOT_SIZE = 0.3f;

	public boolean enabled = true;
	public boolean dots;
	public Color color = new Color(0, 0, 0, 1);
	public int cellWidth, cellHeight, xOffset, yOffset;

	/** World x of each vertical line and world y of each horizontal line. */
	private final FloatArray xs = new FloatArray(), ys = new FloatArray();
	private int width, height;

	public Grid(int cellWidth, int cellHeight) {
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
	}

	public void create(int imageWidth, int imageHeight) {
		update(imageWidth, imageHeight);
	}

	public void update(int imageWidth, int imageHeight) {
		width = imageWidth;
		height = imageHeight;
		xs.clear();
		ys.clear();
		for (int x = xOffset; x <= imageWidth; x += Math.max(1, cellWidth)) xs.add(x);
		for (int row = yOffset; row <= imageHeight; row += Math.max(1, cellHeight)) ys.add(imageHeight - row);
	}

	/**
	 * Draws in world coordinates (one unit per image pixel, origin at the image's bottom-left). The
	 * shaper must not be begun and must have the world camera's projection; this begins and ends
	 * it itself (Line for lines, Filled for dots).
	 */
	public void draw(ShapeRenderer shaper) {
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shaper.begin(dots ? ShapeRenderer.ShapeType.Filled : ShapeRenderer.ShapeType.Line);
		shaper.setColor(color);
		if (dots) {
			float h = DOT_SIZE * 0.5f;
			for (int i = 0; i < xs.size; i++)
				for (int j = 0; j < ys.size; j++) shaper.rect(xs.get(i) - h, ys.get(j) - h, DOT_SIZE, DOT_SIZE);
		} else {
			for (int i = 0; i < xs.size; i++) shaper.line(xs.get(i), 0, xs.get(i), height);
			for (int j = 0; j < ys.size; j++) shaper.line(0, ys.get(j), width, ys.get(j));
		}
		shaper.end();
	}

	/** "cellWidth,cellHeight,xOffset,yOffset,enabled,dots,colorHex". */
	public String serialize() {
		return cellWidth + "," + cellHeight + "," + xOffset + "," + yOffset + "," + enabled + "," + dots + "," + color.toString();
	}

	/** Reads the form serialize writes; create must still be called with the image size. */
	public static Grid deserialize(String text) {
		String[] v = text.trim().split(",");
		Grid g = new Grid(Integer.parseInt(v[0]), Integer.parseInt(v[1]));
		g.xOffset = Integer.parseInt(v[2]);
		g.yOffset = Integer.parseInt(v[3]);
		g.enabled = Boolean.parseBoolean(v[4]);
		g.dots = Boolean.parseBoolean(v[5]);
		g.color.set(Color.valueOf(v[6]));
		return g;
	}

	@Override
	public String toString() {
		return "Grid " + cellWidth + "x" + cellHeight;
	}
}
