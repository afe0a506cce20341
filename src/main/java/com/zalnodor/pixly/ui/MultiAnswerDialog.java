/*
 * A dialog with a title, a wrapped message and one button per answer string, laid out in rows of
 * three in landscape or two in portrait. Tapping button i calls callback.trigger(i, this), and the
 * back action calls callback.cancel before closing. Apart from back, the dialog closes only when
 * the callback sets done. makeMessageDialog builds a single-"Ok" dialog whose callback closes it
 * either way, and showMessageDialog inserts that dialog at index 0 of pixly.panels.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

public class MultiAnswerDialog extends Panel {
    private String[] values;
    String message;
    MultiAnswerCallback callback;
    private final GlyphLayout glyphs;
    SimpleButton[] buttons;

    public static void showMessageDialog(Pixly pixly, String title, String message) {
        pixly.panels.insert(0, makeMessageDialog(title, message));
    }

    public static MultiAnswerDialog makeMessageDialog(String title, String message) {
        return new MultiAnswerDialog(
            title,
            message,
            true,
            new MultiAnswerCallback() {

                @Override
                public void trigger(int which, MultiAnswerDialog me) {
                    me.done = true;
                }

                @Override
                public void cancel(MultiAnswerDialog me) {
                    me.done = true;
                }
            },
            "Ok"
        );
    }

    @Override
    public void recalcSize() {
        // Columns per row depend on orientation; rows round up, so 5 answers in landscape make 2
        // rows.
        int n = (Util.getCurrentDeviceOrientation() == Input.Orientation.Landscape ? 3 : 2);
        int rows = MathUtils.ceil(values.length / (float) n);
        float width = Util.fastDialogWidth();
        // The message is wrapped to the dialog width minus dp24, and its wrapped height is added
        // to the dialog height.
        glyphs.setText(FontUtil.dialogFont, message, FontUtil.dialogFont.getColor(), width - Util.dp24, Align.left, true);
        calcSize(width, Util.dialogTitleBarHeight + (Util.dp48+Util.dp8) * rows + Util.dp8*4 + glyphs.height);

        width -= Util.dp32;
        width += Util.dp8;

        for (int i = 0; i < values.length; ++i) {
            int c = i % n;
            int r = i / n;
            int start = r * n;
            // Each row splits the width evenly across the buttons it holds, so a short last row
            // gets wider buttons. Example: 5 answers with n=3 give row 1 the indices 3 and 4, so
            // each takes width/2.
            float w = width / (Math.min(start+n-1, values.length-1) - start + 1) ;
            buttons[i].setRect(
                    rect.x + Util.dp12 + c*w + Util.dp4,
                    rect.y + Util.dp8 + ((rows - 1 - r) * (Util.dp8 + Util.dp48)),
                    w - Util.dp4, Util.dp48);
        }

        // Called last, after rect has been set by calcSize and the buttons are placed.
        super.recalcSize();
    }

    public MultiAnswerDialog(String title, String msg, boolean modal, MultiAnswerCallback cb, String... values) {
        super(true);
        this.values = values;
        this.tb.title = title;
        this.message = msg;
        this.callback = cb;
        this.modal = modal;
        glyphs = new GlyphLayout();

        buttons = new SimpleButton[values.length];
        for (int i = 0; i < values.length; ++i)
            buttons[i] = add(new SimpleButton(values[i]), Widget.MIDDLE_PRIORITY);

        // Has to run after glyphs and buttons exist, since the layout uses both.
        recalcSize();
    }

    @Override
    public void draw(SpriteBatch batch, ShapeRenderer renderer) {
        super.draw(batch, renderer);
        batch.begin();

        FontUtil.dialogFont.draw(batch, glyphs, rect.x + Util.dp16,
                rect.y+rect.height-Util.dp8-Util.dialogTitleBarHeight);

        for (SimpleButton sb : buttons) sb.draw(batch);
        batch.end();
    }

    /**
     * done is set after cancel, so the dialog closes whatever the callback does.
     */
    void backPressed() {
        callback.cancel(this);
        done = true;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        float y = Gdx.graphics.getHeight() - screenY;
        // The first button containing the point wins. Touches inside but off the buttons are still
        // consumed, and touches outside count as handled only for a modal dialog.
        if (isTouchingMe(screenX, screenY))  {

            for (int i = 0; i < buttons.length; ++i)
                if (buttons[i].inside(screenX, y)) {
                    callback.trigger(i, this);
                    return true;
                }

            return true;
        } else return modal;
    }


    public interface MultiAnswerCallback {
        void trigger(int which, MultiAnswerDialog me);
        void cancel(MultiAnswerDialog me);
    }


}
