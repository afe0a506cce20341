package com.zalnodor.pixly.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * A table of colour cells filling its rect from the top-left, columns cells per row. Cells are as
 * wide as rect.width / columns and square unless the rows would not fit, then flatter. Selected
 * indices get a highlighted border. Drawn with the shaper begun Filled.
 */
public class ColorsTable extends Widget {
	static final Color BACKGROUND = new Color(0.2f, 0.2f, 0.22f, 1);
	static final Color HIGHLIGHT = new Color(1, 0.85f, 0.1f, 1);

	public int columns = 8;
	public IntArray selected = new IntArray();

	Array<Color> colors;

	public ColorsTable(Pixly pixly) {
		super(new Rectangle(), new Rectangle());
	}

	/** Shows these colours; the array is kept, so later changes to it show too. */
	public void setColors(Array<Color> colors) {
		this.colors = colors;
	}

	/** x, y in screen coordinates with y growing upward. */
	public boolean inside(float x, float y) {
		return visible && rect.contains(x, y);
	}

	/**
	 * The index of the cell under x, y (y growing upward), or -1 outside the table. Inside the table
	 * the result may be past the last colour.
	 */
	public int getIndex(float x, float y) {
		if (!rect.contains(x, y)) return -1;
		int col = Math.min(columns - 1, (int) ((x - rect.x) / cellWidth()));
		int row = (int) ((rect.y + rect.height - y) / cellHeight());
		return row * columns + col;
	}

	float cellWidth() {
		return rect.width / Math.max(1, columns);
	}

	float cellHeight() {
		int n = colors == null ? 0 : colors.size;
		int rows = Math.max(1, (n + columns - 1) / Math.max(1, columns));
		return Math.min(cellWidth(), rect.height / rows);
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.FilledShapes;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		draw(batch, shaper, 0, 0);
		shaper.end();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		float x0 = rect.x + offsetX, top = rect.y + rect.height + offsetY;
		shaper.setColor(BACKGROUND);
		shaper.rect(x0, rect.y + offsetY, rect.width, rect.height);
		if (colors == null) return;
		float cw = cellWidth(), ch = cellHeight(), gap = Math.min(Util.uniLine, cw * 0.1f);
		for (int i = 0; i < colors.size; i++) {
			float x = x0 + (i % columns) * cw, y = top - (i / columns + 1) * ch;
			if (selected.contains(i)) {
				shaper.setColor(HIGHLIGHT);
				shaper.rect(x, y, cw, ch);
				shaper.setColor(colors.get(i));
				shaper.rect(x + Util.dp4, y + Util.dp4, cw - Util.dp8, ch - Util.dp8);
			} else {
				shaper.setColor(colors.get(i));
				shaper.rect(x + gap, y + gap, cw - gap * 2, ch - gap * 2);
			}
		}
	}
}
