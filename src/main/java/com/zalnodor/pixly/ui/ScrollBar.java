package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.zalnodor.pixly.Util;

/**
 * Vertical scrolling of area (screen coordinates, y up). Content moves up as scrolled grows from 0:
 * children and owners' labels are drawn at y + scrolled. Touches inside area go to the children
 * with y adjusted, until a drag passes Util.scrollThreshold and becomes a scroll.
 */
public class ScrollBar extends Widget implements InputProcessor {
	private static final OrthographicCamera screenCam = new OrthographicCamera();
	private static final Matrix4 identity = new Matrix4();

	public Rectangle area;
	public Rectangle scissor = new Rectangle();
	public float scrolled;
	public float availableSize;
	public float contentSize;
	public boolean showingBar;
	public boolean pushScissors;
	public boolean upFound;
	public Orientation orientation = Orientation.Vertical;

	private boolean tracking, dragging;
	private int trackedPointer;
	private float downY, lastY;
	private Widget downChild;

	public ScrollBar(Rectangle area) {
		this.area = area;
	}

	public void setSizes(float availableSize, float contentSize) {
		this.availableSize = availableSize;
		this.contentSize = contentSize;
	}

	float maxScroll() {
		return Math.max(0, contentSize - availableSize);
	}

	/** Eases scrolled back into range when no drag holds it, and recomputes the scissor. */
	public void update() {
		if (!dragging) {
			float target = MathUtils.clamp(scrolled, 0, maxScroll());
			if (target != scrolled) {
				scrolled += (target - scrolled) * Math.min(1, Gdx.graphics.getDeltaTime() * 15);
				if (Math.abs(target - scrolled) < 0.5f) scrolled = target;
				Gdx.graphics.requestRendering();
			}
		}
		calcScissor(area, scissor);
	}

	/** Scissor of a screen rectangle, for ScissorStack.pushScissors. */
	static void calcScissor(Rectangle area, Rectangle out) {
		screenCam.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		ScissorStack.calculateScissors(screenCam, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), identity, area, out);
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		draw(shaper, batch);
	}

	/** Draws the children moved by scrolled, then the bar; nothing may be begun. */
	public void draw(ShapeRenderer shaper, SpriteBatch batch) {
		if (children.size > 0) {
			boolean pushed = pushScissors && ScissorStack.pushScissors(scissor);
			if (pushed || !pushScissors) {
				drawChildren(batch, shaper, DrawingType.Standalone, 0, scrolled);
			}
			if (pushed) ScissorStack.popScissors();
		}
		if (!showingBar && contentSize <= availableSize) return;
		float barW = Util.dp4;
		float thumbH = area.height;
		float thumbY = area.y;
		if (contentSize > availableSize && contentSize > 0) {
			thumbH = Math.max(Util.dp24, area.height * availableSize / contentSize);
			float t = MathUtils.clamp(scrolled / maxScroll(), 0, 1);
			thumbY = area.y + (area.height - thumbH) * (1 - t);
		}
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		shaper.setColor(0, 0, 0, 0.15f);
		shaper.rect(area.x + area.width - barW, area.y, barW, area.height);
		shaper.setColor(0.2f, 0.24f, 0.32f, 0.8f);
		shaper.rect(area.x + area.width - barW, thumbY, barW, thumbH);
		shaper.end();
		Gdx.gl.glDisable(GL20.GL_BLEND);
	}

	private int contentY(int screenY) {
		return Math.round(screenY + scrolled);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!visible) return false;
		if (!area.contains(screenX, Gdx.graphics.getHeight() - screenY)) return false;
		tracking = true;
		dragging = false;
		upFound = false;
		trackedPointer = pointer;
		downY = lastY = screenY;
		downChild = null;
		for (int i = children.size - 1; i >= 0; i--) {
			Widget w = children.get(i);
			if (w.visible && w.touchDown(screenX, contentY(screenY), pointer, button)) {
				downChild = w;
				break;
			}
		}
		// The drag is tracked either way; the touch is claimed only when a child took it, so that
		// widgets overlapping the area beside this bar still get it.
		return downChild != null;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (!visible) return false;
		if (!tracking || pointer != trackedPointer) return false;
		if (!dragging) {
			boolean childHolds = downChild instanceof VisualSlider;
			if (childHolds || Math.abs(screenY - downY) <= Util.scrollThreshold || contentSize <= availableSize) {
				multiplexTouchDragged(screenX, contentY(screenY), pointer);
				lastY = screenY;
				return true;
			}
			dragging = true;
			// Children lose the touch: an up far away releases them without a click.
			multiplexTouchUp(-100000, -100000, pointer, 0);
		}
		scrolled += lastY - screenY;
		lastY = screenY;
		Gdx.graphics.requestRendering();
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!visible) return false;
		if (!tracking || pointer != trackedPointer) return false;
		tracking = false;
		if (dragging) {
			dragging = false;
			upFound = true;
			return true;
		}
		upFound = false;
		return multiplexTouchUp(screenX, contentY(screenY), pointer, button);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		if (!visible || contentSize <= availableSize) return false;
		if (!area.contains(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY())) return false;
		scrolled = MathUtils.clamp(scrolled + amountY * Util.dp48, 0, maxScroll());
		Gdx.graphics.requestRendering();
		return true;
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	public enum Orientation {
		Vertical,
		Horizontal,
	}
}
