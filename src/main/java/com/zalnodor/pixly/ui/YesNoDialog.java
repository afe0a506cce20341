/*
 * Builds a panel whose height follows the wrapped message, with two equal buttons along its
 * bottom. Touches are matched to buttons by hand: a button answers only when the touch down and
 * touch up both land on it. trigger sets done, so the answer is given at most once.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Util;

/**
 * A question with No and Yes buttons. Either button, or BACK (as No), calls the callback once and
 * closes the dialog.
 */
public class YesNoDialog extends Panel {
	private final String message;
	private final YesNoCallback callback;
	private final GlyphLayout glyphs = new GlyphLayout();
	private final SimpleButton no, yes;
	/**
	 * The button under the last touch down, or null.
	 */
	private SimpleButton downOn;

	public YesNoDialog(String title, String message, boolean modal, YesNoCallback callback) {
		super(true);
		tb.title = title;
		this.message = message;
		this.modal = modal;
		this.callback = callback;
		no = add(new SimpleButton("No"), MIDDLE_PRIORITY);
		yes = add(new SimpleButton("Yes"), MIDDLE_PRIORITY);
		recalcSize();
	}

	@Override
	public void recalcSize() {
		float width = Util.fastDialogWidth();
		// The message wraps to the dialog width less two dp16 margins.
		glyphs.setText(FontUtil.dialogFont, message, FontUtil.dialogFont.getColor(), width - Util.dp32, Align.left, true);
		// Height: title bar, text, dp16 above and below it, the button row, and dp8 beneath.
		calcSize(width, Util.dialogTitleBarHeight + glyphs.height + Util.dp16 * 2 + Util.dialogButtonHeight + Util.dp8);
		// Two buttons and three dp8 gaps: width 300 gives (300 - 24) / 2 = 138 each.
		float bw = (rect.width - Util.dp8 * 3) * 0.5f;
		no.setRect(rect.x + Util.dp8, rect.y + Util.dp8, bw, Util.dialogButtonHeight);
		yes.setRect(rect.x + Util.dp8 * 2 + bw, rect.y + Util.dp8, bw, Util.dialogButtonHeight);
		super.recalcSize();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		super.draw(batch, shaper);
		batch.begin();
		FontUtil.dialogFont.draw(batch, glyphs, rect.x + Util.dp16, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16);
		batch.end();
	}

	private void trigger(boolean answer) {
		if (done) return;
		done = true;
		if (callback != null) callback.trigger(answer);
	}

	@Override
	void backPressed() {
		trigger(false);
	}

	private SimpleButton buttonAt(int screenX, int screenY) {
		float y = Gdx.graphics.getHeight() - screenY;
		return yes.inside(screenX, y) ? yes : no.inside(screenX, y) ? no : null;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		downOn = buttonAt(screenX, screenY);
		// A modal dialog swallows every touch, even one outside it.
		return modal || isTouchingMe(screenX, screenY);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		SimpleButton b = buttonAt(screenX, screenY);
		if (b != null && b == downOn) trigger(b == yes);
		downOn = null;
		return modal || isTouchingMe(screenX, screenY);
	}

	public interface YesNoCallback {
		void trigger(boolean yes);
	}
}
