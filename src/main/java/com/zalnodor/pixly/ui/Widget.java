package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;

/**
 * Base of every on-screen element. When percentage is set, rect is laid out against the parent's
 * rect (or the screen): x = parent.x + percentage.x * parent.width + offset.x, and the same for y,
 * width and height. Children are kept in ascending priority: drawn in that order, touched in the
 * reverse one.
 */
public class Widget implements DrawableWidget {
	public static final int MIDDLE_PRIORITY = 500;

	public Rectangle rect = new Rectangle();
	public Rectangle percentage;
	public Rectangle offset;
	public boolean visible = true;

	protected Widget parent;
	protected final Array<Widget> children = new Array<Widget>();
	private final IntArray priorities = new IntArray();

	public Widget() {
	}

	public Widget(Rectangle percentage, Rectangle offset) {
		this.percentage = percentage;
		this.offset = offset;
	}

	public <T extends Widget> T add(T widget) {
		return add(widget, MIDDLE_PRIORITY);
	}

	public <T extends Widget> T add(T widget, int priority) {
		int i = 0;
		while (i < priorities.size && priorities.get(i) <= priority) i++;
		children.insert(i, widget);
		priorities.insert(i, priority);
		widget.parent = this;
		return widget;
	}

	public void recalcSize() {
		if (percentage != null) {
			float px = 0, py = 0, pw = Gdx.graphics.getWidth(), ph = Gdx.graphics.getHeight();
			if (parent != null) {
				px = parent.rect.x;
				py = parent.rect.y;
				pw = parent.rect.width;
				ph = parent.rect.height;
			}
			Rectangle o = offset != null ? offset : new Rectangle();
			rect.set(px + percentage.x * pw + o.x, py + percentage.y * ph + o.y,
					percentage.width * pw + o.width, percentage.height * ph + o.height);
		}
		for (int i = 0; i < children.size; i++) children.get(i).recalcSize();
	}

	/** Draws with its own begin/end pairs; children are drawn after it. */
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		drawChildren(batch, shaper, DrawingType.Standalone);
	}

	/** Draws moved by (offsetX, offsetY) inside the begin/end pair that getDrawingType names. */
	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		draw(batch, shaper);
	}

	@Override
	public DrawingType getDrawingType() {
		return DrawingType.Standalone;
	}

	/**
	 * Draws the visible children of the given type, or all of them for Standalone, each inside the
	 * begin/end pair its type needs.
	 */
	protected void drawChildren(SpriteBatch batch, ShapeRenderer shaper, DrawingType type) {
		drawChildren(batch, shaper, type, 0, 0);
	}

	protected void drawChildren(SpriteBatch batch, ShapeRenderer shaper, DrawingType type, float offsetX, float offsetY) {
		for (int i = 0; i < children.size; i++) {
			Widget w = children.get(i);
			if (!w.visible) continue;
			DrawingType t = w.getDrawingType();
			if (type != DrawingType.Standalone && t != type) continue;
			switch (t) {
			case Sprites:
				batch.begin();
				w.draw(batch, shaper, offsetX, offsetY);
				batch.end();
				break;
			case FilledShapes:
				shaper.begin(ShapeRenderer.ShapeType.Filled);
				w.draw(batch, shaper, offsetX, offsetY);
				shaper.end();
				break;
			case Lines:
				shaper.begin(ShapeRenderer.ShapeType.Line);
				w.draw(batch, shaper, offsetX, offsetY);
				shaper.end();
				break;
			default:
				w.draw(batch, shaper, offsetX, offsetY);
			}
		}
	}

	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return multiplexTouchDown(screenX, screenY, pointer, button);
	}

	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return multiplexTouchUp(screenX, screenY, pointer, button);
	}

	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return multiplexTouchDragged(screenX, screenY, pointer);
	}

	protected boolean multiplexTouchDown(int screenX, int screenY, int pointer, int button) {
		for (int i = children.size - 1; i >= 0; i--) {
			Widget w = children.get(i);
			if (w.visible && w.touchDown(screenX, screenY, pointer, button)) return true;
		}
		return false;
	}

	protected boolean multiplexTouchUp(int screenX, int screenY, int pointer, int button) {
		for (int i = children.size - 1; i >= 0; i--) {
			Widget w = children.get(i);
			if (w.visible && w.touchUp(screenX, screenY, pointer, button)) return true;
		}
		return false;
	}

	protected boolean multiplexTouchDragged(int screenX, int screenY, int pointer) {
		for (int i = children.size - 1; i >= 0; i--) {
			Widget w = children.get(i);
			if (w.visible && w.touchDragged(screenX, screenY, pointer)) return true;
		}
		return false;
	}
}
