/*
 * Draws a modal donation panel where a slider picks one of the supplied IapBundle products. The
 * first and last prices are shown at the slider's ends, and the chosen price appears on the slider
 * itself. Pressing Donate maps the slider position to a product index and queues
 * ActionResolver.buyItem through pixly.loadingThread. Pressing Back, or no longer being first in
 * pixly.panels, sets done. The products array must not be empty, because draw reads its first and
 * last entries.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.IapBundle;
import com.zalnodor.pixly.LoadingThread;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

public class DonateScreen extends Panel {
	Pixly pixly;
	
	Sprite moneyLowSprite;
	Sprite moneyHighSprite;
	
	Array<IapBundle> products;
	Rectangle area, scissor;
	SimpleButton back;
	SimpleButton donateButton;
	VisualSlider donationSlider;
	
	
	
	@Override
	public void recalcSize() {
		// The area keeps a dp32 margin on the left, dp24 at top and bottom, and dp32 plus dp4 on
		// the right.
		area.set(
				Util.dp32,
				Util.dp24,
				Gdx.graphics.getWidth()-Util.dp4-Util.dp32*2,
				Gdx.graphics.getHeight()-Util.dp24*2);
		
		// Landscape puts Back and Donate side by side on one row. Portrait stacks Donate above a
		// full-width Back, so the slider row is derived from donateButton's top afterwards.
		if(Util.getCurrentDeviceOrientation()==Input.Orientation.Landscape) {
			back.setRect(
					area.x+Util.dp8, 
					area.y+Util.dp8, 
					Util.dp48phi3, 
					Util.dp48);
			donateButton.setRect(
					area.x+area.width-Util.dp8-Util.dp48phi3, 
					area.y+Util.dp8, 
					Util.dp48phi3, 
					Util.dp48);
		} else {
			back.setRect(
					area.x+Util.dp8, 
					area.y+Util.dp8, 
					area.width-Util.dp16, 
					Util.dp48);
			donateButton.setRect(
					area.x+Util.dp8, 
					back.getRect().y+back.getRect().height+Util.dp8, 
					area.width-Util.dp16, 
					Util.dp48);
		}
		
		// Puts the slider row dp24 above the donate button's top, offset again by area.y.
		float secondY = area.y+Util.dp24+donateButton.getRect().y+donateButton.getRect().height;
		
		moneyLowSprite.setPosition(area.x+Util.dp8, secondY);
		moneyHighSprite.setPosition(area.x+area.width-Util.dp8-Util.dp48, secondY);
		
		// The slider spans the gap between the two dp48 money icons, leaving dp8 between it and
		// each icon.
		donationSlider.rect.x = area.x+Util.dp16+Util.dp48;
		donationSlider.rect.y = secondY;
		donationSlider.rect.width = area.width-Util.dp32-Util.dp48*2;
		// The mesh depends on the slider's rect, so it is rebuilt after every resize.
		donationSlider.recreateMesh();
		
		super.recalcSize();
	}

	public DonateScreen(final Pixly pixly, Array<IapBundle> finalProducts) {
		super(false);
		this.pixly = pixly;
		
		moneyLowSprite = new Sprite(pixly.atlases.get("MainMenu").get("money_low"));
		moneyHighSprite = new Sprite(pixly.atlases.get("MainMenu").get("money_high"));
		
		moneyLowSprite.setSize(Util.dp48, Util.dp48);
		moneyHighSprite.setSize(Util.dp48, Util.dp48);
		
		modal=true;
		products=finalProducts;
		
		area = new Rectangle();
		scissor = new Rectangle();
		
		back = add(new SimpleButton("Back"), Widget.MIDDLE_PRIORITY);
		donateButton = add(new SimpleButton("Donate"), Widget.MIDDLE_PRIORITY);
		donationSlider = add(new VisualSlider(Util.blendShader, 0, 0, 0), Widget.MIDDLE_PRIORITY);
		donationSlider.callback = new VisualSlider.VSCallback() {
			Color color1 = new Color(0xf1dea4ff);
			Color color2 = new Color(0xf4ed31ff);
			
			@Override
			public void valueChanged(float percentage) {
				
			}
			
			@Override
			public void setShaderParams(ShaderProgram shader) {
				shader.setUniformf("u_color1", color1);
				shader.setUniformf("u_color2", color2);
			}
			
			@Override
			public String getFormattedValue(float percentage) {
				// Maps the 0..1 slider value to the nearest product index. For example, with 5
				// products at 0.4, round(0.4*4) = round(1.6) = 2, so products.get(2)'s price is
				// shown. An out-of-range index is caught and shown as "??".
				float scaledIndex = Math.round(percentage*(products.size-1));
				IapBundle bundle=null;
				try {
					bundle = products.get((int)scaledIndex);
				}catch(Exception e) {}
				return bundle!=null?bundle.getPrice():"??";
			}
			
			@Override
			public boolean formatsValue() {
				return true;
			}
		};
		// Starts the slider 40% along, which with 6 products selects round(0.4*5) = 2.
		donationSlider.progress=0.4f;
		
		recalcSize();
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		// The panel only draws while it is first in pixly.panels; once another panel is ahead of
		// it, it marks itself done and stops.
		if(pixly.panels.indexOf(this, true) != 0) { done=true; return; }
		
		float alpha = 1.0f;
		
		// Blending is on only for the translucent backdrop and panel fill, and is turned off
		// before the batch draws text and sprites.
		Gdx.gl20.glEnable(GL20.GL_BLEND);
		
		shaper.begin(ShapeRenderer.ShapeType.Filled);
		shaper.setColor(0.5f, 0.6f, 0.8f, alpha*0.333f);
		shaper.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		shaper.setColor(0.45f, 0.5f, 0.75f, alpha*0.5f);
		shaper.rect(area.x, area.y, area.width, area.height);
		shaper.end();
		Gdx.gl20.glDisable(GL20.GL_BLEND);
		
		batch.begin();
		 FontUtil.drawSmallStrokedWrappedText(
				 batch, 
				 FontUtil.dialogFont, 
				 area.x+Util.dp8, 
				 area.y+area.height-Util.dp8, 
				 Util.uniLine*1.5f, 
				 area.width-Util.dp16, 
				 Color.BLACK, 
				 Color.WHITE, 
				"Donating is a way to show how much you like the app! " +
				"You don't need to donate to use the app features, but donating is recommended to help the app development.\n\n" +
				"Also, all the interstitial ads when saving will be gone for all your devices if you donate any value!");
		 
		 FontUtil.drawSmallStrokedText(
				 batch,
				 FontUtil.dialogFont,
				 area.x+Util.dp8,
				 donationSlider.rect.y+(Util.dp48)+Util.dp8+FontUtil.dialogFont.getCapHeight(),
				 Util.uniLine*1.5f,
				 Color.BLACK,
				 Color.WHITE,
				 "How much would you want to donate?");
		 
		 back.draw(batch);
		 donateButton.draw(batch);
		 
		 moneyLowSprite.draw(batch);
		 moneyHighSprite.draw(batch);
		batch.end();
		
		// The slider is drawn between the two batch passes, outside begin/end, because its draw
		// takes both the batch and the shape renderer.
		donationSlider.draw(batch,shaper);
		
		batch.begin();
		 // The end labels read products at index 0 and size-1, so an empty array would fail here.
		 FontUtil.drawSmallStrokedText(
				 batch, 
				 FontUtil.small24pt, 
				 area.x+Util.dp12, 
				 donationSlider.rect.y-Util.dp4, 
				 Util.uniLine*1.5f, 
				 Color.BLACK, 
				 Color.WHITE, 
				 products.get(0).getPrice());
		 
		 FontUtil.drawSmallStrokedText(
				 batch, 
				 FontUtil.small24pt, 
				 area.x+area.width-Util.dp8-Util.dp48, 
				 donationSlider.rect.y-Util.dp4, 
				 Util.uniLine*1.5f, 
				 Color.BLACK, 
				 Color.WHITE, 
				 products.get(products.size-1).getPrice());
		batch.end();
		
		shaper.begin(ShapeRenderer.ShapeType.Line);
		shaper.setColor(0.01f, 0.03f, 0.075f, alpha*1f);
		shaper.rect(area.x, area.y, area.width, area.height);
		shaper.end();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Every touch returns true, so nothing behind this modal panel reacts; the slider's own
		// result is ignored.
		if(donationSlider.touchDown(screenX, screenY, pointer, button)){
			//do nothing
		}
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if(donationSlider.touchDragged(screenX, screenY, pointer)){
			//do nothing
		}
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if(donationSlider.touchUp(screenX, screenY, pointer, button)) {
			//do nothing
		} else {
			// Button rectangles use a bottom-left origin while touch Y counts from the top, so Y
			// is flipped before hit testing.
			float flippedY = Gdx.graphics.getHeight()-screenY;
			if(donateButton.inside(screenX, flippedY)) {
				float percentage = donationSlider.progress;
				// Uses the same rounding as the slider label, so the bundle bought is the one
				// whose price is on screen.
				percentage = Math.round(percentage*(products.size-1));
				final IapBundle bundle = products.get((int)percentage);
				if(bundle!=null) {
					LoadingThread.TaskInfo taskInfo = new LoadingThread.TaskInfo();
					taskInfo.task="Contacting Google Play";
					taskInfo.loadingType="Preparating donation";
					taskInfo.runnable = new Runnable() {
						
						@Override
						public void run() {
							try {
								pixly.ar.buyItem(bundle);
							} catch (Exception e) {
								e.printStackTrace();
								Gdx.app.error("Failed to contact google play. Are you online?\nTry again in a few seconds.", e.getMessage());
							}
						}
					};
					// buyItem runs as a task on the loading thread under these labels. If it
					// throws, the error is printed and logged, and nothing reaches the caller.
					pixly.loadingThread.submitTask(taskInfo);
				}
			} else if(back.inside(screenX, flippedY)) {
				done=true;
			}
		}
		return true;
	}

}
