package com.zalnodor.pixly;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

/** One row of the main menu: an icon, a name and what it does. */
public class MenuItem {
	public Action action;
	public String name;
	public TextureRegion texture;

	public MenuItem(Action action, String name, TextureRegion texture) {
		this.action = action;
		this.name = name;
		this.texture = texture;
	}

	public interface Action {
		void trigger(Pixly p);

		default void dispose() {
		}
	}
}
