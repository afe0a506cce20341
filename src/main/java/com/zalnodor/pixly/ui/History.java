/*
 * Shows the undo steps held by pixly.mementoManager as a scrollable list in a side panel, with a
 * "Start point" row above the first step. The panel appears only in landscape and only while no
 * workspace, colour edit or expanded layer or animation editor is active. When minimized it draws
 * only a small title tab to the left of the screen centre; tapping the tab expands the panel and
 * tapping the title bar collapses it again. recalcSize lays out the list area, its scissor box and
 * the tab, and calculateScrollLength keeps the current position in view. A touch released on a row
 * rolls the memento manager to that row's position.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.MementoManager;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

public class History extends Panel {
    /**
     * scissors is area converted to screen clipping bounds, and minimizedForm is the tab hit-box;
     * both are rebuilt in recalcSize.
     */
    Rectangle scissors, area, minimizedForm = new Rectangle();

    Pixly pixly;
    ScrollBar scrollBar;
    private boolean minimized;
    boolean showing;

    public boolean isMinimized() { return minimized; }

    /**
     * Every row is eh high, and there are steps.size+1 rows because the start point takes row 0,
     * so position k is drawn in row k.
     */
    public void calculateScrollLength() {
        float eh = Util.dp48+Util.dp8;
        float contentHeight = (pixly.mementoManager.getSteps().size+1) * eh;

        float availableSize = area.height;
        scrollBar.setSizes(availableSize, contentHeight);

        int pos = pixly.mementoManager.getPosition();
        // Clamps the scroll so the row above and the row below the current one stay visible.
        // Example: eh=56, availableSize=560, pos=20 gives a lower bound of 22*56-560=672 and an
        // upper bound of 19*56=1064, so a scroll of 0 becomes 672. If the bounds cross (an area
        // under three rows high), Math.max wins.
        scrollBar.scrolled = Math.max((pos+2)*eh - availableSize,
                Math.min((pos-1)*eh, scrollBar.scrolled));

    }

    public void setMinimized(boolean minimized) {
        this.minimized = minimized;
        Gdx.app.debug("History", "minimized `"+minimized+"`");
    }

    /**
     * All conditions must hold. The colour-dialog test requires colorDialog.colorEditing to equal
     * -2.
     */
    public boolean isShowing() {
        return Util.getCurrentDeviceOrientation()
                == Input.Orientation.Landscape &&
                pixly.currentWorkspace == null &&
                showing &&
                pixly.colorDialog.colorEditing == -2 &&
                ((!pixly.layerEditor.getShowing()) || pixly.layerEditor.isMinimized()) &&
                ((!pixly.animationEditor.getShowing()) || pixly.animationEditor.isMinimized());
    }

    public boolean getShowing() { return showing; }
    public void setShowing(boolean showing) { this.showing = showing; }

    public History(Pixly pixly) {
        super(true);
        // The panel takes a third of the screen width and the full height, offset by dp8 on the x
        // axis. It starts minimized but enabled.
        percentage = new Rectangle(0, 0, 1 / 3f, 1);
        offset = new Rectangle(0, 0, Util.dp8, 0);
        tb.title = "History";

        this.pixly = pixly;
        minimized = true;
        showing = true;
        modal = false;
        scissors = new Rectangle();
        area = new Rectangle();
        scrollBar = new ScrollBar(area);
        scrollBar.orientation = ScrollBar.Orientation.Vertical;
    }

    @Override
    public void recalcSize() {
        super.recalcSize();
        // The list starts dp16+dp48 above the panel bottom, leaving a strip for the button in the
        // bottom corner that touchDown lets through.
        area.y = rect.y + Util.dp16 + Util.dp48;
        area.height = rect.height - area.y - Util.dialogTitleBarHeight - Util.dp8 + Util.uniLine;
        area.x = rect.x;
        area.width = rect.width - Util.dp4;

        // Has to run after area is updated, because the scroll range depends on area.height.
        calculateScrollLength();

        // Converts the list area into screen scissor coordinates with the UI camera and the batch
        // transform, for use by draw.
        ScissorStack.calculateScissors(pixly.uicam, 0, 0, pixly.uicam.viewportWidth,
                pixly.uicam.viewportHeight, pixly.batch.getTransformMatrix(),
                area, scissors);

        FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, tb.title);
        // The tab is as wide as the title plus dp16 of padding, and sits dp8 to the left of a
        // "Timeline"-width slot centred on screen. Example: screen width 1000, timeline 100, title
        // 80 gives x = round(500-50-80-8) = 362.
        float titleWidth = Math.round(FontUtil.tmpGlyphs.width + Util.dp16);
        FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, "Timeline");
        float timelineWidth = Math.round(FontUtil.tmpGlyphs.width + Util.dp16);
        minimizedForm.set(
                Math.round(Gdx.graphics.getWidth() * 0.5f - timelineWidth * 0.5f - titleWidth - Util.dp8),
                0,
                titleWidth,
                Util.dialogTitleBarHeight
        );

    }

    @Override
    public void draw(SpriteBatch batch, ShapeRenderer renderer) {
        if (!isShowing()) return;
        if (minimized) {
            batch.begin();
            // The nine-patch is stretched dp8 below the tab's y of 0, so its bottom edge falls off
            // screen.
            SimpleButton.draw9Patch(batch, minimizedForm.x, minimizedForm.y-Util.dp8,
                    minimizedForm.width, minimizedForm.height + Util.dp8);
            FontUtil.dialogFont.setColor(Color.BLACK);
            FontUtil.dialogFont.draw(batch, tb.title,
                    minimizedForm.x + Util.dp8,
                    minimizedForm.y + minimizedForm.height * 0.5f + FontUtil.dialogFont.getCapHeight() * 0.5f);
            batch.end();
            return;
        }


        // The scroll bar is updated before any row position is computed from scrollBar.scrolled.
        scrollBar.update();
        super.draw(batch, renderer);
        float eh = Util.dp48+Util.dp8;

        // Clips the list drawing to the list area. It is popped before the scroll bar is drawn, so
        // the bar itself is not clipped.
        ScissorStack.pushScissors(scissors);

        renderer.setColor(0.7f, 0.75f, 0.8f, 1);
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        // Row k spans (k+1)*eh to k*eh below the top of the list, shifted up by the scroll;
        // position 0 highlights the start point row.
        int pos = pixly.mementoManager.getPosition();
        // highlight the current position
        renderer.rect(
                rect.x + Util.dp2,
                scrollBar.scrolled + Gdx.graphics.getHeight() - Util.dialogTitleBarHeight - Util.dp8 - (pos+1)*eh,
                rect.width - Util.dp4,
                eh
        );

        renderer.end();

        FontUtil.dialogFont.setColor(Color.BLACK);
        batch.begin();

        // draw the start point
        if (scrollBar.scrolled < eh) {
            // Drawn only while row 0 is not fully scrolled out of view.
            FontUtil.dialogFont.draw(batch,
                "Start point",
                rect.x + Util.dp8,
                scrollBar.scrolled + Gdx.graphics.getHeight() - Util.dialogTitleBarHeight - Util.dp8
            );
        }

        Array<MementoManager.Step> steps = pixly.mementoManager.getSteps();
        // Draws only the visible steps, starting one row early so a partly visible row is drawn.
        // Example: eh=56, scrolled=300, availableSize=560 gives i=4 and end=min(steps.size, 15).
        int i = Math.max(0, ((int) (scrollBar.scrolled / eh))-1);
        int end = Math.min(steps.size, (int) ((scrollBar.scrolled + scrollBar.availableSize)/eh));


        for (; i < end; ++i) {
            // Step i sits in row i+1, so steps at or after pos come after the current position.
            // Once set, grey stays for the rest of the loop, and i only grows.
            if (i >= pos) FontUtil.dialogFont.setColor(Color.GRAY);
            MementoManager.Step step = steps.get(i);
            FontUtil.dialogFont.draw(batch,
                step.name,
                rect.x + Util.dp16 + Util.dp48,
                scrollBar.scrolled + Gdx.graphics.getHeight() - Util.dialogTitleBarHeight - Util.dp8 - (i+1)*(eh) - Util.dp24 + FontUtil.dialogFontHalfCap - Util.dp4
            );

            // The icon is optional and is drawn in the step's row, level with its name.
            if (step.icon != null)
            batch.draw(step.icon,
                    rect.x + Util.dp8,
                    scrollBar.scrolled + Gdx.graphics.getHeight() - Util.dialogTitleBarHeight - Util.dp4 - (i+2) * (eh),
                    Util.dp48, Util.dp48);


        }



        batch.end();
        // The font is shared, so its colour is reset to black for later users.
        FontUtil.dialogFont.setColor(Color.BLACK);
        ScissorStack.popScissors();

        scrollBar.draw(renderer, batch);

    }


    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        if (!isShowing()) return false;
        // Screen y runs downward while drawing y runs upward, so y is flipped before any hit test.
        float y = Gdx.graphics.getHeight()-screenY;
        if (minimized) {
            if (minimizedForm.contains(screenX, y)) {
                setMinimized(false);
                return true;
            }
            return false;
        }

        // Only the right edge is checked on the x axis, since the panel is anchored to the left
        // edge.
        if (screenX <= rect.x + rect.width && y >= rect.y && y <= rect.y + rect.height) {
            scrollBar.touchDown(screenX, screenY, pointer, button);
            // The top dialogTitleBarHeight of the panel's height counts as the title bar.
            if (y <= rect.height && y >= rect.height - Util.dialogTitleBarHeight) { // minimize button clicked
                setMinimized(true);
                return true;
            }

            // let touches on the button in the bottom corner pass through
            if (y <= Util.dp48+Util.dp8*2 &&
                screenX <= Util.dp48*2+Util.dp8*2.5f) return false;

            // consume every other touch on the panel
            return true;
        } else return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        if (minimized || !isShowing()) return false;

        // If the scroll bar consumed the release, no row is selected; otherwise the touch is
        // treated as a tap on a row.
        if (!(scrollBar.touchUp(screenX, screenY, pointer, button) && scrollBar.upFound)) {
            float y = Gdx.graphics.getHeight()-screenY;

            // this is the select by touch up event.
            if (area.contains(screenX, y)) {
                float eh = Util.dp48+Util.dp8;
                // Row index is the distance below the list top, plus the scroll, divided by eh.
                // Example: list top 700, scroll 0, eh 56, y=580 gives 120/56 = 2, so the manager
                // rolls to position 2; y=650 gives row 0, the start point.
                int i = (int) ((y-scrollBar.scrolled-(area.y+area.height))/-eh);
                Array<MementoManager.Step> steps = pixly.mementoManager.getSteps();
                // Valid positions run from 0 to steps.size inclusive, one per row.
                if (i >= 0 && i <= steps.size) pixly.mementoManager.rollToPosition(i);
            }


            return super.touchUp(screenX, screenY, pointer, button);
        } else return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        if (minimized || !isShowing()) return false;
        // A drag goes to the panel only when the scroll bar does not take it.
        if (!scrollBar.touchDragged(screenX, screenY, pointer))
            return super.touchDragged(screenX, screenY, pointer);
        else return true;
    }

    @Override
    public boolean keyDown(int keycode) {
        // Key events are never handled here, so they pass on to other handlers.
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        if (!isShowing()) return false;
        // Scroll wheel input goes straight to the scroll bar while the panel is visible.
        return scrollBar.scrolled(amountX, amountY);
    }
}
