package com.zalnodor.pixly;

import com.badlogic.gdx.Preferences;

import java.io.OutputStream;

/**
 * An open file (image and optional animation definition) kept by a cloud service. Saving asks for
 * the output streams, writes them and then commits.
 */
public abstract class Handles {
	public Handles() {
	}

	public abstract HandleType getType();

	public abstract boolean alreadyHasAnimation();

	public abstract OutputStream getImageOutputStream();

	public abstract OutputStream getDefinitionOutputStream();

	public abstract void commitFiles(ActionResolver ar);

	public abstract String getTitle();

	public abstract void serialize(ActionResolver ar, Preferences preferences);

	public boolean isStillOpen() {
		return true;
	}

	public void setImageSize(long newSize) {
	}

	public void setDefinitionSize(long newSize) {
	}

	/** Makes sure the files can be written, then runs success (or fail). */
	public void refreshThen(Pixly pixly, Runnable fail, Runnable success) {
		success.run();
	}
}
