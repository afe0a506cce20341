/*
 * Paints a brush stroke whose color keeps changing: it cycles through hues, between the primary
 * and secondary colors, or along a chosen palette. press resets the cycle and stamps one point,
 * drag fills the Bresenham line from the last point to the new one, and drawUI keeps stamping at
 * the last point while pressed when the Time method is active. Every stamp goes through putPixel,
 * and the color advances per stamp in Pixel mode, once per drag call in Motion mode and once per
 * drawn frame in Time mode. Painting happens inside toolBuffer begin/end and is then plotted with
 * the current opacity as alpha.
 */
package com.zalnodor.pixly.tools;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntArray;
import com.zalnodor.pixly.ColorUtil;
import com.zalnodor.pixly.Palette;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.PlottingUtil;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.Workspace;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.QuickList;
import com.zalnodor.pixly.ui.VisualSlider;
import com.zalnodor.pixly.workspaces.OptionsWorkspace;

public class RainbowBrush extends Tool {
	/**
	 * Hue is in degrees and saturation and brightness in percent, matching what the sliders write
	 * (0-360 and 0-100) and what HSBtoRGB receives.
	 */
	public float currentH = 0, currentS = 70, currentB = 80;
	/**
	 * Slider fraction from 0 to 1, where 0.5 means no change and lower values run the cycle
	 * backwards; in Rainbow mode the hue step is speed*360-180 degrees, so the default 0.515 gives
	 * 5.4 degrees.
	 */
	public float speed = .515f;
	/**
	 * Position in the PrimarySecondary or Palette cycle, kept within [0, 2) for the former and [0,
	 * palette size) for the latter; its fraction is the blend amount.
	 */
	public float currentT = 0;

	public Method method = Method.Pixel;
	public Range range = Range.Rainbow;
	

	/**
	 * Reused for every plot so no Color is allocated per stamp; only its alpha, set to the current
	 * opacity, varies.
	 */
	Color multiplier = new Color(1, 1, 1, 1);
	
	/**
	 * Set by press and cleared by release or abort; drawUI paints in Time mode only while it is
	 * true.
	 */
	boolean pressing = false;
	/**
	 * Start of the next drag segment and the point that Time mode stamps.
	 */
	Vector2 last = new Vector2();

	/**
	 * Sum of the counts returned by drawBrush since the last press; changesMade reports whether it
	 * is above zero.
	 */
	int pixelsChanged = 0;
	
	Pixly pixly;
	OptionsWorkspace optionsWorkspace; 
	
	Palette selectedPalette;
	Color currentColor;
	
	public RainbowBrush(final Pixly pixly) {
		this.pixly = pixly;
		myBrushSize = 3;
		icon = pixly.atlases.get("Toolbar").get("rainbowBrush");

		// Defaults to palette index 6, or to the last palette when there are fewer.
		this.selectedPalette = pixly.palettes.get(Math.min(6, pixly.palettes.size - 1));
		this.currentColor = new Color(1, 1, 1, 1);
		
		optionsWorkspace = new OptionsWorkspace(pixly, icon, getName());
		optionsWorkspace.registerEnum(this, "Change color by", "method");	
		optionsWorkspace.registerEnum(this, "Cycle through", "range");
		optionsWorkspace.registerButton("Selected Palette","Pick", new Button.Callback() {		
			public void trigger() {
				// The list starts empty and receives the palette names below in the same order, so
				// a chosen index matches pixly.palettes.
				QuickList list = new QuickList(pixly, new String[]{ } , new QuickList.QuickListCallback(){

					public void triggerChoose(int chosen) {
						// -1 means nothing was picked, so the current palette stays.
						if (chosen == -1) return;
						selectedPalette = pixly.palettes.get(chosen);
						// Restarting at 0 keeps currentT inside the new palette, which may have
						// fewer entries.
						currentT = 0;
					}
					
				}, 0, 0, -1);
				String [] arr = new String[pixly.palettes.size];
				for (int i = 0; i < pixly.palettes.size; i++){
					arr[i] = pixly.palettes.get(i).name;
				}
				list.items = arr;
				list.invert = true;
				
				// libGDX input y counts from the top, so it is flipped to a bottom-up coordinate
				// for placing the list.
				list.quickShow(Gdx.input.getX(), Gdx.graphics.getHeight() - Gdx.input.getY());
			}
			
		});
	
		optionsWorkspace.registerVisualSlider(new VisualSlider.VSCallback() {			
			public void valueChanged(float percentage) {
				speed = percentage;
			}

			public void setShaderParams(ShaderProgram shaderProgram) {
				shaderProgram.setUniformf("u_off", 0);
				shaderProgram.setUniformf("u_origin", 1, 0, 1);
				
			}

			// Rainbow shows the hue step in degrees, e.g. 0.75 gives 90. The other ranges show the
			// curved step that nextColor adds to currentT, as a percentage: 0.5 gives 0% and 1
			// gives 100%.
			public String getFormattedValue(float percentage) {				
				switch (range){
				case Rainbow:			
					return "Speed:"+Math.round(percentage*360 - 180)+"\ufffd";
				case Palette:
				case PrimarySecondary:
					float x = percentage*2 - 1;
					float speed = (float) (Math.pow(Math.abs(x), Util.phi)*Math.signum(x));
					return "Speed:"+Math.round(speed*1000)/10f+"%";
				}
				return null;
			}

			public boolean formatsValue() {
				return true;
			}
			
		}, pixly.colorDialog.colorSystems[1].getParameters()[2].shader, new OptionsWorkspace.PercentageCallback() {					
			public float get() {
				return speed;
			}			
		});
		
		
		// The hue, saturation and brightness sliders map 0..1 onto 0..360 or 0..100 and pass the
		// current color, scaled to 0..1, to the shader as u_origin.
		optionsWorkspace.registerVisualSlider(new VisualSlider.VSCallback() {			
			public void valueChanged(float percentage) {
				currentH = percentage*360;
			}		
			public void setShaderParams(ShaderProgram shaderProgram) {
				shaderProgram.setUniformf("u_off", 0);
				shaderProgram.setUniformf("u_origin", currentH/360f, currentS/100f, currentB/100f);								
			}
			public String getFormattedValue(float percentage) {
				return "Hue:"+Math.round(percentage*360)+"\ufffd";	
			}
			public boolean formatsValue() {
				return true;
			}
			
		}, pixly.colorDialog.colorSystems[1].getParameters()[2].shader, new OptionsWorkspace.PercentageCallback() {					
			public float get() {
				return currentH/360f;
			}			
		});
		
		optionsWorkspace.registerVisualSlider(new VisualSlider.VSCallback() {			
			public void valueChanged(float percentage) {
				currentS = percentage*100;
			}		
			public void setShaderParams(ShaderProgram shaderProgram) {
				shaderProgram.setUniformf("u_off", 0);
				shaderProgram.setUniformf("u_origin", currentH/360f, currentS/100f, currentB/100f);								
			}
			public String getFormattedValue(float percentage) {
				return "Saturation:"+Math.round(percentage*100)+"%";	
			}
			public boolean formatsValue() {
				return true;
			}
			
		}, pixly.colorDialog.colorSystems[1].getParameters()[1].shader, new OptionsWorkspace.PercentageCallback() {					
			public float get() {
				return currentS/100f;
			}			
		});
		
		optionsWorkspace.registerVisualSlider(new VisualSlider.VSCallback() {			
			public void valueChanged(float percentage) {
				currentB = percentage*100;
			}		
			public void setShaderParams(ShaderProgram shaderProgram) {
				shaderProgram.setUniformf("u_off", 0);
				shaderProgram.setUniformf("u_origin", currentH/360f, currentS/100f, currentB/100f);								
			}
			public String getFormattedValue(float percentage) {
				return "Brightness:"+Math.round(percentage*100)+"%";	
			}
			public boolean formatsValue() {
				return true;
			}
			
		}, pixly.colorDialog.colorSystems[1].getParameters()[0].shader, new OptionsWorkspace.PercentageCallback() {					
			public float get() {
				return currentB/100f;
			}			
		});
	}
		
	/**
	 * Sets currentColor from the current cycle position and only then advances the position, so
	 * the color lags the position by one step.
	 */
	void nextColor(){
		switch (range){
		case Rainbow:
			ColorUtil.HSBtoRGB(currentColor, currentH, currentS, currentB);
			// Example: hue 350 at the default speed becomes 355.4.
			currentH = (currentH + ((speed*360f) - 180)) % 360;
			break;
        case PrimarySecondary: {
            // T below 1 blends primary toward secondary and T from 1 to 2 blends back, so the
            // color swings to the secondary color and returns before wrapping at 2.
            if (currentT < 1) {
                currentColor.set(pixly.primaryColor).lerp(pixly.secondaryColor, currentT);
            } else if (currentT <= 2) {
                currentColor.set(pixly.secondaryColor).lerp(pixly.primaryColor, currentT - 1);
            }

            //there's got to be a simpler way to write this...
            float x = (speed*2 - 1);
            // The step keeps the sign of speed*2-1 and raises its size to the power Util.phi, so
            // settings near 0.5 give very small steps and the slider ends give a full step of 1.
            float s = (float) (Math.pow(Math.abs(x), Util.phi)*Math.signum(x));
            currentT = (currentT + s) % 2f;
            while (currentT < 0) currentT = currentT + 2;

            break;
        }

        case Palette:
			// The integer part picks the entry and the fraction blends toward the next one,
			// wrapping from the last entry to the first; with 4 colors, 3.25 is entry 3 blended
			// 25% toward entry 0.
			int renderIndex = (int) currentT;
			
			if (renderIndex >= 0 && renderIndex < selectedPalette.colors.size) {			
				currentColor.set(selectedPalette.colors.get(renderIndex));						
				Color nextEntry = selectedPalette.colors.get((renderIndex + 1) % selectedPalette.colors.size);					
				currentColor.lerp(nextEntry, currentT - renderIndex);
			}
		
			float x = (speed*2 - 1);
			float s = (float) (Math.pow(Math.abs(x), Util.phi)*Math.signum(x));
			currentT = (currentT + s) % selectedPalette.colors.size;
			while (currentT < 0) currentT = selectedPalette.colors.size + currentT;
			break;
		}
	}
	
	/**
	 * Rainbow continues from the current hue while the other ranges restart at their first color;
	 * the buffer is cleared to transparent so each stroke starts empty.
	 */
	public void press(float x, float y, int b) {		
		switch (range){
		case Rainbow:
			ColorUtil.HSBtoRGB(currentColor, currentH, currentS, currentB);		
			break;
		case PrimarySecondary:
			currentT = 0;
			currentColor.set(pixly.primaryColor);
			break;
		case Palette:
			currentT = 0;
			currentColor.set(selectedPalette.colors.get(0));
			break;
		
		}
		
		pixelsChanged = 0;
		
		pixly.toolBuffer.begin();
		Gdx.gl20.glClearColor(0, 0, 0, 0);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Pixly.prepareBrush();
		
		putPixel((int) x, (int) y);
		
		pixly.toolBuffer.end();
		Pixly.prepareBrush();
		// The multiplier's alpha applies the tool opacity when the buffer is plotted.
		pixly.plotToolToTex(multiplier.set(1, 1, 1, pixly.getOpacity()));
		
		last.set(x, y);
		pressing = true;
	}
	
	/**
	 * In Pixel mode the color advances after every stamp, including each point of a dragged line.
	 */
	public void putPixel(int x, int y){			
		pixelsChanged +=  pixly.drawBrush(x, y, currentColor); 
		if (method == Method.Pixel) {
			nextColor();
		}
	}
	
	public void drag(float x, float y) {		
		// Integer pixel positions decide; a move within one pixel paints nothing, though Motion
		// mode still advances the color below.
		if ((int) last.x != (int) x || (int) last.y != (int) y) {
			pixly.read(pixly.getBackBuffer());		
			
			// Returns flat x,y pairs, hence the stride of 2 in the loop.
			IntArray posList = PlottingUtil.bresenham( (int) last.x, (int) last.y, (int) x, (int) y);
										
			// Unlike press, the buffer is not cleared here, so the points painted earlier in the
			// stroke stay.
			pixly.toolBuffer.begin();
			Pixly.prepareBrush();
									
			// The first point is the previous position, which has already been painted
			for (int i = 2; i < posList.size; i += 2) {
				putPixel(posList.get(i), posList.get(i+1));			
			}
					
			pixly.toolBuffer.end();			
			Pixly.prepareBrush();		
			pixly.plotToolToTex(multiplier.set(1, 1, 1, pixly.getOpacity()));
		}
		if (method == Method.Motion) nextColor();
		last.set(x, y);
	}
	
	public void drawUI(SpriteBatch batch, ShapeRenderer sr) {
		if (pressing && method == Method.Time) {	
		
			switch (range){
			case Rainbow:
				// Time mode scales the step by frame time times 10: a 5.4 degree step at 60 frames
				// per second gives 0.9 degrees per frame.
				currentH = (currentH + ((speed*360f) - 180)*Gdx.graphics.getDeltaTime()*10) % 360;
				ColorUtil.HSBtoRGB(currentColor, currentH, currentS, currentB);		
				break;
			case PrimarySecondary: {
				if (currentT <= 1) {
					currentColor.set(pixly.primaryColor).lerp(pixly.secondaryColor, currentT);
				} else if (currentT <= 2) {
					currentColor.set(pixly.secondaryColor).lerp(pixly.primaryColor, currentT - 1.f);
				}
				float x = (speed*2 - 1);
				float s = (float) (Math.pow(Math.abs(x), Util.phi)*Math.signum(x));
				currentT = (currentT + s * Gdx.graphics.getDeltaTime() * 10) % 2f;
                while (currentT < 0){currentT = currentT + 2;}
				break;
			}
			case Palette:
				int renderIndex = (int) currentT;
						
				if (renderIndex >= 0 && renderIndex < selectedPalette.colors.size) {			
					currentColor.set(selectedPalette.colors.get(renderIndex));						
					Color nextEntry = selectedPalette.colors.get((renderIndex + 1) % selectedPalette.colors.size);					
					currentColor.lerp(nextEntry, currentT - renderIndex);
				}
			
				float x = (speed*2 - 1);
				float s = (float) (Math.pow(Math.abs(x), Util.phi)*Math.signum(x));
				currentT = (currentT + s*Gdx.graphics.getDeltaTime()*10) % selectedPalette.colors.size;
				while (currentT < 0) currentT = selectedPalette.colors.size + currentT;
				break;
			}
				
			pixly.read(pixly.getBackBuffer());

			pixly.toolBuffer.begin();	
			Pixly.prepareBrush();
			
			// Stamps at the last position, so a held, still pointer keeps changing color there.
			putPixel((int) last.x, (int) last.y);
						
			pixly.toolBuffer.end();					
			Pixly.prepareBrush();			
			pixly.plotToolToTex(multiplier.set(1, 1, 1, pixly.getOpacity()));
		}
	}
	
	public void release(float x, float y) {
		// Paints the final segment to the release point before Time updates stop.
		drag(x, y);
		pressing = false;	
	}	

	
	@Override
	public void abort() {
		// Stops Time painting without painting more; pixelsChanged keeps its count.
		pressing = false;
	}
	
	public enum Method {
		Pixel,
		Motion,
		Time
	}
	
	public enum Range {
		Rainbow("Rainbow"),
		PrimarySecondary("Primary and Secondary colors"),
		Palette("A given palette");
		
		String v;
		Range(String v){
			this.v = v;
		}
		
		/**
		 * Gives the descriptive label instead of the constant name.
		 */
		public String toString() {
			return v;
		}
	
	}
		
	public boolean changesMade() {		
		return pixelsChanged > 0;	
	}

	public Workspace getOptionsWorkspace() {
		return optionsWorkspace;
	}

	public String getName() {
		return "Rainbow Brush";
	}

	public boolean haveOptionsWorkspace() {
		return true;
	}
}
