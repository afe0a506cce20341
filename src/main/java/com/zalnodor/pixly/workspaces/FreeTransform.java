package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.Workspace;
import com.zalnodor.pixly.ui.SimpleButton;

/**
 * Moves and scales the current layer's content (the selected pixels, or all of them), or the
 * pasted pixels, over the layer. Dragging inside moves it, dragging a corner scales it (nearest
 * neighbour), Ok stamps it into the layer with one undo step, BACK/ESC or Cancel leaves the layer
 * as it was.
 */
public class FreeTransform extends Workspace {
	/** Set by Pixly.pasteSelected: the pixels to float instead of the layer's own. */
	public Pixmap pasting;
	Pixmap floating, base;
	/** Where the floating pixels go, in Pixmap coordinates (row 0 at the top). */
	final Rectangle target = new Rectangle();
	final Rectangle start = new Rectangle();
	final Vector3 temp = new Vector3(), from = new Vector3();
	int pointer = -1, corner = -1;

	SimpleButton okButton = new SimpleButton("Ok");
	SimpleButton cancelButton = new SimpleButton("Cancel");

	public FreeTransform(Pixly pixly) {
		super(pixly);
	}

	@Override
	public void start() {
		Pixmap layer = pixly.getBackBuffer();
		base = Pixly.copy(layer);
		if (pasting != null) {
			floating = pasting;
			pasting = null;
		} else {
			floating = Pixly.copy(layer);
			for (int y = 0; y < layer.getHeight(); y++)
				for (int x = 0; x < layer.getWidth(); x++) {
					if (pixly.selection.allows(x, y)) base.drawPixel(x, y, 0);
					else floating.drawPixel(x, y, 0);
				}
		}
		target.set(0, 0, floating.getWidth(), floating.getHeight());
		recalcSize();
		update();
	}

	@Override
	public void recalcSize() {
		okButton.setRect(Gdx.graphics.getWidth() - Util.dp8 - Util.dp48phi2, Gdx.graphics.getHeight() - Util.dp8 - Util.dp48, Util.dp48phi2, Util.dp48);
		cancelButton.setRect(Gdx.graphics.getWidth() - Util.dp8 * 2 - Util.dp48phi2 * 2, Gdx.graphics.getHeight() - Util.dp8 - Util.dp48, Util.dp48phi2, Util.dp48);
	}

	/** The layer with the floating pixels stamped at the target. */
	Pixmap compose() {
		Pixmap result = Pixly.copy(base);
		result.setBlending(Pixmap.Blending.SourceOver);
		result.setFilter(Pixmap.Filter.NearestNeighbour);
		result.drawPixmap(floating, 0, 0, floating.getWidth(), floating.getHeight(),
				(int) target.x, (int) target.y, (int) target.width, (int) target.height);
		result.setBlending(Pixmap.Blending.None);
		return result;
	}

	void update() {
		Pixmap pm = compose();
		pixly.read(pm);
		pm.dispose();
	}

	public void ok() {
		pixly.mementoManager.registerSnapshot("Free Transform", pixly.atlases.get("MainMenu").get("resize"));
		Pixmap pm = compose();
		pixly.getBackBuffer().setBlending(Pixmap.Blending.None);
		pixly.getBackBuffer().drawPixmap(pm, 0, 0);
		pm.dispose();
		pixly.read(pixly.getBackBuffer());
		pixly.changes = true;
		end();
	}

	public void cancel() {
		pixly.read(pixly.getBackBuffer());
		end();
	}

	@Override
	public void end() {
		floating.dispose();
		base.dispose();
		super.end();
	}

	@Override
	public boolean keyDown(int keycode) {
		if (keycode == Input.Keys.BACK || keycode == Input.Keys.ESCAPE) cancel();
		else if (keycode == Input.Keys.ENTER) ok();
		return true;
	}

	/** The pointer in Pixmap coordinates. */
	Vector3 toImage(int screenX, int screenY) {
		pixly.camera.unproject(temp.set(screenX, screenY, 0));
		return temp.set(temp.x, pixly.imageHeight - temp.y, 0);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		float ny = Gdx.graphics.getHeight() - screenY;
		if (okButton.inside(screenX, ny)) ok();
		else if (cancelButton.inside(screenX, ny)) cancel();
		else {
			this.pointer = pointer;
			from.set(toImage(screenX, screenY));
			start.set(target);
			// A corner is grabbed within a quarter of the smaller side, at least one pixel.
			float reach = Math.max(1, Math.min(target.width, target.height) / 4);
			corner = -1;
			for (int i = 0; i < 4; i++) {
				float cx = target.x + (i % 2) * target.width, cy = target.y + (i / 2) * target.height;
				if (Math.abs(from.x - cx) <= reach && Math.abs(from.y - cy) <= reach) corner = i;
			}
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (pointer != this.pointer) return true;
		Vector3 p = toImage(screenX, screenY);
		int dx = Math.round(p.x - from.x), dy = Math.round(p.y - from.y);
		if (corner < 0) target.setPosition(start.x + dx, start.y + dy);
		else {
			float x0 = start.x, y0 = start.y, x1 = start.x + start.width, y1 = start.y + start.height;
			if (corner % 2 == 0) x0 = Math.min(x1 - 1, x0 + dx);
			else x1 = Math.max(x0 + 1, x1 + dx);
			if (corner / 2 == 0) y0 = Math.min(y1 - 1, y0 + dy);
			else y1 = Math.max(y0 + 1, y1 + dy);
			target.set(x0, y0, x1 - x0, y1 - y0);
		}
		update();
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (pointer == this.pointer) this.pointer = -1;
		return true;
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		pixly.drawArtboard();
		shaper.setProjectionMatrix(pixly.camera.combined);
		shaper.begin(ShapeRenderer.ShapeType.Line);
		shaper.setColor(Color.YELLOW);
		shaper.rect(target.x, pixly.imageHeight - target.y - target.height, target.width, target.height);
		shaper.end();
		shaper.setProjectionMatrix(pixly.uicam.combined);
		batch.setProjectionMatrix(pixly.uicam.combined);
		batch.begin();
		okButton.draw(batch);
		cancelButton.draw(batch);
		batch.end();
	}
}
