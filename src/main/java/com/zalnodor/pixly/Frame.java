package com.zalnodor.pixly;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

/** One layer of one animation frame: its committed pixels and a texture of them. */
public class Frame {
	public Pixmap backBuffer;
	public Texture texture;

	public Frame(Pixmap backBuffer) {
		this.backBuffer = backBuffer;
		texture = new Texture(backBuffer);
		texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
	}

	/** Uploads the back buffer into the texture again. */
	public void upload() {
		if (texture.getWidth() != backBuffer.getWidth() || texture.getHeight() != backBuffer.getHeight()) {
			texture.dispose();
			texture = new Texture(backBuffer);
			texture.setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
		} else texture.draw(backBuffer, 0, 0);
	}

	public void dispose() {
		backBuffer.dispose();
		texture.dispose();
	}
}
