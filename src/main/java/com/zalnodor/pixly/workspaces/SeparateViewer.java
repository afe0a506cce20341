/*
 * Shows every frame as a grid of checkered thumbnails over a tinted backdrop, with keys to insert
 * layers and frames. frames is read as consecutive groups of layerCount entries, one group per
 * frame, so each group forms a column and each entry a row. P and F open a text prompt for an
 * index and pass it to addLayer or insertFrame, with -1 meaning the end; Escape clears
 * currentWorkspace. No input handler here consumes its event.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.Workspace;

public class SeparateViewer extends Workspace {
    public SeparateViewer(Pixly _pixly) {
        super(_pixly);
    }

    @Override
    public boolean keyDown(int keycode) {
        switch (keycode) {
            // P prompts for a layer index; the listener runs once the dialog is confirmed, and any
            // exception from parsing or addLayer is swallowed, so non-numeric text adds no layer.
            case Input.Keys.P:
            {
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(String text) {
                        try {
                            int pos = Integer.parseInt(text);
                            if (pos == -1) {
                                // Insert at the top of the layers.
                                pos = pixly.layerCount;
                            }

                            pixly.addLayer(pos);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void canceled() {
                    }
                }, "index", "", "");
            }
            break;

            // F works the same way for frames, passing the index to insertFrame.
            case Input.Keys.F:
            {
                Gdx.input.getTextInput(new Input.TextInputListener() {
                    @Override
                    public void input(String text) {
                        try {
                            int pos = Integer.parseInt(text);
                            // frames holds layerCount entries per frame, so 12 entries with 3
                            // layers give 4, the index after the last frame.
                            if (pos == -1) {
                                // Insert at the end of the timeline.
                                pos = pixly.frames.size / pixly.layerCount;
                            }

                            pixly.insertFrame(pos, false);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void canceled() {
                    }
                }, "index", "", "");
            }
            break;

            case Input.Keys.ESCAPE: {
                pixly.currentWorkspace = null;
                break;
            }
        }

        // Keys are never reported as consumed, even after P, F or Escape act.
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void start() {

    }

    @Override
    public void draw(SpriteBatch batch, ShapeRenderer shaper) {
        // Blending is on so any alpha in modalWorkspaceColor lets earlier drawing show through.
        Gdx.gl20.glEnable(GL20.GL_BLEND);

        shaper.begin(ShapeRenderer.ShapeType.Filled);
        shaper.setColor(Util.modalWorkspaceColor);
        shaper.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shaper.end();

        float thumbnail = Util.dp48 * 2; // Thumbnail width/height

        batch.begin();
        // Column x is one frame, read from entries i to i+layerCount−1, and row y is its layer;
        // with thumbnail 96 and dp8 8, column 2 starts at 8 + 104×2 = 216.
        for (int i = 0, x = 0; i < pixly.frames.size; i += pixly.layerCount, ++x) {
            for (int y = 0; y < pixly.layerCount; ++y) {
                // The checker source region is thumbnail/dp8 texels wide, so each source texel
                // spans dp8 screen pixels.
                float tx = Util.dp8 + (Util.dp8 + thumbnail) * x;
                float ty = Util.dp8 + (Util.dp8 + thumbnail) * y;

                // Draw checkerboard background.
                batch.draw(pixly.checked, tx, ty, thumbnail, thumbnail, 0, 0, (int)(thumbnail / Util.dp8), (int)(thumbnail / Util.dp8), false, false);

                // Draw frame.
                batch.draw(pixly.frames.get(i+y).texture, tx, ty, thumbnail, thumbnail);
            }
        }
        batch.end();

        // Lastly, draw border lines.
        shaper.begin(ShapeRenderer.ShapeType.Line);
        shaper.setColor(Color.BLACK);
        // Outlines repeat the grid math after batch.end, since a ShapeRenderer pass cannot run
        // inside an open SpriteBatch.
        for (int i = 0, x = 0; i < pixly.frames.size; i += pixly.layerCount, ++x) {
            for (int y = 0; y < pixly.layerCount; ++y) {
                shaper.rect(Util.dp8 + (Util.dp8 + thumbnail) * x, Util.dp8 + (Util.dp8 + thumbnail) * y, thumbnail, thumbnail);
            }
        }
        shaper.end();
    }
}
