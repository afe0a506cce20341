/*
 * Shows a scrollable welcome panel with a greeting, a large title, a subtitle, a wrapped credits
 * text and three buttons to view the changelog, donate or start. recalcSize lays everything out
 * top-down into a running totalOffset, which also sets the scrollable content height. draw shifts
 * every element by the scroll bar's scrolled amount and clips it to the scroll area. touchUp maps
 * taps back into unscrolled layout coordinates to trigger the buttons; the donate path fetches
 * products on the loading thread and opens the donation screen on the render thread.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Align;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.IapBundle;
import com.zalnodor.pixly.LoadingThread;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

public class Welcome extends Panel {
	final private String hithere = "Hi there! Welcome to";
	final private String title = "PIXLY";
	final private String arteditor = "pixel art editor";
	/**
	 * totalOffset is the content height stacked so far; offset1 to offset3 hold its value after
	 * the greeting, title and subtitle, and each becomes the drop below the top margin for the
	 * next element.
	 */
	float totalOffset = 0, offset1, offset2, offset3;
	String creditsText =
			"Pixly is a work of me, Alex Example; " +
					"Who spent 2 years building from ground up and polishing this app as a dedication to my friends game developers, " +
					"now the app is free for whoever wants to draw pixel art on mobile phones." +
					"\n\nHowever, it's hard to keep making the app better with no money in return, " +
					"but instead of limiting the use of the app by making it paid, ads will be shown only when saving your work.\n\n" +
					"This way you can keep drawing with no interruptions, no ads between your brush strokes. If you can afford, you can donate by buying any IAP, that will REMOVE ALL ADS, and I'll be your friend forever!" +
					"\n\n\n\nHuge thanks to these people, Pixly wouldn't be possible without them:" +
					"\n\nLibGDX Team and contributors;" +
					"\nSam, for that awesome color pallete which all pixly icons are based on;" +
					"\n@drawing_prompts accounts;" +
					"\n@artist_one for making @shadow_prompts;" +
					"\n@artist_two for the pixly current logo and some inspirational drawings;" +
					"\nMy early testers: Jordan Smith, Casey Brown and Riley Jones;" +
					"\nAnd all of the guys who helped me by testing pixly on the TestFairy platform.";
	Pixly pixly;
	Vector2 greetingPos = new Vector2(), titlePos = new Vector2(), subtitlePos = new Vector2();
	Vector3 creditsArea = new Vector3();
	ScrollBar sb = new ScrollBar(new Rectangle());
	SimpleButton viewChangelog, donate, start;
	Rectangle scissor;
	
	/**
	 * recalcSize must run after the buttons are added, since it sets their rectangles.
	 */
	public Welcome(Pixly pixly, boolean showChangelog) {
		super(false);
		this.pixly = pixly;
		modal = true;
		viewChangelog = add(new SimpleButton("View Changelog"), Widget.MIDDLE_PRIORITY);
		donate = add(new SimpleButton("Donate"), Widget.MIDDLE_PRIORITY);
		start = add(new SimpleButton("Start Pixeling"), Widget.MIDDLE_PRIORITY);
		donate.selected = false;
		viewChangelog.selected = showChangelog;
		sb.showingBar = true;
		scissor = new Rectangle();
		recalcSize();
		// A premium user never interacts with this panel: it marks itself done at once, first
		// opening the changelog if one was requested.
		if (pixly.isPremiumUser()) {
			if (showChangelog) showChangelog();
			done = true;
		}
	}
	
	@Override public void recalcSize() {
		totalOffset = 0;
		float xs = FontUtil.dialogFont.getScaleX(), ys = FontUtil.dialogFont.getScaleY();
		greetingPos.set((Gdx.graphics.getWidth() - new GlyphLayout(FontUtil.dialogFont, hithere).width) * 0.5f, Gdx.graphics.getHeight() - Util.dp48);
		totalOffset += FontUtil.dialogFont.getLineHeight();
		offset1 = totalOffset;
		// The title is laid out at scale 10 on the shared dialog font, so its width and line
		// height are measured at that size; the saved scale is restored right after, or every
		// later text would come out ten times larger.
		FontUtil.dialogFont.getData().setScale(10);
		titlePos.set((Gdx.graphics.getWidth() - new GlyphLayout(FontUtil.dialogFont, title).width) * 0.5f, Gdx.graphics.getHeight() - Util.dp48 - offset1);
		totalOffset += FontUtil.dialogFont.getLineHeight();
		offset2 = totalOffset;
		FontUtil.dialogFont.getData().setScale(xs, ys);
		// The extra dp32 is a gap between the subtitle and the credits block.
		totalOffset += FontUtil.dialogFont.getLineHeight() + Util.dp32;
		offset3 = totalOffset;
		subtitlePos.set((Gdx.graphics.getWidth() - new GlyphLayout(FontUtil.dialogFont, arteditor).width) * 0.5f, Gdx.graphics.getHeight() - Util.dp48 - offset2);
		creditsArea.set(Util.dp48, Gdx.graphics.getHeight() - Util.dp48 - offset3, Gdx.graphics.getWidth() - Util.dp48 * 2);
		// Wraps the credits at the credits area's width (creditsArea.z) so the measured height
		// matches what draw renders.
		totalOffset += new GlyphLayout(FontUtil.dialogFont, creditsText, FontUtil.dialogFont.getColor(), creditsArea.z, Align.left, true).height;
		totalOffset += Util.dp32;
		// The three buttons split the span from btnStart to btnEnd evenly; for example, if
		// btnStart were 40, dp8 were 8 and the width 1000, btnEnd is 952 and each button is 304
		// wide less a dp4 gap.
		float btnStart = Util.dp32 + Util.dp8, btnEnd = Gdx.graphics.getWidth() - btnStart - Util.dp8;
		float btnSize = (btnEnd - btnStart) / 3;
		viewChangelog.setRect(Util.dp32 + Util.dp8, Gdx.graphics.getHeight() - Util.dp48 - totalOffset - Util.dp48, btnSize - Util.dp4, Util.dp48);
		donate.setRect(Util.dp32 + Util.dp8 + btnSize + Util.dp4, Gdx.graphics.getHeight() - Util.dp48 - totalOffset - Util.dp48, btnSize - Util.dp4, Util.dp48);
		start.setRect(Util.dp32 + Util.dp8 + (Util.dp4 + btnSize) * 2, Gdx.graphics.getHeight() - Util.dp48 - totalOffset - Util.dp48, btnSize - Util.dp4, Util.dp48);
		// Two dp48 steps cover the button row and a bottom margin, so the buttons can scroll fully
		// into view.
		totalOffset += Util.dp48;
		totalOffset += Util.dp48;
		sb.area.set(Util.dp32, Util.dp24, Gdx.graphics.getWidth() - Util.dp4 - Util.dp32 * 2, Gdx.graphics.getHeight() - Util.dp24 * 2);
		// Content taller than the area becomes scrollable; sb.scrolled later shifts every drawn y.
		sb.setSizes(sb.area.height, totalOffset);
		// Computes once the clip rectangle that draw pushes, so text and buttons scrolled outside
		// sb.area are not drawn.
		ScissorStack.calculateScissors(pixly.uicam, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), pixly.batch.getTransformMatrix(), sb.area, scissor);
		super.recalcSize();
	}
	
	@Override public void draw (SpriteBatch batch, ShapeRenderer shaper) {
		// Draws only while this panel is first in pixly.panels, so a changelog or donation screen
		// inserted at index 0 hides it.
		if (pixly.panels.indexOf(this, true) != 0) {
			return;
		}
		sb.update();
		float alpha = 1;
		Gdx.gl20.glEnable(GL20.GL_BLEND);
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		shaper.setColor(0.5f, 0.6f, 0.8f, 0.333f * alpha);
		shaper.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		shaper.setColor(0.45f, 0.5f, 0.75f, alpha * 0.5f);
		shaper.rect(sb.area.x, sb.area.y, sb.area.width, sb.area.height);
		shaper.end();
		Gdx.gl20.glDisable(GL20.GL_BLEND);
		ScissorStack.pushScissors(scissor);
		batch.begin();
		viewChangelog.draw(batch, shaper, 0, sb.scrolled);
		// The donate button is only drawn when donating is possible; touchUp applies the same
		// check so a hidden button cannot be tapped.
		if (pixly.ar.canDonate()) {
			donate.draw(batch, shaper, 0, sb.scrolled);
		}
		start.draw(batch, shaper, 0, sb.scrolled);
		FontUtil.drawSmallStrokedText(batch, FontUtil.dialogFont, greetingPos.x, greetingPos.y + sb.scrolled, Util.uniLine * 1.5f, Color.BLACK, Color.WHITE, hithere);
		// Same temporary scale-10 switch as in recalcSize; the font must be back at its saved
		// scale before the subtitle and credits are drawn.
		float xs = FontUtil.dialogFont.getScaleX(), ys = FontUtil.dialogFont.getScaleY();
		FontUtil.dialogFont.getData().setScale(10);
		FontUtil.drawSmallStrokedText(batch, FontUtil.dialogFont, titlePos.x, titlePos.y + sb.scrolled, Util.uniLine * 1.5f, Color.BLACK, Color.WHITE, title);
		FontUtil.dialogFont.getData().setScale(xs, ys);
		FontUtil.drawSmallStrokedText(batch, FontUtil.dialogFont, subtitlePos.x, subtitlePos.y + sb.scrolled, Util.uniLine * 1.5f, Color.BLACK, Color.WHITE, arteditor);
		FontUtil.drawSmallStrokedWrappedText(batch, FontUtil.dialogFont, creditsArea.x, creditsArea.y + sb.scrolled, Util.uniLine * 1.5f, creditsArea.z, Color.BLACK, Color.WHITE, creditsText);
		batch.end();
		ScissorStack.popScissors();
		// Drawn after popping the scissor so the bar itself is not clipped.
		sb.draw(shaper, batch);
		shaper.begin(ShapeRenderer.ShapeType.Line);
		shaper.setColor(0.010f, 0.030f, 0.075f, 1);
		shaper.rect(sb.area.x, sb.area.y, sb.area.width, sb.area.height);
		shaper.end();
	}
	
	@Override public void onRemoving() {
	}
	
	/**
	 * Every touch is consumed, so input never reaches panels behind this one.
	 */
	@Override public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		sb.touchDown(screenX, screenY, pointer, button);
		return true;
	}
	
	@Override public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		// A touch that ends a scroll bar drag is not treated as a button tap.
		if (sb.touchUp(screenX, screenY, pointer, button)) {
			return true;
		}
		// Flips the touch y to match the y-up layout, then subtracting scrolled brings it back to
		// unscrolled button coordinates.
		float ny = Gdx.graphics.getHeight() - screenY;
		if (sb.area.contains(screenX, ny)) {
			ny -= sb.scrolled;
			if (start.inside(screenX, ny)) {
				done = true;
			}
			if (donate.inside(screenX, ny) && pixly.ar.canDonate()) {
				LoadingThread.TaskInfo ti = new LoadingThread.TaskInfo();
				ti.runnable = new Runnable() {
					@Override
					public void run() {
						// The do-while runs before testing, and tries >= 0 still allows one more
						// call after tries reaches 0, so up to four queries run: tries goes 3, 2,
						// 1, 0, -1.
						int tries = 3;
						Array<IapBundle> products = null;
						try {
							do {
								products = pixly.ar.queryItemsForPurchase();
								tries--;
							} while (products == null && tries >= 0);
							if (products == null) {
								throw new Exception("No products could be found.");
							}
						} catch (Exception e) {
							e.printStackTrace();
							// Reports the failure and returns without opening anything, so the
							// welcome panel stays up and the user can tap donate again.
							Util.errorThread("Failed to fetch API products, are you online?\nTry again in a few seconds." + e.getMessage());
							return;
						}
						final Array<IapBundle> finalProducts = products;
						// Touching the panel list and done is deferred to the render thread
						// instead of running on the loading thread.
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								pixly.lastFoundProducts = finalProducts;
								pixly.panels.insert(0, new DonateScreen(pixly, finalProducts));
								// The welcome panel finishes only once the donation screen has
								// been inserted in front of it.
								done = true;
							}
						});
					}
				};
				ti.loadingType = "Fetching";
				ti.task = "Fetching donation values from Google Play";
				pixly.loadingThread.submitTask(ti);
			}
			if (viewChangelog.inside(screenX, ny)) {
				showChangelog();
			}
		}
		
		return true;
	}
	
	void showChangelog() {
		// Clears the request flag, records 25 under the "build" preference, and puts the changelog
		// in front so that draw hides this panel.
		viewChangelog.selected = false;
		Util.preferences.putInteger("build", 25);
		pixly.panels.insert(0, new Changelog(pixly, pixly.changelogText));
	}
	
	@Override public boolean touchDragged(int screenX, int screenY, int pointer) {
		sb.touchDragged(screenX, screenY, pointer);
		return true;
	}
}
