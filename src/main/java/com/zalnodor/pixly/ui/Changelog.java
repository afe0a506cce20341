/*
 * A modal dialog that shows a wrapped changelog text in a scrolling area above a Close button.
 * recalcSize lays out the button and the area, wraps the text to the area and tells the scroll bar
 * both heights; draw clips the text to the scroll bar's scissor and shifts it by the scrolled
 * amount. Touches reach the scroll bar first, and Close sets done only when the touch both starts
 * and ends on it.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Align;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

/**
 * Modal panel showing the changelog text, scrollable, with a Close button; BACK closes it too.
 */
public class Changelog extends Panel {
	private final String text;
	private final GlyphLayout glyphs = new GlyphLayout();
	private final Rectangle area = new Rectangle();
	private final ScrollBar sb = new ScrollBar(area);
	private final SimpleButton close;
	private boolean downOnClose;

	public Changelog(Pixly pixly, String changelogText) {
		super(true);
		// A null text becomes empty, so layout and wrapping still work.
		this.text = changelogText == null ? "" : changelogText;
		tb.title = "Changelog";
		modal = true;
		close = add(new SimpleButton("Close"), MIDDLE_PRIORITY);
		// Layout runs here so the first draw has sizes to use.
		recalcSize();
	}

	@Override
	public void recalcSize() {
		calcSize(Util.fastDialogWidth(), Gdx.graphics.getHeight() - Util.dp32 * 2);
		close.setRect(rect.x + (rect.width - Util.dp48phi2) * 0.5f, rect.y + Util.dp8, Util.dp48phi2, Util.dialogButtonHeight);
		// The area starts above the Close button (dp16 + dp48 from the bottom) and ends below the
		// title bar.
		area.set(rect.x + Util.dp8, rect.y + Util.dp16 + Util.dp48, rect.width - Util.dp16,
				rect.height - Util.dialogTitleBarHeight - Util.dp24 - Util.dp48);
		// The wrap width is dp24 less than the area, leaving room for the dp8 left inset used in
		// draw and for the scroll bar.
		glyphs.setText(FontUtil.dialogFont, text, FontUtil.dialogFont.getColor(), area.width - Util.dp24, Align.left, true);
		// The content height is the wrapped text plus dp16 of padding, which decides how far the
		// text can scroll.
		sb.setSizes(area.height, glyphs.height + Util.dp16);
		super.recalcSize();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		super.draw(batch, shaper);
		sb.update();
		// pushScissors returns false for an empty clip, and then the text is skipped.
		if (ScissorStack.pushScissors(sb.scissor)) {
			batch.begin();
			// Adding sb.scrolled moves the text up as the view scrolls down.
			FontUtil.dialogFont.draw(batch, glyphs, area.x + Util.dp8, area.y + area.height - Util.dp8 + sb.scrolled);
			batch.end();
			ScissorStack.popScissors();
		}
		sb.draw(shaper, batch);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		sb.touchDown(screenX, screenY, pointer, button);
		downOnClose = close.inside(screenX, Gdx.graphics.getHeight() - screenY);
		// Every touch is consumed, so nothing behind the modal panel gets it.
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		sb.touchDragged(screenX, screenY, pointer);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// A release that the scroll bar took as its own ends here, so finishing a scroll on Close
		// does not close the panel.
		if (sb.touchUp(screenX, screenY, pointer, button) && sb.upFound) return true;
		// Setting done leaves the actual closing to whoever watches the panel.
		if (downOnClose && close.inside(screenX, Gdx.graphics.getHeight() - screenY)) done = true;
		downOnClose = false;
		return true;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		sb.scrolled(amountX, amountY);
		return true;
	}
}
