/*
 * Draws a rectangle outline, optionally square or filled, from the press point to the pointer.
 * Every drag clears the tool buffer and redraws the whole shape from the fixed corner in last, so
 * only the latest rectangle is plotted; release simply runs a final drag. Holding Shift forces a
 * square and Control a fill, in addition to the options, which exist only when Util.deviceType is
 * not 2.
 */
package com.zalnodor.pixly.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.PlottingUtil;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.Workspace;
import com.zalnodor.pixly.workspaces.OptionsWorkspace;

public class RectangleTool extends Tool {

	
	Color usingColor;
	//Options
	public boolean square = false;
	public boolean filled = false;
	
	Color multiplier = new Color(1, 1, 1, 1);

	OptionsWorkspace optionsWorkspace = null;
	
	Vector2 last = new Vector2();
	int pixelsChanged = 0;
	
	Pixly pixly;
	
	public RectangleTool(Pixly pixly) {
		this.pixly = pixly;
		icon = pixly.atlases.get("Toolbar").get("rect");

		// With no options workspace, haveOptionsWorkspace returns false.
		if (Util.deviceType != 2) {
			optionsWorkspace = new OptionsWorkspace(pixly, icon, getName());
			optionsWorkspace.registerBoolean(this, "Perfect Square", "square");
			optionsWorkspace.registerBoolean(this, "Fill", "filled");
		}		
	}
	
	public boolean isSquare() {
		return square || Gdx.input.isKeyPressed(Keys.SHIFT_LEFT) || Gdx.input.isKeyPressed(Keys.SHIFT_RIGHT);
	}
	
	public boolean isFilled() {
		return filled || Gdx.input.isKeyPressed(Keys.CONTROL_LEFT) || Gdx.input.isKeyPressed(Keys.CONTROL_RIGHT);
	}
	
	/**
	 * Buttons other than 1 and 2 keep the color from the previous press.
	 */
	public void press(float x, float y, int button) {
		// 1 draws with the primary color, 2 with the secondary one
		switch (button) {
		case 1:
			usingColor = pixly.primaryColor;
			break;
		case 2:
			usingColor = pixly.secondaryColor;
		}
				
		pixly.toolBuffer.begin();	
		// Cleared to the drawing color's RGB with zero alpha.
		Gdx.gl20.glClearColor(usingColor.r, usingColor.g, usingColor.b, 0);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Pixly.prepareBrush();
		
		pixelsChanged += pixly.drawBrush((int) x, (int) y, usingColor);
					
		pixly.toolBuffer.end();					
		pixly.plotToolToTex(multiplier.set(1, 1, 1, pixly.getOpacity()));
		
		// last stays the fixed corner for every following drag, since drag never moves it.
		last.set(x, y);
	}
	
	public void drag(float x, float y) {		
		pixly.read(pixly.getBackBuffer());
		
		pixly.toolBuffer.begin();
		Gdx.gl20.glClearColor(usingColor.r, usingColor.g, usingColor.b, 0);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Pixly.prepareBrush();
		
		// Reset because each drag redraws the whole shape, so only the current rectangle's count
		// is kept.
		pixelsChanged = 0;

		// When the pointer is on the corner pixel, a single stamp is drawn.
		if ((int) last.x == (int) x && (int) last.y == (int) y) {
			pixelsChanged += pixly.drawBrush((int) x, (int) y, usingColor);

			pixly.toolBuffer.end();
			pixly.plotToolToTex(multiplier.set(1, 1, 1, pixly.getOpacity()));
			return;
		}
		
		int rx = (int) -last.x + (int) x;
		int ry = (int) -last.y + (int) y;
		
		if (isSquare()){
			// Both sides take the longer extent and keep their signs, and a zero extent becomes
			// positive: rx 5, ry -2 gives 5, -5, and rx 0, ry 3 gives 3, 3.
			float cc = Math.round(Math.max(Math.abs(rx), Math.abs(ry)));
			rx = (int) (cc*Math.signum(rx));
			if (rx == 0) rx = (int) cc;
			ry = (int) (cc*Math.signum(ry));
			if (ry == 0) ry = (int) cc;
		}
				
		IntArray posList = PlottingUtil.RectanglePlotting( (int) last.x, (int) last.y, (int) last.x + rx, (int) last.y + ry);	
		
		// Outline points are drawn between continuousBrushStart and continuousBrushEnd.
		pixly.continuousBrushStart();
		for (int i = 0; i < posList.size; i += 2){
			int x2 = posList.get(i),
				y2 = posList.get(i+1);
			pixelsChanged += pixly.continuousBrushDraw(x2, y2, usingColor);
		}
		pixly.continuousBrushEnd();
		
		if (isFilled()){
			// Receives the corner and signed extents, which are negative when dragging up or left.
			pixly.fillArea((int)last.x, (int)last.y, rx, ry, usingColor); 
		}
		
		pixly.toolBuffer.end();			
		pixly.plotToolToTex(multiplier.set(1, 1, 1, pixly.getOpacity()));
	}
		
	@Override
	public void release(float x, float y) {
		drag(x, y);
		
	}
	
	@Override
	public boolean changesMade() {		
		// Logs the count before reporting it.
		Gdx.app.log("pixels changed", ""+pixelsChanged);
		return pixelsChanged > 0;	
	}

	@Override
	public boolean haveOptionsWorkspace() {
		return (optionsWorkspace != null);
	}

	@Override
	public Workspace getOptionsWorkspace() {
		return optionsWorkspace;
	}

	public String getName() {
		return "Rectangle";
	}
}
