/*
 * Builds a full-screen settings page whose rows are created by the register methods, most of which
 * bind a widget to a public field of some object through reflection. Each register call places its
 * widget in the scrollbar at a slot computed from the current row count, appends a label to
 * lineNames, and usually queues a start callback that re-reads the bound value. Widget edits are
 * written straight back into the field, and then any edit callback stored under the row id that
 * the register method returned is run. Touch input goes to the Ok button first and then to the
 * scrollbar. Rows should be registered before start, because start runs recalcSize, which sizes
 * the scroll range from the row count.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.zalnodor.pixly.ColorDialog;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.NamedValue;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.Workspace;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.ColorChooser;
import com.zalnodor.pixly.ui.ScrollBar;
import com.zalnodor.pixly.ui.Spinner;
import com.zalnodor.pixly.ui.VisualSlider;
import com.zalnodor.pixly.ui.Widget;

import java.lang.reflect.Field;

/**
 * Full-screen options page; rows edit their own targets. Each register call appends one row of height
 * dp48+dp8, below the header and above the Ok button; rows scroll inside visibleArea.
 */
public class OptionsWorkspace extends Workspace{
	public OptionsWorkspace(Pixly _pixly, TextureRegion _icon, String _title){
		super(_pixly);

		icon = _icon;
		title = _title;
		startCallbacks = new Array<StartCallback>();

		addedWidgets = new Array<Widget>();
		lineNames = new Array<String>();
		okBtn = add(new Button(new Rectangle(), "Ok"), Widget.MIDDLE_PRIORITY);
		// Percentage anchors the button at half the screen width and the bottom edge; the negative
		// half-width offset centres it horizontally, dp8 above the bottom.
		okBtn.percentage = new Rectangle(0.5f, 0, 0,0);
		okBtn.offset = new Rectangle(-Util.dp48phi*0.5f, Util.dp8, Util.dp48phi, Util.dp48);
		okBtn.callback = new Button.Callback(){
			public void trigger(){
				if(okCallback != null) okCallback.run();
				end();
			}
		};

		visibleArea = new Rectangle();
		scrollbar = add(new ScrollBar(visibleArea), Widget.MIDDLE_PRIORITY);
		scissor = new Rectangle();

		// At construction lines is 0, so the scroll content covers only padding until start
		// recalculates it.
		recalcSize();
	}

	/**
	 * Content height is lines*(dp8+dp48)+dp8+duoLine; with three rows that is
	 * 3*(dp8+dp48)+dp8+duoLine, scrolled within visibleArea's height.
	 */
	public void recalcSize(){
		// Rectangle.set returns the rectangle itself, so the workspace rect and the scrollbar rect
		// both become the full screen.
		scrollbar.rect.set(rect.set(0,0,Gdx.graphics.getWidth(), Gdx.graphics.getHeight()));

		headerSize = Util.deviceType == 2 ? Util.dp96*Util.phi : Util.dp96+Util.dp16;

		titleScale = Math.round(Util.deviceType == 2 ? 8.0f*Util.density : 6.0f*Util.density);
		FontUtil.munroNarrow48pt.getData().setScale( titleScale );
		// Puts the title baseline at the header's vertical midpoint plus half the font's cap
		// height, so the capitals are centred in the header.
		titleY = Gdx.graphics.getHeight()-headerSize*0.5f + Util.calculateHalfCap( FontUtil.munroNarrow48pt );

		// The scrolling area starts one pixel above the lower separator drawn in draw and ends at
		// the header, leaving the bottom strip to the Ok button.
		visibleArea.set(0,Util.dp48+Util.dp16+1, Gdx.graphics.getWidth()-Util.dp4, Gdx.graphics.getHeight()-headerSize-Util.dp48-Util.dp16);
		scrollbar.setSizes(visibleArea.height, lines*(Util.dp8+Util.dp48)+Util.dp8+Util.duoLine);
		// The scissor is cached here and reused by every draw, so it only matches the screen after
		// recalcSize has run.
		ScissorStack.calculateScissors(pixly.uicam, 0,0,Gdx.graphics.getWidth(),Gdx.graphics.getHeight(), pixly.batch.getTransformMatrix(), visibleArea, scissor);

		super.recalcSize();
	}

	/**
	 * Back, escape and delete close the page without running okCallback; other keys go to the
	 * scrollbar. Every key is reported as consumed.
	 */
	public boolean keyDown(int keycode){
		if(keycode != Keys.BACK && keycode != Keys.ESCAPE && keycode != Keys.DEL){
			scrollbar.keyDown(keycode);
		} else end();
		return true;
	}

	public boolean keyUp(int keycode){
		scrollbar.keyUp(keycode);
		return true;
	}

	public boolean keyTyped(char character){
		scrollbar.keyTyped(character);
		return true;
	}

	public boolean touchDown(int screenX, int screenY, int pointer, int button){
		// The scrollbar and its rows only see the touch when the Ok button did not handle it.
		if(!okBtn.touchDown(screenX,screenY,pointer,button)) scrollbar.touchDown(screenX,screenY,pointer,button);
		return true;
	}

	public boolean touchUp(int screenX, int screenY, int pointer, int button){
		if(!okBtn.touchUp(screenX,screenY,pointer,button)) scrollbar.touchUp(screenX, screenY, pointer, button);
		return true;
	}

	public boolean touchDragged(int screenX, int screenY, int pointer){
		if(!okBtn.touchDragged(screenX,screenY,pointer)) scrollbar.touchDragged(screenX,screenY,pointer);
		return true;
	}

	public boolean mouseMoved(int screenX, int screenY){
		scrollbar.mouseMoved(screenX,screenY);
		return true;
	}

	public boolean scrolled(float amountX, float amountY){
		scrollbar.scrolled(amountX, amountY);
		return true;
	}

	/**
	 * Saves the mini view's visibility so end can restore it, then refreshes each widget from its
	 * bound value, since fields may have changed since registration.
	 */
	public void start(){
		miniState = pixly.miniView.getShowing();
		pixly.miniView.setShowing(false);

		for(int i=0; i<startCallbacks.size; ++i) startCallbacks.get(i).trigger();

		// And trigger a recalc.
		recalcSize();
	}

	/**
	 * Closing this way never runs okCallback; only the Ok button does that before calling end.
	 */
	public void end(){
		pixly.miniView.setShowing(miniState);
		pixly.currentWorkspace = null;
	}

	/**
	 * The full-screen fill is drawn first, so it covers whatever was rendered beneath the page.
	 */
	public void draw(SpriteBatch batch, ShapeRenderer shaper){
		shaper.setProjectionMatrix(pixly.uicam.combined);
		batch.setProjectionMatrix(pixly.uicam.combined);

		scrollbar.update();

		Gdx.gl20.glEnable(GL20.GL_BLEND);
		Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

		// Draw header.
		shaper.begin(ShapeRenderer.ShapeType.Filled);
			shaper.setColor(Util.menusBackgroundColor);
			shaper.rect(0,0,Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			shaper.setColor(Util.menusBackgroundColor.r, Util.menusBackgroundColor.g, Util.menusBackgroundColor.b, 0.5f);
			// Half-alpha separators: one under the header, one above the Ok strip.
			shaper.rect(0,Gdx.graphics.getHeight()-headerSize+1,Gdx.graphics.getWidth(), 2);
			shaper.rect(0,Util.dp48+Util.dp16-1,Gdx.graphics.getWidth(), 2);
		shaper.end();

		// Draw sprites.
		batch.begin();
			okBtn.draw(batch);

			FontUtil.munroNarrow48pt.getData().setScale( titleScale );
			FontUtil.munroNarrow48pt.draw(batch, title, Util.dp8+Util.dp96+Util.dp32, titleY);

			if(icon != null) batch.draw(icon, Util.dp8, Gdx.graphics.getHeight()-headerSize*0.5f-Util.dp48, Util.dp96,Util.dp96);
		// Flushing sends the header sprites before the scissor is pushed; otherwise they would
		// still be pending and get clipped with the rows.
		batch.flush();
		// Draw scrollable items.
		ScissorStack.pushScissors(scissor);

		// Row i's widget is dp48 tall with its bottom at height-dp48-i*(dp48+dp8)-headerSize-dp16,
		// so subtracting dp24 instead of dp48 and adding the half cap centres the label on that
		// widget; scrollbar.scrolled moves labels with the rows.
		for(int i=0; i<lineNames.size; ++i){
			FontUtil.dialogFont.draw(batch, lineNames.get(i), Util.dp8, Gdx.graphics.getHeight()-i*(Util.dp48+Util.dp8)-
				headerSize-Util.dp16-Util.dp24+FontUtil.dialogFontHalfCap+scrollbar.scrolled);
		}

		// The scissor stays pushed while the scrollbar draws its widgets, so rows are clipped to
		// visibleArea; it is popped only afterwards.
		batch.end();
		scrollbar.draw(shaper, batch);

		ScissorStack.popScissors();
	}

	// Utility functions
	public int registerBoolean(final Object target, final String name, final String field){
		final int id = lines;
		final Class<?> cls = target.getClass();
		try{
			final Field fd = cls.getField(field);
			boolean initialState = fd.getBoolean(target);

			// The absolute rectangle places the button on the current row; the matching offset
			// with percentage (1,1) expresses the same spot relative to the top-right corner. For
			// row 0 it sits at x = width-dp48phi2-dp8, y = height-dp48-headerSize-dp16.
			final Button btn = scrollbar.add(new Button(new Rectangle(Gdx.graphics.getWidth()-Util.dp48phi2-Util.dp8,
				Gdx.graphics.getHeight()-Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
					Util.dp48phi2, Util.dp48), initialState ? "Yes" : "No"), Widget.MIDDLE_PRIORITY);
			btn.offset = new Rectangle(-Util.dp48phi2-Util.dp8,
				-Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
				Util.dp48phi2, Util.dp48);
			btn.percentage = new Rectangle(1, 1, 0, 0);
			btn.toggleable = true;
			btn.selected = initialState;
			// Writes the button's selected state into the field, relabels it Yes or No, then runs
			// the row's edit callback.
			btn.callback = new Button.Callback(){
				public void trigger(){
					try{
						fd.setBoolean(target, btn.selected);
						btn.setText(btn.selected ? "Yes" : "No");
						runEditCallback(id);
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to change state of `"+name+"` for `"+cls.getSimpleName()+"`. `"+e.toString()+"`");
					}
				}
			};
			addedWidgets.add(btn);
			lineNames.add(name);
			lines++;

			// Re-reads the field on each start, so changes made elsewhere show up in the button.
			startCallbacks.add(new StartCallback(){ // To update the button state when shown.
				public void trigger(){
					try{
						btn.selected = fd.getBoolean(target);
						btn.setText(btn.selected ? "Yes" : "No");
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to change state of `"+name+"` for `"+cls.getSimpleName()+"`. `"+e.toString()+"`");
					}
				}
			});
			return id;
		} catch(Exception e){
			Gdx.app.error("OptionsWorkspace", "Failed to register boolean `"+name+"` on workspaces.OptionsWorkspace for `"+cls.getSimpleName()+"` `"+e.toString()+"`");
		}
		return -1;
	}

	/**
	 * The options come from invoking the static values() method of the field's declared type
	 * (hence the null receiver), so the field must be declared with an enum type itself.
	 */
	public int registerEnum(final Object target, final String name, final String field){
		final int id = lines;
		final Class<?> cls = target.getClass();
		try{
			final Field fld = cls.getField(field);
			final Array<Enum<?>> values = new Array<Enum<?>>( (Enum[]) fld.getType().getDeclaredMethod("values").invoke(null) );

			// The spinner is raised dp4 and is dp40 tall, which centres it inside the dp48 row
			// height.
			final Spinner<Enum<?>> spinner = scrollbar.add(new Spinner(pixly, values, (Enum<?>) fld.get(target),
				Gdx.graphics.getWidth()-Util.dp48phi2-Util.dp8,
				Gdx.graphics.getHeight()-Util.dp48+Util.dp4-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16, Util.dp48phi2), Widget.MIDDLE_PRIORITY);
			spinner.offset = new Rectangle(-Util.dp48phi2-Util.dp8,
				-Util.dp48+Util.dp4-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
				Util.dp48phi2, Util.dp40);
			spinner.percentage = new Rectangle(1, 1, 0, 0);
			spinner.maxItemsShowing = 2.5f;
			spinner.callback = new Spinner.Callback<Enum<?>>(){
				public void onChange(Enum<?> previous, Enum<?> current){
					try{
						fld.set(target, current);
						runEditCallback(id);
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to change state of `"+name+"` for `"+cls.getSimpleName()+"`. `"+e.toString()+"`");
					}
				}
			};
			addedWidgets.add(spinner);
			lineNames.add(name);
			lines++;

			startCallbacks.add(new StartCallback(){ // To update the spinner state when shown.
				public void trigger(){
					try{
						// Assigns the field's current value straight to the spinner's choice.
						spinner.choosen = (Enum<?>)fld.get(target);
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to change state of `"+name+"` for `"+cls.getSimpleName()+"`. `"+e.toString()+"`");
					}
				}
			});
			return id;
		} catch(Exception e){
			Gdx.app.error("OptionsWorkspace", "Failed to register enum `"+name+"` on workspaces.OptionsWorkspace for `"+cls.getSimpleName()+"` `"+e.toString()+"`");
		}
		return -1;
	}

	/**
	 * Adds a full-width slider row with no id and no edit callback; the empty label keeps
	 * lineNames indexed by row. Width percentage 1 with offset width -dp16 gives width-dp16, inset
	 * dp8 on each side.
	 */
	public void registerVisualSlider(final VisualSlider.VSCallback callback, final ShaderProgram shader, final PercentageCallback pcallback){
		final VisualSlider vs = scrollbar.add(new VisualSlider(shader, Util.dp8,
			Gdx.graphics.getHeight()-Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
			Gdx.graphics.getWidth()-Util.dp16), Widget.MIDDLE_PRIORITY);
		vs.offset = new Rectangle(Util.dp8, -Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16, -Util.dp16, Util.dp24);
		vs.percentage = new Rectangle(0,1, 1,0);
		vs.callback = callback;

		addedWidgets.add(vs);
		lineNames.add("");
		lines++;
		startCallbacks.add(new StartCallback(){
			public void trigger(){
				// Each start pulls the slider position from pcallback instead of a field.
				vs.progress = pcallback.get();
			}
		});
	}

	/**
	 * The row is bound to no field and returns no id; the given callback alone handles presses.
	 */
	public void registerButton(String lineName, String buttonText, Button.Callback callback){
		Button btn = scrollbar.add(new Button(new Rectangle(Gdx.graphics.getWidth()-Util.dp48phi2-Util.dp8,
			Gdx.graphics.getHeight()-Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
				Util.dp48phi2, Util.dp48), buttonText), Widget.MIDDLE_PRIORITY);
		btn.offset = new Rectangle(-Util.dp48phi2-Util.dp8,
			-Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
			Util.dp48phi2, Util.dp48);
		btn.percentage = new Rectangle(1, 1, 0, 0);
		btn.callback = callback;

		addedWidgets.add(btn);
		lineNames.add(lineName);
		lines++;
	}

	/**
	 * Row with a ColorChooser that writes the chosen colour into a public Color field (in place).
	 */
	public int registerColor(final Object target, final String name, final String field){
		final int id = lines;
		try{
			final Field fld = target.getClass().getField(field);
			ColorDialog.CDCallback cb = new ColorDialog.CDCallback(){
				public void startedEditing(){
				}

				public void colorChanged(Color newColor){
					write(newColor);
				}

				public void endedEditing(Color newColor){
					write(newColor);
				}

				void write(Color newColor){
					try{
						((Color)fld.get(target)).set(newColor);
						runEditCallback(id);
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to change colour `"+name+"`. `"+e.toString()+"`");
					}
				}
			};
			final ColorChooser chooser = scrollbar.add(new ColorChooser(Gdx.graphics.getWidth()-Util.dp48phi2-Util.dp8,
				Gdx.graphics.getHeight()-Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16, cb, pixly), Widget.MIDDLE_PRIORITY);
			chooser.offset = new Rectangle(-Util.dp48phi2-Util.dp8,
				-Util.dp48-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
				Util.dp48phi2, Util.dp48);
			chooser.percentage = new Rectangle(1, 1, 0, 0);
			// The chooser starts from a copy of the field's current colour.
			chooser.color.set((Color)fld.get(target));
			addedWidgets.add(chooser);
			lineNames.add(name);
			lines++;

			startCallbacks.add(new StartCallback(){
				public void trigger(){
					try{
						chooser.color.set((Color)fld.get(target));
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to read colour `"+name+"`. `"+e.toString()+"`");
					}
				}
			});
			return id;
		} catch(Exception e){
			Gdx.app.error("OptionsWorkspace", "Failed to register colour `"+name+"` for `"+target.getClass().getSimpleName()+"` `"+e.toString()+"`");
		}
		return -1;
	}

	/**
	 * Spinner row choosing one of values; the chosen value is written into the field (Vector2
	 * values as a copy). On start the entry equal to the field's value is shown.
	 */
	public <T> int registerSelector(final Object target, final String name, final String field, final NamedValue<T>[] values){
		final int id = lines;
		try{
			final Field fld = target.getClass().getField(field);
			// Shows nothing chosen when the field holds none of the values.
			final Spinner<NamedValue<T>> spinner = scrollbar.add(new Spinner<NamedValue<T>>(pixly, new Array<NamedValue<T>>(values),
				find(values, fld.get(target)),
				Gdx.graphics.getWidth()-Util.dp48phi2-Util.dp8,
				Gdx.graphics.getHeight()-Util.dp48+Util.dp4-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16, Util.dp48phi2), Widget.MIDDLE_PRIORITY);
			spinner.offset = new Rectangle(-Util.dp48phi2-Util.dp8,
				-Util.dp48+Util.dp4-lines*(Util.dp48+Util.dp8)-headerSize-Util.dp16,
				Util.dp48phi2, Util.dp40);
			spinner.percentage = new Rectangle(1, 1, 0, 0);
			spinner.maxItemsShowing = 2.5f;
			spinner.callback = new Spinner.Callback<NamedValue<T>>(){
				public void onChange(NamedValue<T> previous, NamedValue<T> current){
					try{
						Object v = current.value;
						// A Vector2 option is copied, so later changes to the field's vector
						// cannot alter the option's stored value.
						fld.set(target, v instanceof Vector2 ? ((Vector2)v).cpy() : v);
						runEditCallback(id);
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to change state of `"+name+"`. `"+e.toString()+"`");
					}
				}
			};
			addedWidgets.add(spinner);
			lineNames.add(name);
			lines++;

			startCallbacks.add(new StartCallback(){
				public void trigger(){
					try{
						NamedValue<T> nv = find(values, fld.get(target));
						// When the field matches no option, the spinner keeps its previous choice.
						if(nv != null) spinner.choosen = nv;
					} catch(Exception e){
						Gdx.app.error("OptionsWorkspace", "Unable to read state of `"+name+"`. `"+e.toString()+"`");
					}
				}
			});
			return id;
		} catch(Exception e){
			Gdx.app.error("OptionsWorkspace", "Failed to register selector `"+name+"` for `"+target.getClass().getSimpleName()+"` `"+e.toString()+"`");
		}
		return -1;
	}

	// The entry whose value equals v (numbers compared by value), or null.
	private static <T> NamedValue<T> find(NamedValue<T>[] values, Object v){
		for(NamedValue<T> nv : values){
			if(nv.value instanceof Number && v instanceof Number){
				if(((Number)nv.value).doubleValue() == ((Number)v).doubleValue()) return nv;
			} else if(nv.value != null && nv.value.equals(v)) return nv;
		}
		return null;
	}

	/** Runs callback after the edit of row id has been written to its field. */
	public void setEditCallbackFor(int id, Runnable callback){
		// Negative ids, returned by failed registrations, are ignored; one callback is stored per
		// id, and a later call replaces it.
		if(id >= 0) editCallbacks.put(id, callback);
	}

	/** Runs callback when Ok is pressed, before the page ends. */
	public void setOkCallback(Runnable callback){
		okCallback = callback;
	}

	private void runEditCallback(int id){
		Runnable r = editCallbacks.get(id);
		if(r != null) r.run();
	}

	// Basically a callback that returns a float.
	public interface PercentageCallback{
		public float get();
	}

	/**
	 * Run in registration order on every start.
	 */
	interface StartCallback{
		public void trigger();
	}

	/**
	 * The mini view's visibility as it was when start ran.
	 */
	boolean miniState;

	/**
	 * Row count, which is also the next row id; it fixes each new row's y position and the scroll
	 * content height.
	 */
	int lines = 0;

	TextureRegion icon;
	String title;

	IntMap<Runnable> editCallbacks = new IntMap<Runnable>();
	Runnable okCallback;
	Array<StartCallback> startCallbacks;
	Array<Widget> addedWidgets;
	/**
	 * One label per row, indexed by row id.
	 */
	Array<String> lineNames;
	Button okBtn;
	float headerSize;
	float titleScale;
	float titleY;

	Rectangle visibleArea;
	ScrollBar scrollbar;
	/**
	 * Screen-space clip rectangle derived from visibleArea in recalcSize.
	 */
	Rectangle scissor;
}
