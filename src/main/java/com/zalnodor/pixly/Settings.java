package com.zalnodor.pixly;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

/**
 * User settings edited by the settings pages (their rows bind these public fields by name).
 */
public class Settings {
	public boolean miniMovesOnDraw = true;
	public boolean disableZoomLimits = false;
	public Color backgroundColor = new Color(Util.backgroundColor);
	public boolean drawFrame = true;
	public float transparentGridScale = 1;
	public float frameBorderWidth = 1;
	public Vector2 pixelAR = new Vector2(1, 1);
	/** Undo memory cap in MB, -1 for no limit. */
	public int historyCapacity = 128;
	public boolean enableContinousRendering = false;
	public RotationLock lockRotation = RotationLock.Unlocked;
	public boolean immersiveMode = false;

	/** Reads the keys the settings pages store on Ok; missing keys keep the defaults. */
	public void load(Preferences p) {
		if (p.contains("backgroundColor")) backgroundColor.set(Color.valueOf(p.getString("backgroundColor")));
		pixelAR.set(p.getFloat("prefPixelARx", pixelAR.x), p.getFloat("prefPixelARy", pixelAR.y));
		miniMovesOnDraw = p.getBoolean("prefMiniMovesOnDraw", miniMovesOnDraw);
		lockRotation = RotationLock.byId(p.getInteger("prefLockRotation", lockRotation.getId()));
		immersiveMode = p.getBoolean("prefImmersiveMode", immersiveMode);
	}
}
