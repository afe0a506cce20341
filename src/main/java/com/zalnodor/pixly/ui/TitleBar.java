package com.zalnodor.pixly.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Util;

/** The title strip at the top of a panel. */
public class TitleBar {
	static final Color COLOR = new Color(0.35f, 0.42f, 0.62f, 1);
	public String title = "";
	final Panel panel;

	TitleBar(Panel panel) {
		this.panel = panel;
	}

	/** Draws the title text; the batch must be begun. */
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		FontUtil.dialogFont.setColor(Color.WHITE);
		FontUtil.dialogFont.draw(batch, title, panel.rect.x + Util.dp16,
				panel.rect.y + panel.rect.height - Util.dialogTitleBarHeight * 0.5f + FontUtil.dialogFontHalfCap);
		FontUtil.dialogFont.setColor(Color.BLACK);
	}
}
