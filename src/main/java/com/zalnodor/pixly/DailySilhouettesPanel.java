/*
 * Shows a browsable series of silhouettes fetched through a SilhouetteLoader and lets the user
 * load one into the editor. Three collections form the navigation state: previous is a history
 * stack, current is the one on screen, and next is a queue popped from its end. Stepping back
 * pushes current onto next, and stepping forward pops it again. Loading is driven from draw: when
 * next is empty and nothing is shown, a frame asks the loader for more, and once the loader
 * reports a result it is drained into next. All silhouettes and the loader state are released when
 * the panel is removed.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.Panel;

public class DailySilhouettesPanel extends Panel {
	Pixly pixly;

	SilhouetteLoader loader;

    Array<Silhouette> previous = new Array<Silhouette>();
    Silhouette current = null;
    Array<Silhouette> next = new Array<Silhouette>();

    Button nextButton, previousButton, load, close;

	String loadingText;

	Vector2 loadingPos;

	public DailySilhouettesPanel(final Pixly _pixly) {
		super(true);

		tb.title = "Daily Silhouettes";

        pixly = _pixly;
        
        loader = new SilhouetteLoader(pixly);

        // Device type 0 leaves only dp24 of the screen height unused; every other type leaves dp32
        // above and below.
        float h;
        switch (Util.deviceType) {
        case 0:
        	h = Gdx.graphics.getHeight() - Util.dp24;
        	break;
        default:
        	h = Gdx.graphics.getHeight() - Util.dp32 * 2;
        }
        calcSize(Gdx.graphics.getWidth() - Util.dp48 * 2, h); 

        // Both arrows sit dp8 inside the side edges and start above the dp48 bottom button row,
        // reaching up to just under the title bar.
        nextButton = new Button(new Rectangle(rect.x + rect.width - Util.dp8 - Util.dp32, rect.y + Util.dp16 + Util.dp48, Util.dp32, rect.height - Util.dialogTitleBarHeight - Util.dp8 * 3 - Util.dp48), ">");
        previousButton = new Button(new Rectangle(rect.x + Util.dp8, rect.y + Util.dp16 + Util.dp48, Util.dp32, rect.height - Util.dialogTitleBarHeight - Util.dp8 * 3 - Util.dp48), "<");

        // Load takes the right half of the bottom row and Close the left half, each inset by dp8
        // on both sides.
        load = new Button(new Rectangle(rect.x + rect.width * 0.5f + Util.dp8, rect.y + Util.dp8, rect.width * 0.5f - Util.dp16, Util.dp48), "Load this silhouette");
        close = new Button(new Rectangle(rect.x + Util.dp8, rect.y + Util.dp8, rect.width * 0.5f - Util.dp16, Util.dp48), "Close");
        
        // Touches reach every button even when draw hides it, so each callback rechecks the state
        // it needs. With next empty but current set, pullNext moves current into history and
        // leaves nothing shown, which lets draw request more silhouettes.
        nextButton.callback = new Button.Callback() {
			@Override
			public void trigger() {
				if (next.size >= 1 || current != null) {
					pullNext();
				}
			}
        };

        previousButton.callback = new Button.Callback() {
			@Override
			public void trigger() {
				if (previous.size >= 1) {
					pullPrevious();
				}
			}
        };

        close.callback = new Button.Callback() {
			@Override
			public void trigger() {
				done = true;
			}
        };

        load.callback = new Button.Callback() {
			@Override
			public void trigger() {
				if (current != null) {
					done = true;

					// Images up to 64×64 go to the editor whole.
					if (current.image.getWidth() <= 64 && current.image.getHeight() <= 64) {
						pixly.loadImage(current.image);
					} else {
						// Large image: take the bottom-right region of a guessed size.
						int guessWidth = current.image.getWidth() / 10;
						int guessHeight = current.image.getHeight() / 10;
						Pixmap pix = new Pixmap(guessWidth, guessHeight, current.image.getFormat());

						pix.drawPixmap(current.image, 0, 0, current.image.getWidth() - guessWidth, current.image.getHeight() - guessHeight, guessWidth, guessHeight);

						pixly.loadImage(pix);
						// Only the temporary crop is disposed here; current.image stays with its
						// Silhouette and is freed by clear.
						pix.dispose();
					}
				}
			}
        };

        loadingText = "Loading...";
        // Centers the text by subtracting half its measured size from the panel center.
        GlyphLayout layout = new GlyphLayout(FontUtil.dialogFont, loadingText);
        loadingPos = new Vector2(rect.x + rect.width * 0.5f - layout.width * 0.5f, rect.y + rect.height * 0.5f - layout.height * 0.5f);
	}

	@Override
	public void draw(SpriteBatch batch, ShapeRenderer shaper) {
		super.draw(batch, shaper);

		batch.begin();

		// Drawn only when there is history to step back into.
		if (previous.size >= 1) {
			previousButton.draw(batch);
		}
		close.draw(batch);

		if (next.size == 0) {
			// Loaded results are taken only while next is empty, so a new batch is never merged
			// into a queue still being browsed.
			if (loader.hasLoaded()) {
				loader.getLoaded(next);
				Gdx.graphics.requestRendering(); // this frame still shows "Loading..."
			} else if (!loader.isLoading() && !loader.hasFailed() && current == null) {
				loader.loadMore();
			}

			// With next empty the arrow still shows while current exists, so the user can push
			// current into history and trigger a new load.
			if (current != null) {
				nextButton.draw(batch);
			}
		} else {
			nextButton.draw(batch);
		}

		if (current == null) {
			// The queued item becomes current now, but this frame still shows the loading text;
			// the image first appears on the next draw.
			if (next.size >= 1) {
				pullNext();
				FontUtil.dialogFont.draw(batch, loadingText, loadingPos.x, loadingPos.y);
			} else {
				if (loader.isLoading()) {
					FontUtil.dialogFont.draw(batch, loadingText, loadingPos.x, loadingPos.y);
				} else if (loader.hasFailed()) {
					FontUtil.dialogFont.draw(batch, "Can't load more.", loadingPos.x, loadingPos.y);
				}
			}
		} else {
			FontUtil.dialogFont.draw(batch, current.text, rect.x + Util.dp32 + Util.dp8 * 2, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp8);

			// Fits inside both the free width and the free height, keeping the aspect ratio.
			float ar = (float)current.image.getWidth() / current.image.getHeight();
			// Free width leaves room for the two dp32 arrows and their dp8 gaps; free height
			// removes the title bar and two dp48 bands.
			float spaceWidth = rect.width - Util.dp32 * 2 - Util.dp8 * 4;
			float spaceHeight = rect.height - Util.dp48 * 2 - Util.dp8 * 4 - Util.dialogTitleBarHeight;

			float finalWidth, finalHeight;

			// Wider than the free space in proportion: the width limits it.
			if (ar > spaceWidth / spaceHeight) {
				// Example: a 32×16 image has ar 2; in 300×200 space the ratio is 1.5, so the width
				// limits it and the image is drawn 300×150, 25 units above the bottom of the free
				// area.
				finalWidth = spaceWidth;
				finalHeight = finalWidth / ar;
			} else {
				finalHeight = spaceHeight;
				finalWidth = finalHeight * ar;
			}

			// The image is centered in the free area, whose origin lies right of the back arrow
			// and above the bottom button row.
			batch.draw(current.texture, (spaceWidth - finalWidth) * 0.5f + (rect.x + Util.dp32 + Util.dp8 * 2), (spaceHeight - finalHeight) * 0.5f + (rect.y + Util.dp48 + Util.dp8 * 2), finalWidth, finalHeight);

			load.draw(batch);
		}

		batch.end();
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Short-circuiting gives each event to the first button that accepts it, in this order,
		// and passes it to the base panel only if none does.
		return nextButton.touchDown(screenX, screenY, pointer, button) ||
			previousButton.touchDown(screenX, screenY, pointer, button) ||
			close.touchDown(screenX, screenY, pointer, button) ||
			load.touchDown(screenX, screenY, pointer, button) ||
			super.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return nextButton.touchUp(screenX, screenY, pointer, button) ||
			previousButton.touchUp(screenX, screenY, pointer, button) ||
			close.touchUp(screenX, screenY, pointer, button) ||
			load.touchUp(screenX, screenY, pointer, button) ||
			super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return nextButton.touchDragged(screenX, screenY, pointer) ||
			previousButton.touchDragged(screenX, screenY, pointer) ||
			close.touchDragged(screenX, screenY, pointer) ||
			load.touchDragged(screenX, screenY, pointer) ||
			super.touchDragged(screenX, screenY, pointer);
	}

    /**
     * Moving current into previous before popping keeps the history in the order the silhouettes
     * were viewed.
     */
    void pullNext() {
        if (next.size >= 1) {
            if (current != null) {
                previous.add(current);
            }
            current = next.pop();
        } else if (current != null) {
            // With the queue empty, the current one moves to history so more get loaded.
            previous.add(current);
            current = null;
        }
    }

    /**
     * Pushing current onto the end of next means the following pullNext pops it straight back.
     */
    void pullPrevious() {
        if (previous.size >= 1) {
            if (current != null) {
                next.add(current);
            }
            current = previous.pop();
        }
    }

    /**
     * Pairs a pixmap with a texture; dispose frees both, so neither may be null when it runs.
     */
    public static class Silhouette {
        public Pixmap image;
		String text;
        public Texture texture;

        public void dispose() {
            image.dispose();
            texture.dispose();
        }
    }

	/**
	 * Frees every silhouette in all three collections before emptying them, then resets the
	 * loader, so the panel holds no pixmaps or textures afterward.
	 */
	public void clear() {
        for (int i = 0; i < previous.size; ++i) {
            previous.get(i).dispose();
        }
        previous.clear();

        if (current != null) {
            current.dispose();
        }
        current = null;

        for (int i = 0; i < next.size; ++i) {
            next.get(i).dispose();
        }
        next.clear();

        loader.clearState();
    }

	@Override
	public void onRemoving() {
		clear();
	}
}
