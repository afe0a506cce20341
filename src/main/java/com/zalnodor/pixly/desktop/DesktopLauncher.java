/*
 * Starts the program with the desktop resolver and a 1280×720 window without audio. It replaces
 * libGDX's text input with a Swing dialog run on its own thread, and posts the answer back to the
 * render thread. main returns from start only after the application ends.
 */
package com.zalnodor.pixly.desktop;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.zalnodor.pixly.Pixly;

import javax.swing.JOptionPane;

/** Starts the desktop build. */
public class DesktopLauncher {
	public static void main(String[] args) {
		start(new Pixly(new DesktopActionResolver()), config());
		// The Lwjgl3Application constructor runs the main loop and returns only when the
		// application ends; exit then stops the JVM even if Swing threads are still alive.
		System.exit(0);
	}

	public static Lwjgl3ApplicationConfiguration config() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Pixly");
		config.setWindowedMode(1280, 720);
		config.disableAudio(true);
		return config;
	}

	/** Runs the program until it ends; text input is asked for with a Swing dialog. */
	public static void start(ApplicationListener pixly, Lwjgl3ApplicationConfiguration config) {
		new Lwjgl3Application(pixly, config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					@Override
					public void getTextInput(final Input.TextInputListener listener, final String title, final String text, String hint) {
						// The modal Swing dialog blocks its thread, so it runs off the render
						// thread to keep frames going.
						new Thread(new Runnable() {
							@Override
							public void run() {
								// The text argument pre-fills the field; a cancel or close returns
								// null.
								final String answer = (String) JOptionPane.showInputDialog(null, title, "Pixly", JOptionPane.QUESTION_MESSAGE, null, null, text);
								// The listener is called on the render thread, so it may touch
								// game state.
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										if (answer == null) listener.canceled();
										else listener.input(answer);
									}
								});
							}
						}).start();
					}
				};
			}
		};
	}
}
