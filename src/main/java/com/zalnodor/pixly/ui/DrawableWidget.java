/*
 * Defines a widget drawn at a given width and height that reports which DrawingType its drawing
 * belongs to.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;

public interface DrawableWidget {
	public void draw(SpriteBatch batch, ShapeRenderer shaper, float width, float height);
	
	public DrawingType getDrawingType();

	public enum DrawingType {
		Standalone,
		FilledShapes,
		Lines,
		Sprites,
	};
}
