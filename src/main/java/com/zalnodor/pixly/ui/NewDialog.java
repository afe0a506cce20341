/*
 * A modal dialog that asks for a new sprite's width and height in two numbers-only text fields,
 * prefilled with the last used size (64 by default). Create parses both values, then checks an
 * estimated memory need against free heap and each side against the GPU texture limit. If either
 * check fails, a "Beware!" No/Yes dialog opens and only Yes creates the sprite; otherwise the
 * sprite is created at once. makeNew builds the artboard, clears the stored backup flags, saves
 * the size, refreshes the layer and animation editors, and closes the dialog.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

public class NewDialog extends Panel {
    static final String heightLabel = "Height:";
    static final String createLabel = "Create!";
    static final String widthLabel = "Width:";
    SimpleButton create;
    SimpleButton cancel;
    TextEdit widthBox;
    TextEdit heightBox;
    int spriteWidth, spriteHeight;
    Pixly pixly;

    @Override
    public void recalcSize() {
        // Height covers the title bar, two rows of button height, padding, and dp48 more.
        calcSize(Util.fastDialogWidth(560),
                Util.dialogTitleBarHeight+Util.dp8 + (Util.dialogButtonHeight+Util.dp8)*2 + Util.dp8*2 + Util.dp48);

        // Create and Cancel are split at the screen centre with a dp8 gap on each side, so the
        // layout assumes a horizontally centred dialog.
        create.setRect(rect.x + Util.dp16, rect.y + Util.dp8, Gdx.graphics.getWidth() * 0.5f - Util.dp8 - (rect.x+Util.dp16), Util.dialogButtonHeight);
        cancel.setRect(Gdx.graphics.getWidth() * 0.5f + Util.dp8, rect.y + Util.dp8, rect.x+rect.width-Util.dp16 - (Gdx.graphics.getWidth() * 0.5f + Util.dp8), Util.dialogButtonHeight);

        FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, widthLabel);
        float widthLabelW = FontUtil.tmpGlyphs.width;
        FontUtil.tmpGlyphs.setText(FontUtil.dialogFont, heightLabel);
        float heightLabelW = FontUtil.tmpGlyphs.width;
        // The label column is as wide as the wider label plus dp8, so both text fields start at
        // the same x.
        float labelW = Math.max(widthLabelW, heightLabelW) + Util.dp8;

        // The width field is the first dp48 row under the title bar, and the height field sits
        // dp8+dp48 below it.
        widthBox.rect.set(rect.x + Util.dp16 + labelW, rect.y + rect.height-Util.dialogTitleBarHeight-Util.dp8-Util.dp48,
                rect.x+rect.width-Util.dp16 - (rect.x + Util.dp16 + labelW), Util.dp48);
        widthBox.recalcSize();

        heightBox.rect.set(rect.x + Util.dp16 + labelW, rect.y + rect.height-Util.dialogTitleBarHeight-Util.dp8-Util.dp48-Util.dp8-Util.dp48,
                rect.x+rect.width-Util.dp16 - (rect.x + Util.dp16 + labelW), Util.dp48);

        heightBox.recalcSize();

        // Called after the child rectangles are set, using the rect produced by calcSize.
        super.recalcSize();
    }


    public NewDialog(Pixly pixly) {
        super(true);
        tb.title = "New Sprite";
        this.pixly = pixly;
        modal = true;

        create = add(new SimpleButton(createLabel), Widget.MIDDLE_PRIORITY);
        cancel = add(new SimpleButton("Cancel"), Widget.MIDDLE_PRIORITY);
        widthBox = new TextEdit(new Rectangle());
        heightBox = new TextEdit(new Rectangle());

        // Prefills from the last size created, falling back to 64 when none is saved.
        int w = Util.preferences.getInteger("lastNewDialogWidth", 64);
        int h = Util.preferences.getInteger("lastNewDialogHeight", 64);
        widthBox.typedText = String.valueOf(w);
        heightBox.typedText = String.valueOf(h);
        widthBox.numbersOnly = true;
        heightBox.numbersOnly = true;


        recalcSize();
    }

    @Override
    public void draw(SpriteBatch batch, ShapeRenderer renderer) {
        super.draw(batch, renderer);

        // Both backgrounds are filled in one Filled pass, then both outlines in one Line pass,
        // because the renderer holds one shape type per begin.
        renderer.begin(ShapeRenderer.ShapeType.Filled);

        widthBox.drawBackground(renderer);
        heightBox.drawBackground(renderer);

        renderer.end();
        renderer.begin(ShapeRenderer.ShapeType.Line);

        widthBox.drawOutline(renderer);
        heightBox.drawOutline(renderer);

        renderer.end();


        batch.begin();

        // The baseline is half a cap height below the row centre, which centres the label
        // vertically in its dp48 row.
        FontUtil.dialogFont.draw(batch, widthLabel,

                Util.dp16 + rect.x, rect.y+rect.height-Util.dialogTitleBarHeight-Util.dp8-Util.dp24 +
                        FontUtil.dialogFont.getCapHeight() * 0.5f);

        FontUtil.dialogFont.draw(batch, heightLabel,

                        Util.dp16 + rect.x,
                        rect.y + rect.height-Util.dialogTitleBarHeight-Util.dp8-Util.dp48-Util.dp8-Util.dp24 +
                                FontUtil.dialogFont.getCapHeight() * 0.5f);

        widthBox.drawText(batch);
        heightBox.drawText(batch);

        create.draw(batch);
        cancel.draw(batch);

        batch.end();
    }


    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        float y = Gdx.graphics.getHeight() - screenY;
        if (isTouchingMe(screenX, screenY)) {
            // The text fields get the first chance at a touch, for focus and editing.
            if (widthBox.touchDown(screenX, screenY, pointer, button)) return true;
            if (heightBox.touchDown(screenX, screenY, pointer, button)) return true;

            if (create.inside(screenX, y)) {
                int w, h;
                // Text that does not parse (for example empty, or too large for an int) is ignored
                // and the dialog stays open.
                try {
                    w = Integer.parseInt(widthBox.typedText);
                    h = Integer.parseInt(heightBox.typedText);
                } catch (NumberFormatException e) {
                    done = false;
                    return true;
                }

                // In the warning dialogs "No" is index 0 and "Yes" is index 1, so only Yes creates
                // the sprite.
                MultiAnswerDialog.MultiAnswerCallback cb = new MultiAnswerDialog.MultiAnswerCallback() {
                    @Override
                    public void trigger(int which, MultiAnswerDialog dialog) {

                        if (which == 1) {
                            makeNew(w, h);
                            dialog.done = true;
                        } else cancel(dialog);

                    }

                    @Override
                    public void cancel(MultiAnswerDialog dialog) {
                        dialog.done = true;
                    }
                };

                Runtime runtime = Runtime.getRuntime();
                // The cast to long happens before multiplying, so the product of Util.nextPOT of
                // each side, 4 and 2 cannot overflow int. It is compared with the JVM's current
                // free heap.
                if ((long) Util.nextPOT(w)*Util.nextPOT(h)*4*2 >= runtime.freeMemory()) {
                    pixly.panels.insert(0,
                        new MultiAnswerDialog(
                            "Beware!",
                            "It's possible that this image won't fit your device RAM.\n" +
                            "Do you want to try anyway? It may crash Pixly.",
                            true,
                            cb,
                            "No", "Yes"
                        )
                    );
                } else if (pixly.MAX_TEXTURE_SIZE != -1 && (Util.nextPOT(w) > pixly.MAX_TEXTURE_SIZE ||
                        Util.nextPOT(h) > pixly.MAX_TEXTURE_SIZE)) {
                    pixly.panels.insert(
                        0,
                        new MultiAnswerDialog(
                            "Beware!",
                            "It looks like your GPU can't handle a texture with this size. OpenGL says" +
                            " the max resolution is: "+pixly.MAX_TEXTURE_SIZE+".\nDo you want to try anyway? " +
                            "It may crash Pixly.",
                            true,
                            cb,
                                "No", "Yes"
                        )
                    );
                } else {
                    makeNew(w, h);
                }


            } else if (cancel.inside(screenX, y))
                done = true;

            // Every touch inside the dialog is consumed, including taps that miss all controls.
            return true;
        } else return modal;
    }

    private void makeNew(int width, int height) {
        pixly.newArtboard(width, height);

        // The backup flags are cleared because the stored backup no longer matches the new
        // artboard.
        Util.preferences.putBoolean("hasBackup", false);
        Util.preferences.putBoolean("backupHasHandles", false);
        Util.preferences.putBoolean("backupHasAnimDef", false);

        // Saves the size so the next dialog is prefilled with it; flush writes the preferences.
        Util.preferences.putInteger("lastNewDialogWidth", width);
        Util.preferences.putInteger("lastNewDialogHeight", height);
        Util.preferences.flush();

        // Runs after newArtboard so the counters and scroll ranges reflect the new artboard's
        // frames and layers.
        pixly.animationEditor.updateFrameCountText();
        pixly.animationEditor.calculateScrollLength();
        pixly.layerEditor.updateLayerCountText();
        pixly.layerEditor.calculateScrollLength();

        done = true;
        pixly.loadedFromBackup = false;
        pixly.handles = null;
    }
}
