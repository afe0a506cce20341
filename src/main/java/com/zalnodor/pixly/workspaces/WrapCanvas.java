/*
 * Lets the user drag a wraparound offset over the canvas and then cyclically shift every frame by
 * it. A canvas touch starts a drag that turns world-space movement into an integer offset, which
 * normalize keeps inside the image size. draw previews the result by tiling four copies of the
 * canvas texture clipped to the image and marking the seam. Ok rebuilds every frame's back buffer
 * with the shift, uploads the frames, reads the current one back and registers the old pixmaps
 * with the memento manager; Cancel, Back and Escape leave without changes. start must run before
 * draw, since it negates the last offset and sets the clip rectangle.
 */
package com.zalnodor.pixly.workspaces;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.Workspace;
import com.zalnodor.pixly.ui.SimpleButton;

public class WrapCanvas extends Workspace {
    /**
     * Kept in [0, imageWidth) and [0, imageHeight) by normalize, and kept between uses of the
     * workspace.
     */
    int x, y; // in world coordinates.
    int startX, startY;

    /**
     * -1 when no drag is active; otherwise the pointer that started it.
     */
    int pointer = -1;
    /**
     * World position where the drag began; together with startX and startY it turns drag movement
     * into a new offset.
     */
    Vector2 pPos = new Vector2();
    Vector3 temp = new Vector3();

    Rectangle scissor = new Rectangle();
    Rectangle imageRect = new Rectangle();

    /**
     * Ok sits in the top-right corner in bottom-up UI coordinates; Cancel is one button width plus
     * dp8 to its left.
     */
    SimpleButton okButton = new SimpleButton(new Rectangle(Gdx.graphics.getWidth() - Util.dp8 - Util.dp48phi2, Gdx.graphics.getHeight() - Util.dp8 - Util.dp48, Util.dp48phi2, Util.dp48));
    SimpleButton cancelButton = new SimpleButton(new Rectangle(Gdx.graphics.getWidth() - Util.dp8*2.0f - Util.dp48phi2*2.0f, Gdx.graphics.getHeight() - Util.dp8 - Util.dp48, Util.dp48phi2, Util.dp48));

    public WrapCanvas(Pixly pixly) {
        super(pixly);
    }

    @Override
    public boolean keyDown(int keycode) {
        // Back and Escape cancel, Enter applies; any other key is left unconsumed.
        boolean ret = true;

        switch (keycode) {
        case Input.Keys.BACK:
        case Input.Keys.ESCAPE: {
            cancel();
            break;
        }

        case Input.Keys.ENTER: {
            ok();
            break;
        }

        default:
            ret = false;
        }

        return ret;
    }

    void cancel() {
        // No frame has changed yet, so cancelling only leaves the workspace; the offset stays for
        // the next start.
        pixly.currentWorkspace = null;
        end();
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
        boolean ret = true;

        // Buttons use bottom-up coordinates, so the touch y is flipped before hit-testing.
        float ny = Gdx.graphics.getHeight() - screenY;

        if (cancelButton.inside(screenX, ny)) {
            cancel();
        } else if (okButton.inside(screenX, ny)) {
            ok();
        } else if (!Gdx.input.isKeyPressed(Input.Keys.SPACE)) {
            this.pointer = pointer;

            // unproject overwrites temp with the world position of the touch.
            pixly.camera.unproject(temp.set(screenX, screenY, 0));
            pPos.set(temp.x, temp.y);

            startX = x;
            startY = y;
        } else {
            ret = false;
        }

        return ret;
    }

    private void ok() {

        // Build a wrapped copy of every frame, keeping the old pixmaps for undo.
        Pixmap oldPixmaps[] = new Pixmap[pixly.frames.size];

        // Every frame is wrapped before the upload and read-back below, so both see only the new
        // pixmaps.
        for (int i = 0; i < pixly.frames.size; ++i) {
            // Each frame gets a new pixmap of image size in the current back buffer's format.
            Pixmap pm = new Pixmap(pixly.imageWidth, pixly.imageHeight, pixly.getBackBuffer().getFormat());

            // The four copies give a cyclic shift: columns move right by x and rows move toward
            // row 0 by y, wrapping around. For a 16×16 image with x 4 and y 2, source (0, 2) lands
            // at (4, 0) and source (13, 0) at (1, 14).
            pm.drawPixmap(pixly.frames.get(i).backBuffer, 0, pixly.imageHeight - y, pixly.imageWidth - x, 0, x, y);
            pm.drawPixmap(pixly.frames.get(i).backBuffer, 0, 0, pixly.imageWidth - x, y, x, pixly.imageHeight - y);
            pm.drawPixmap(pixly.frames.get(i).backBuffer, x, pixly.imageHeight - y, 0, 0, pixly.imageWidth - x, y);
            pm.drawPixmap(pixly.frames.get(i).backBuffer, x, 0, 0, y, pixly.imageWidth - x, pixly.imageHeight - y);

            // The previous pixmaps are not disposed here; they go to registerWrap below.
            oldPixmaps[i] = pixly.frames.get(i).backBuffer;

            pixly.frames.get(i).backBuffer = pm;
        }

        // Upload the new frame backBuffers to the frameSheetTexture.
        pixly.uploadFramesToFrameSheet();

        // Pull the result into the current frame.
        pixly.read(pixly.getBackBuffer());

        // Enqueue the wrap.
        pixly.mementoManager.registerWrap(oldPixmaps);

        pixly.currentWorkspace = null;
        end();
    }

    public void normalize() {
        // Java's % keeps the sign of the left side, so a negative result gets the size added: with
        // width 32, -5 gives 27 and 70 gives 6.
        x %= pixly.imageWidth;
        y %= pixly.imageHeight;

        if (x < 0) {
            x = pixly.imageWidth + x;
        }
        if (y < 0) {
            y = pixly.imageHeight + y;
        }
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Only the pointer that started the drag ends it; the event is still not consumed.
        if (pointer == this.pointer) {
            this.pointer = -1;
        }

        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (pointer == this.pointer) {
            pixly.camera.unproject(temp.set(screenX, screenY, 0));

            // The offset is the start plus the world-space drag rounded to whole pixels: a start
            // of 10 and a drag of 3.6 give 14.
            x = startX + Math.round(temp.x - pPos.x);
            y = startY + Math.round(temp.y - pPos.y);

            normalize();

            return true;
        }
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
        // Start from the inverse of the previous offset.
        x = -x;
        // Negating and normalizing turns an offset of 4 on a 16-wide image into 12, since 4 + 12
        // wraps to 0; a first use keeps 0.
        y = -y;

        normalize();

        // imageRect is set here, so start must run before draw derives the scissor from it.
        imageRect.set(0, 0, pixly.imageWidth, pixly.imageHeight);

        okButton.setText("Ok");
        cancelButton.setText("Cancel");
    }

    @Override
    public void draw(SpriteBatch batch, ShapeRenderer shaper) {
        // Maps the image rectangle from world space through the camera into a screen scissor,
        // which clips the preview to the canvas.
        ScissorStack.calculateScissors(pixly.camera, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), pixly.batch.getTransformMatrix(), imageRect, scissor);
        shaper.setProjectionMatrix(pixly.camera.combined);

        batch.setProjectionMatrix(pixly.camera.combined);

        shaper.begin(ShapeRenderer.ShapeType.Filled);
        shaper.setColor(Util.backgroundColor);
        // Paints a border 6 world units wide around the image.
        shaper.rect(-6, -6, pixly.imageWidth+12, pixly.imageHeight+12);
        shaper.end();

        ScissorStack.pushScissors(scissor);
        batch.begin();

        batch.setColor(1, 1, 1, 1);
        // With 0 ≤ x < width and 0 ≤ y < height, the copy at (x, y) and its neighbors to the left
        // and below tile the whole image rectangle; the scissor cuts off the overflow.
        batch.draw(pixly.texture.getColorBufferTexture(), x - pixly.imageWidth, y, pixly.imageWidth, pixly.imageHeight, 0, 0, pixly.imageWidth, pixly.imageHeight, false, false);
        batch.draw(pixly.texture.getColorBufferTexture(), x, y - pixly.imageHeight, pixly.imageWidth, pixly.imageHeight, 0, 0, pixly.imageWidth, pixly.imageHeight, false, false);
        batch.draw(pixly.texture.getColorBufferTexture(), x - pixly.imageWidth, y - pixly.imageHeight, pixly.imageWidth, pixly.imageHeight, 0, 0, pixly.imageWidth, pixly.imageHeight, false, false);
        batch.draw(pixly.texture.getColorBufferTexture(), x, y, pixly.imageWidth, pixly.imageHeight, 0, 0, pixly.imageWidth, pixly.imageHeight, false, false);

        batch.end();
        ScissorStack.popScissors();

        Gdx.gl20.glLineWidth(Util.uniLine);
        Gdx.gl20.glBlendEquationSeparate(Gdx.gl20.GL_FUNC_ADD, Gdx.gl20.GL_FUNC_ADD);
        // Color blends by source alpha while the alpha channel takes the source value as is.
        Gdx.gl20.glBlendFuncSeparate(Gdx.gl20.GL_SRC_ALPHA, Gdx.gl20.GL_ONE_MINUS_SRC_ALPHA, Gdx.gl20.GL_ONE, Gdx.gl20.GL_ZERO);

        pixly.drawGrids();

        // Lastly draw the current image frame after the grid on top.
        Gdx.gl20.glLineWidth(Util.duoLine);
        Util.gridShader.begin();
        Util.gridShader.setUniformMatrix("u_projectionViewMatrix", pixly.camera.combined);
        Util.gridShader.setUniformf("u_value", 0.0f);
        pixly.frame.render(Util.gridShader, 1);
        Util.gridShader.end();

        Gdx.gl20.glLineWidth(Util.duoLine*2.0f);
        // Two lines mark the seam at the current offset, where the image edges now meet.
        shaper.begin(ShapeRenderer.ShapeType.Line);
        shaper.setColor(0.5f, 0.333f, 0.333f, 1.0f);
        shaper.line(0, y, pixly.imageWidth, y);
        shaper.line(x, 0, x, pixly.imageHeight);
        shaper.end();

        Gdx.gl20.glLineWidth(Util.uniLine);

        // Draw ui.

        batch.setProjectionMatrix(pixly.uicam.combined);
        // The UI is drawn with the UI camera after the world passes; the label shows the offset in
        // pixels.
        shaper.setProjectionMatrix(pixly.uicam.combined);
        batch.begin();
        okButton.draw(batch);
        cancelButton.draw(batch);
        String tt = "X: " + x + "; Y: " + y;
        FontUtil.drawSmallStrokedText(batch, FontUtil.dialogFont, Util.dp8, FontUtil.dialogFont.getCapHeight() + Util.dp8, Util.duoLine, Color.BLACK, Color.WHITE, tt);
        batch.end();
    }
}
