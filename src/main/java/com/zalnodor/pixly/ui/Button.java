package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Rectangle;

/**
 * A SimpleButton that handles its own touches: a touch that goes down and up inside it fires the
 * callback. A toggleable button flips selected first.
 */
public class Button extends SimpleButton {
	public Callback callback;
	public boolean toggleable;
	private int pointer;

	public Button(String text) {
		super(text);
	}

	public Button(Rectangle rect, String text) {
		super(rect);
		setText(text);
	}

	public void setRect(Rectangle rect) {
		setRect(rect.x, rect.y, rect.width, rect.height);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!visible || !inside(screenX, Gdx.graphics.getHeight() - screenY)) return false;
		pressed = true;
		this.pointer = pointer;
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!pressed || pointer != this.pointer) return false;
		pressed = false;
		if (visible && inside(screenX, Gdx.graphics.getHeight() - screenY)) {
			if (toggleable) selected = !selected;
			if (callback != null) callback.trigger();
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return pressed && pointer == this.pointer;
	}

	public interface Callback {
		void trigger();
	}
}
