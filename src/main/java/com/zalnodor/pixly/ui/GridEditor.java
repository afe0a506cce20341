/*
 * A modal panel for editing Pixly's list of grid overlays. A spinner picks the current grid, and
 * the controls inside a vertical scroll area edit that grid's cell size, offsets, dotted style,
 * enabled state and colour. Buttons add, reorder and delete grids. Edits are written straight into
 * the spinner's chosen Grid, and readValues copies the chosen grid back into the controls whenever
 * the selection changes. Closing sets done and asks Pixly to serialize the grids.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.zalnodor.pixly.ColorDialog;
import com.zalnodor.pixly.ColorUtil;
import com.zalnodor.pixly.FontUtil;
import com.zalnodor.pixly.Grid;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;

public class GridEditor extends Panel {

    Pixly pixly;

    /**
     * Its choosen item is the grid every control edits; it is null once the list is empty.
     */
    Spinner<Grid> grids;
    Button add;
    Button close;
    ScrollBar scroll;
    Button dots;
    TextEdit cellWidth;
    TextEdit cellHeight;
    TextEdit xOffset;
    TextEdit yOffset;
    private final ColorChooser colorChooser;
    Button state;
    Button moveUp;
    Button moveDown;
    Button delete;

    @Override
    public void recalcSize() {
        // Width is the screen minus two dp48 margins. Height loses dp32 at top and bottom, except
        // when Util.deviceType is 0, where only one dp32 is taken.
        calcSize(Gdx.graphics.getWidth() - Util.dp48 * 2, Util.deviceType != 0 ? (Gdx.graphics.getHeight() - (Util.dp32 * 2)) : (Gdx.graphics.getHeight() - Util.dp32));
        // The spinner sits just under the title bar and is narrowed to leave room for the add
        // button at its right.
        grids.setBounds(rect.x + Util.dp8, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp8 - Util.dp40, rect.width - Util.dp16 - Util.dp8 - Util.dp48phi2);
        close.setRect(close.getRect().set(rect.x + Util.dp8, rect.y + Util.dp8, Util.dp48phi2, Util.dp48));
        // The scroll viewport fills the space between the top of the close button and the bottom
        // of the spinner.
        scroll.area.set(rect.x + Util.dp8, rect.y + Util.dp16 + Util.dp48, rect.width - Util.dp16 + Util.dp4, grids.rect.y- (close.rect.y + close.rect.height) - Util.dp16 - Util.dp8 +  Util.uniLine);
        // Rows step down by dp48 + dp8 from below the spinner, and the multiplier picks the row:
        // dots is row 1, cellWidth 2, cellHeight 3, xOffset 4, yOffset 5 and state 6. The colour
        // chooser is one row under state, and the move and delete buttons are on row 8.
        dots.setRect(dots.getRect().set(rect.x + rect.width - Util.dp8 - Util.dp48phi3, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48 + Util.dp8), Util.dp48phi3, Util.dp48));
        add.setRect(add.getRect().set(rect.x + rect.width - Util.dp8 - Util.dp48phi2, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp8 - Util.dp40, Util.dp48phi2, Util.dp40));

        cellWidth.rect.set(rect.x + rect.width - Util.dp8 - Util.dp48phi3, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*2, Util.dp48phi3, Util.dp48);
        cellHeight.rect.set(rect.x + rect.width - Util.dp8 - Util.dp48phi3, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*3, Util.dp48phi3, Util.dp48);

        xOffset.rect.set(rect.x + rect.width - Util.dp8 - Util.dp48phi3, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*4, Util.dp48phi3, Util.dp48);
        yOffset.rect.set(rect.x + rect.width - Util.dp8 - Util.dp48phi3, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*5, Util.dp48phi3, Util.dp48);

        // The text fields rebuild their layout from the rect just set; draw later reads their
        // textY to align the labels.
        cellWidth.recalcSize();
        cellHeight.recalcSize();
        xOffset.recalcSize();
        yOffset.recalcSize();

        float dim;

        // Three equal buttons share the width with four dp8 gaps. For example, a width of 400 with
        // dp8 = 8 gives (400 - 32) / 3 ≈ 122.7 per button.
        dim = (rect.width - Util.dp8*4) / 3;

        state.setRect(state.getRect().set(rect.x + rect.width - Util.dp8 - Util.dp48phi3, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*6, Util.dp48phi3, Util.dp48));
        colorChooser.rect.set(state.rect.x, state.rect.y - Util.dp8 - Util.dp48, Util.dp48phi3, Util.dp48);
        moveUp.setRect(moveUp.getRect().set(rect.x + Util.dp8, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*8, dim, Util.dp48));
        moveDown.setRect(moveDown.getRect().set(rect.x + Util.dp16 + dim, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*8, dim, Util.dp48));
        delete.setRect(delete.getRect().set(rect.x + Util.dp16 + Util.dp8 + dim*2, rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*8, dim, Util.dp48));

        // Content height runs from the top of the cellWidth row down to row 9, one row past the
        // buttons, plus duoLine, so the last row can be scrolled fully into view.
        scroll.setSizes(scroll.area.height, (cellWidth.rect.y + cellWidth.rect.height)-(rect.y + rect.height - Util.dialogTitleBarHeight - Util.dp16 - Util.dp40 - (Util.dp48+Util.dp8)*9)+ Util.duoLine);

        super.recalcSize();
    }

    public GridEditor(Pixly px) {
        super(true);

        tb.title = "Grids";
        modal = true;
        pixly = px;
        // The spinner starts on the first grid, or on nothing when there are none.
        grids = new Spinner<>(pixly, pixly.grids, pixly.grids.size >= 1 ? pixly.grids.get(0) : null, 0, 0, 0);
        grids = add(grids, MIDDLE_PRIORITY);


        add = add(new Button("New"));
        close = add(new Button("Close"));
        scroll = add(new ScrollBar(new Rectangle()), MIDDLE_PRIORITY);
        scroll.orientation = ScrollBar.Orientation.Vertical;
        scroll.pushScissors = true;

        // Children added to scroll rather than to the panel move with scroll.scrolled and are
        // clipped to its scissor area.
        dots = scroll.add(new Button("Enabled"), MIDDLE_PRIORITY);
        dots.selected = true;

        cellWidth = scroll.add(new TextEdit(new Rectangle()), MIDDLE_PRIORITY);
        cellHeight = scroll.add(new TextEdit(new Rectangle()), MIDDLE_PRIORITY);
        xOffset = scroll.add(new TextEdit(new Rectangle()), MIDDLE_PRIORITY);
        yOffset = scroll.add(new TextEdit(new Rectangle()), MIDDLE_PRIORITY);
        // done is set while the colour dialog is in use. When editing ends, done is cleared and
        // this panel is added back to pixly.panels. Each intermediate colour is written into the
        // chosen grid as it changes.
        colorChooser = scroll.add(new ColorChooser(0, 0, new ColorDialog.CDCallback() {
            @Override
            public void startedEditing() {
                done = true;
            }

            @Override
            public void colorChanged(Color newColor) {
                grids.choosen.color.set(newColor);
            }

            @Override
            public void endedEditing(Color newColor) {
                grids.choosen.color.set(newColor);
                done = false;
                pixly.panels.add(GridEditor.this);
            }
        }, pixly), MIDDLE_PRIORITY);

        cellWidth.numbersOnly = true;
        cellHeight.numbersOnly = true;
        xOffset.numbersOnly = true;
        yOffset.numbersOnly = true;

        state = scroll.add(new Button("Enabled"), MIDDLE_PRIORITY);
        moveUp = scroll.add(new Button("Move up"), MIDDLE_PRIORITY);
        moveDown = scroll.add(new Button("Move down"), MIDDLE_PRIORITY);
        delete = scroll.add(new Button("Delete"), MIDDLE_PRIORITY);
        state.selected = true;

        // Layout must exist before readValues fills the fields from the first grid.
        recalcSize();


        readValues();

        TextEdit.Callback numbersCallback = new TextEdit.Callback() {
            @Override
            public void changed(String prevText, String newText) {
                // One handler serves all four fields, so any edit re-reads and re-clamps all four
                // values together.
                if (grids.choosen != null) {
                    int cw = Integer.parseInt(cellWidth.typedText);
                    int ch = Integer.parseInt(cellHeight.typedText);
                    int xo = Integer.parseInt(xOffset.typedText);
                    int yo = Integer.parseInt(yOffset.typedText);

                    // cells are at least 1px, offsets stay inside one cell
                    cw = Math.max(1, cw);
                    ch = Math.max(1, ch);
                    // Offsets are clamped to 0..cell-1. For example, width 4 with xOffset 7 gives
                    // xo = min(3, 7) = 3, and width 0 becomes 1, forcing the offset to 0.
                    xo = Math.max(0, Math.min(cw - 1, xo));
                    yo = Math.max(0, Math.min(ch - 1, yo));

                    // The clamped numbers are written back so the fields show what the grid
                    // actually stores.
                    cellWidth.typedText = String.valueOf(cw);
                    cellHeight.typedText = String.valueOf(ch);
                    xOffset.typedText = String.valueOf(xo);
                    yOffset.typedText = String.valueOf(yo);
                    grids.choosen.cellWidth = cw;
                    grids.choosen.cellHeight = ch;
                    grids.choosen.xOffset = xo;
                    grids.choosen.yOffset = yo;

                    // The grid is recomputed against the current image size after its geometry
                    // changes.
                    grids.choosen.update(pixly.imageWidth, pixly.imageHeight);
                }
            }
        };
        cellWidth.callback = numbersCallback;
        cellHeight.callback = numbersCallback;
        xOffset.callback = numbersCallback;
        yOffset.callback = numbersCallback;

        add.callback = new Button.Callback() {
            @Override
            public void trigger() {
                // A new grid is 4x4, enabled and built for the current image. Its colour comes
                // from a random hue in 0–360 with saturation and brightness each picked from
                // 60–80.
                Grid grid = new Grid(4, 4);
                grid.enabled = true;
                grid.create(pixly.imageWidth, pixly.imageHeight);

                Vector3 toHsb = new Vector3();
                toHsb.set(MathUtils.random(0, 360), MathUtils.random(60, 80), MathUtils.random(60, 80));
                ColorUtil.HSBtoRGB(grid.color, toHsb);

                // The new grid goes to the front of the list and becomes the selection, so
                // readValues shows its values.
                grids.items.insert(0, grid);
                grids.choosen = grid;
                readValues();
            }
        };

        close.callback = new Button.Callback() {
            @Override
            public void trigger() {
                // Setting done ends the panel; the grid list is serialized at the same moment.
                done = true;
                pixly.serializeGrids();
            }
        };

        dots.callback = new Button.Callback() {
            @Override
            public void trigger() {
                // The dotted flag is toggled and mirrored in the button's label and selected
                // state, then the grid is recomputed as for size edits.
                grids.choosen.dots = !grids.choosen.dots;
                dots.setText(grids.choosen.dots ? "Enabled" : "Disabled");
                dots.selected = grids.choosen.dots;
                grids.choosen.update(pixly.imageWidth, pixly.imageHeight);

            }
        };

        state.callback = new Button.Callback() {
            @Override
            public void trigger() {
                // Only the flag, label and selected state change here; update is not called.
                grids.choosen.enabled = !grids.choosen.enabled;
                state.setText(grids.choosen.enabled ? "Enabled" : "Disabled");
                state.selected = grids.choosen.enabled;
            }
        };

        moveUp.callback = new Button.Callback() {
            @Override
            public void trigger() {
                // The lookup compares by identity. Grids at index 0 stay put; otherwise, for
                // example, index 2 is removed and reinserted at 1. choosen is unchanged, so the
                // selection follows the grid.
                int idx = grids.items.indexOf(grids.choosen, true);
                if (idx > 0) {
                    grids.items.removeIndex(idx);
                    grids.items.insert(idx - 1, grids.choosen);
                }
            }
        };

        moveDown.callback = new Button.Callback() {
            @Override
            public void trigger() {
                int idx = grids.items.indexOf(grids.choosen, true);
                // The last grid cannot move down; any other swaps places with its successor.
                if (idx < grids.items.size - 1) {
                    grids.items.removeIndex(idx);
                    grids.items.insert(idx + 1, grids.choosen);
                }
            }
        };

        delete.callback = new Button.Callback() {
            @Override
            public void trigger() {
                // After removal, selection goes to the grid that took over the index, or to the
                // new last grid. For example, deleting index 2 of 3 leaves size 2, and min(1, 2)
                // selects index 1. An empty list leaves choosen null, which readValues ignores and
                // draw uses to hide the scroll area.
                int idx = grids.items.indexOf(grids.choosen, true);
                grids.items.removeIndex(idx);
                if (grids.items.size <= 0) {
                    grids.choosen = null;
                } else {
                    grids.choosen = grids.items.get(Math.max(0, Math.min(grids.items.size - 1, idx)));
                }

                readValues();
            }
        };

        grids.callback = new Spinner.Callback<Grid>() {
            @Override
            public void onChange(Grid prevItem, Grid newItem) {
                // Any spinner change refreshes the controls from the newly chosen grid.
                readValues();
            }
        };
    }

    private void readValues() {
        // With no selection, the controls keep whatever they last showed.
        if (grids.choosen != null) {
            cellWidth.typedText = String.valueOf(grids.choosen.cellWidth);
            cellHeight.typedText = String.valueOf(grids.choosen.cellHeight);
            xOffset.typedText = String.valueOf(grids.choosen.xOffset);
            yOffset.typedText = String.valueOf(grids.choosen.yOffset);

            state.selected = grids.choosen.enabled;
            state.setText(grids.choosen.enabled ? "Enabled" : "Disabled");
            dots.setText(grids.choosen.dots ? "Enabled" : "Disabled");
            dots.selected = grids.choosen.dots;

            colorChooser.color.set(grids.choosen.color);
        }
    }

    @Override
    public void draw(SpriteBatch batch, ShapeRenderer shapeRenderer) {
        // The frame, title bar and the close and add buttons are drawn in one batch pass before
        // the scrolled content.
        batch.begin();
        close.draw(batch);
        add.draw(batch);
        drawWithTitle(batch, rect.x, rect.y, rect.width, rect.height);
        tb.draw(batch, shapeRenderer);
        batch.end();
        // Hiding the scroll area when nothing is selected keeps the per-grid controls from
        // drawing.
        scroll.visible = grids.choosen != null;
        scroll.update();
        drawChildren(batch, shapeRenderer, Widget.DrawingType.Standalone);
        // Labels are drawn inside the scroll's scissor and shifted by scroll.scrolled so they
        // track their widgets; the pop runs only when the push succeeded.
        if (scroll.visible && ScissorStack.pushScissors(scroll.scissor)) {
            batch.begin();

            FontUtil.dialogFont.draw(batch, "Dotted", rect.x + Util.dp8, dots.textPos.y + scroll.scrolled);

            FontUtil.dialogFont.draw(batch, "Cell Width", rect.x + Util.dp8, cellWidth.textY + scroll.scrolled);
            FontUtil.dialogFont.draw(batch, "Cell Height", rect.x + Util.dp8, cellHeight.textY + scroll.scrolled);
            FontUtil.dialogFont.draw(batch, "X-Offset", rect.x + Util.dp8, xOffset.textY + scroll.scrolled);
            FontUtil.dialogFont.draw(batch, "Y-Offset", rect.x + Util.dp8, yOffset.textY + scroll.scrolled);

            FontUtil.dialogFont.draw(batch, "State", rect.x + Util.dp8, state.textPos.y + scroll.scrolled);
            // The Color label sits one row (dp48 + dp8) below State, matching the chooser's rect.
            FontUtil.dialogFont.draw(batch, "Color", rect.x + Util.dp8, state.textPos.y + scroll.scrolled - Util.dp48 - Util.dp8);

            batch.end();
            ScissorStack.popScissors();
        }
        // The spinner is drawn last, after the scissor is popped, so it is not clipped by the
        // scroll area.
        grids.draw(shapeRenderer, batch);


    }

}
