/*
 * Draws a shader-filled quad over rect, then a knob and an outline with the ShapeRenderer, then
 * optional centred text. The vertex array is rewritten on every draw so that the parent's offset
 * applies. A touch down inside rect starts a drag for that pointer. Each down or drag maps screenX
 * to progress and reports only real changes to the callback.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Util;

/**
 * A bar drawn by its shader over rect, with a knob at progress (0..1); touching or dragging on it
 * moves the knob and tells the callback. The mesh has a_position (screen coordinates) and a_value
 * (0 at the left edge, 1 at the right one); u_projTrans is the batch's projection and the callback
 * sets the other uniforms.
 */
public class VisualSlider extends Widget {
	public VSCallback callback;
	public float progress;
	public ShaderProgram shader;

	private Mesh mesh;
	/**
	 * Four vertices of three floats each: x, y and the value at that corner.
	 */
	private final float[] vertices = new float[12];
	private boolean dragging;
	private int pointer;

	public VisualSlider(ShaderProgram shader, float x, float y, float width) {
		this.shader = shader;
		rect.set(x, y, width, Util.dp48);
		recreateMesh();
	}

	/** Rebuilds the mesh from rect. */
	public void recreateMesh() {
		// Four vertices and no indices. The mesh is made once, and later calls only rewrite its
		// vertices.
		if (mesh == null) mesh = new Mesh(false, 4, 0, new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"),
				new VertexAttribute(VertexAttributes.Usage.Generic, 1, "a_value"));
		setVertices(0, 0);
	}

	private void setVertices(float offsetX, float offsetY) {
		float x0 = rect.x + offsetX, y0 = rect.y + offsetY, x1 = x0 + rect.width, y1 = y0 + rect.height;
		float[] v = vertices;
		// Bottom-left, bottom-right, top-left, top-right: the order a triangle strip needs to
		// cover the quad with two triangles.
		v[0] = x0; v[1] = y0; v[2] = 0;
		v[3] = x1; v[4] = y0; v[5] = 1;
		v[6] = x0; v[7] = y1; v[8] = 0;
		v[9] = x1; v[10] = y1; v[11] = 1;
		mesh.setVertices(v);
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		draw(batch, shaper, 0, 0);
	}

	/** Nothing may be begun. */
	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
		float x = rect.x + offsetX, y = rect.y + offsetY;
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		// Without a compiled shader the bar is skipped, but the knob, outline and text are still
		// drawn.
		if (shader != null && shader.isCompiled()) {
			setVertices(offsetX, offsetY);
			shader.bind();
			shader.setUniformMatrix("u_projTrans", batch.getProjectionMatrix());
			if (callback != null) callback.setShaderParams(shader);
			mesh.render(shader, GL20.GL_TRIANGLE_STRIP);
		}
		// E.g. progress 0.25 over width 200 puts the knob 50 right of x. A white strip dp4 wide
		// sits on a black one dp8 wide that reaches dp2 past the top and the bottom.
		float kx = x + MathUtils.clamp(progress, 0, 1) * rect.width;
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		shaper.setColor(Color.BLACK);
		shaper.rect(kx - Util.dp4, y - Util.dp2, Util.dp8, rect.height + Util.dp4);
		shaper.setColor(Color.WHITE);
		shaper.rect(kx - Util.dp2, y, Util.dp4, rect.height);
		shaper.end();
		shaper.begin(ShapeRenderer.ShapeType.Line);
		shaper.setColor(0.1f, 0.1f, 0.12f, 1);
		shaper.rect(x, y, rect.width, rect.height);
		shaper.end();
		if (callback != null && callback.formatsValue()) {
			String text = callback.getFormattedValue(progress);
			if (text != null) {
				FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, text);
				batch.begin();
				FontUtil.drawSmallStrokedText(batch, FontUtil.dialogFont, x + (rect.width - FontUtil.tmpGlyphs.width) * 0.5f,
						y + rect.height * 0.5f + FontUtil.dialogFont.getCapHeight() * 0.5f, Util.uniLine, Color.BLACK, Color.WHITE, text);
				batch.end();
			}
		}
	}

	private void setFromX(int screenX) {
		// Only x matters, so screen y needs no flip. E.g. rect.x 100, width 200, screenX 150 gives
		// 0.25. A zero width gives 0.
		float p = rect.width > 0 ? MathUtils.clamp((screenX - rect.x) / rect.width, 0, 1) : 0;
		// Unchanged values skip the callback and the redraw request.
		if (p == progress) return;
		progress = p;
		if (callback != null) callback.valueChanged(progress);
		Gdx.graphics.requestRendering();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		if (!visible || !rect.contains(screenX, Gdx.graphics.getHeight() - screenY)) return false;
		dragging = true;
		this.pointer = pointer;
		setFromX(screenX);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		// Only the pointer that started the drag moves the knob.
		if (!dragging || pointer != this.pointer) return false;
		setFromX(screenX);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (!dragging || pointer != this.pointer) return false;
		dragging = false;
		return true;
	}

	public interface VSCallback {
		void valueChanged(float percentage);

		void setShaderParams(ShaderProgram shader);

		String getFormattedValue(float percentage);

		boolean formatsValue();
	}
}
