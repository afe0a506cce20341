/*
 * Provides a modal panel for browsing, importing, exporting and editing palettes. A spinner picks
 * the active palette, and its colors are shown in a ColorsTable. Menu buttons are laid out by
 * recalcSize for landscape or portrait. touchDown handles the buttons and opens the pickers, file
 * dialogs and confirmation dialogs. touchUp handles taps on the table, which only do something
 * while `mode` is 1 (swapping pairs of colors) or 2 (removing colors). Entering either editing
 * mode snapshots the colors into `backup`; Ok drops that snapshot and Cancel restores it, and
 * setMode swaps which buttons are visible.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.Palette;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.colorSystems.ColorComparators;

import java.io.FileOutputStream;

/**
 * Palette manager panel
 */
public class PaletteManager extends Panel
{
    /**
     * menuHeight is only computed in the portrait branch of recalcSize; the landscape branch sizes
     * the menu from the panel instead.
     */
    float menuWidth, menuHeight;
    public Pixly pixly;                  // Pixly instance
    /**
     * Spinner over pixly.palettes; its `choosen` entry is the palette every button and table edit
     * acts on.
     */
    public Spinner<Palette> palettes;    // Which palettes are available

    /**
     * Parent of all six buttons, so their percentage/offset rectangles are resolved relative to
     * this widget's rect rather than the panel's.
     */
    Widget menu;
    SimpleButton loadPalette, editPalette, close, exportPalette, cancelEdit, okEdit;

    /**
     * Is refilled through setColors whenever the chosen palette changes or a color is removed in
     * mode 2.
     */
    private final ColorsTable colorsTable;

    /**
     * Selects both which touchDown branch runs (menu buttons versus Ok/Cancel) and what a tap on
     * the colors table does in touchUp; change it only through setMode so button visibility stays
     * in step.
     */
    int mode = 0;   // 0: normal, 1: switching colors, 2: marking deletion
    /**
     * Index of the color picked first in swap mode, or -1 while nothing is picked; it is also
     * mirrored in colorsTable.selected.
     */
    int first = -1; // First selected in switching mode
    /**
     * Snapshot of the chosen palette's colors taken when an editing mode starts; Ok and Cancel
     * both set it back to null.
     */
    Color[] backup;

    /**
     * The sort picker's choice index is used directly into this array, so
     * ColorComparators.comparatorsNames must list names in the same order as
     * ColorComparators.values().
     */
    ColorComparators[] comparators;

    @Override
    public void recalcSize ()
    {
        /* Layout:
         *   - Landscape: the menu (palette selector and buttons) on the left,
         *     a square colors table on the right.
         *   - Portrait: the menu on top, the colors table below it.
         */
        float availableHeight, availableWidth, horizontalMargins;
        // A non-zero Util.deviceType gets the widest margins: 32dp above and below and 48dp on
        // each side, regardless of orientation.
        if(Util.deviceType != 0)
        {
            availableHeight = Gdx.graphics.getHeight()-Util.dp32*2;
            availableWidth = Gdx.graphics.getWidth();
            horizontalMargins = Util.dp48*2;
        }
        else
        {
            // For device type 0, portrait reserves 32dp of height and 16dp of total width, while
            // landscape reserves 24dp of height and 64dp of width.
            if(Util.getCurrentDeviceOrientation() != Input.Orientation.Landscape)
            {
                availableHeight = Gdx.graphics.getHeight()-Util.dp32;
                availableWidth = Gdx.graphics.getWidth();
                horizontalMargins = Util.dp16;
            }
            else
            {
                availableHeight = Gdx.graphics.getHeight()-Util.dp24;
                availableWidth = Gdx.graphics.getWidth();
                horizontalMargins = Util.dp32*2;
            }
        }
        float cWidth = availableWidth-horizontalMargins;

        // A button given width fraction invphi and left fraction 0.5 - invphi/2 is centred in its
        // parent, since equal space remains on both sides.
        float posX = Util.invphi*0.5f;
        // Sets rect, which the branches below read (rect.height in landscape, rect.width in
        // portrait), so it has to run before any child is positioned.
        calcSize(cWidth, availableHeight);

        if(Util.getCurrentDeviceOrientation() == Input.Orientation.Landscape)
        {
            // Landscape makes the table a square whose side is the panel height minus the title
            // bar and 8dp margins top and bottom. A percentage x of 1 anchors it to the right
            // edge, and an offset of -wh-8dp pulls it back inside with an 8dp gap.
            float wh = rect.height-
                    Util.dialogTitleBarHeight-
                    Util.dp16;
            colorsTable.percentage.set(1,0,0,0);
            colorsTable.offset.set(-wh-Util.dp8,
                    Util.dp8,
                    wh,
                    wh);
            // Landscape has room for 16 columns in the square table; portrait below uses 8.
            colorsTable.columns = 16;

            // The menu fills the panel minus the table's width and three 8dp gaps, and minus the
            // title bar height.
            menu.percentage.set(0,0,1,1);
            menu.offset.set(Util.dp8,
                    Util.dp8,
                    -wh-Util.dp16-Util.dp8,
                    -Util.dialogTitleBarHeight-Util.dp16);

            // The four menu buttons stack down from the top of the menu under the spinner. The
            // n-th button sits at -(spinnerHeight + (n+1)*8dp + n*48dp), so Close, the fourth,
            // ends at -(spinnerHeight + 40dp + 192dp).
            loadPalette.percentage.set(0.5f-posX,1,Util.invphi,0);
            loadPalette.offset.set(0,-palettes.rect.height-Util.dp8*2-Util.dp48,0,Util.dp48);

            exportPalette.percentage.set(0.5f-posX,1,Util.invphi,0);
            exportPalette.offset.set(0,-palettes.rect.height-Util.dp8*3-Util.dp48*2,0,Util.dp48);

            editPalette.percentage.set(0.5f-posX,1,Util.invphi,0);
            editPalette.offset.set(0,-palettes.rect.height-Util.dp8*4-Util.dp48*3,0,Util.dp48);

            close.percentage.set(0.5f-posX,1,Util.invphi,0);
            close.offset.set(0,-palettes.rect.height-Util.dp8*5-Util.dp48*4,0,Util.dp48);

            // Ok and Cancel are measured from the menu top without the spinner's height, because
            // setMode hides the spinner while they are visible.
            cancelEdit.percentage.set(0.5f-posX,1,Util.invphi,0);
            cancelEdit.offset.set(0,-Util.dp8-Util.dp48,0,Util.dp48);

            okEdit.percentage.set(0.5f-posX,1,Util.invphi,0);
            okEdit.offset.set(0,-Util.dp8*2-Util.dp48*2,0,Util.dp48);
        }
        else
        {
            // Portrait menu height is two 48dp button rows, the 40dp spinner and four 8dp gaps.
            menuHeight = Util.dp48*2+Util.dp40+Util.dp8*4;
            menu.percentage.set(0,1,1,0);
            menu.offset.set(Util.dp8,
                    -menuHeight-Util.dialogTitleBarHeight-Util.dp8,
                    -Util.dp16,
                    menuHeight);
            menu.recalcSize();

            // In portrait the table spans the panel width minus 8dp margins and fills all the
            // height below the menu and title bar.
            float wh = rect.width-Util.dp16;
            colorsTable.percentage.set(0,0,0,1);
            colorsTable.offset.set(Util.dp8,
                    Util.dp8,
                    wh,
                    -Util.dialogTitleBarHeight-menuHeight-Util.dp16);
            colorsTable.columns = 8;

            // Portrait uses two centred columns, each invphi*0.5 wide, centred at one quarter and
            // three quarters of the menu. Load and Export go on the left, and Edit and Close share
            // their rows on the right.
            loadPalette.percentage.set(0.25f-posX*0.5f,1,Util.invphi*0.5f,0);
            loadPalette.offset.set(0,-palettes.rect.height-Util.dp8*2-Util.dp48,0,Util.dp48);

            exportPalette.percentage.set(0.25f-posX*0.5f,1,Util.invphi*0.5f,0);
            exportPalette.offset.set(0,-palettes.rect.height-Util.dp8*3-Util.dp48*2,0,Util.dp48);

            editPalette.percentage.set(0.75f-posX*0.5f,1,Util.invphi*0.5f,0);
            editPalette.offset.set(0,-palettes.rect.height-Util.dp8*2-Util.dp48,0,Util.dp48);

            close.percentage.set(0.75f-posX*0.5f,1,Util.invphi*0.5f,0);
            close.offset.set(0,-palettes.rect.height-Util.dp8*3-Util.dp48*2,0,Util.dp48);

            cancelEdit.percentage.set(0.25f-posX*0.5f,1,Util.invphi*0.5f,0);
            cancelEdit.offset.set(0,-Util.dp8-Util.dp48,0,Util.dp48);

            okEdit.percentage.set(0.75f-posX*0.5f,1,Util.invphi*0.5f,0);
            okEdit.offset.set(0,-Util.dp8*2-Util.dp48*2,0,Util.dp48);
        }
        // Children resolve their percentage/offset only here, so the spinner is placed afterwards
        // from the now valid menu.rect, 40dp tall and 8dp below the menu's top edge.
        super.recalcSize();
        palettes.setBounds(menu.rect.x, menu.rect.y+menu.rect.height-Util.dp40-Util.dp8, menu.rect.width);
        palettes.recalcSize();
    }

    /**
     * Automatically positions and sizes panel filling the screen
     */
    public PaletteManager (Pixly pixly)
    {
        super(true);
        tb.title = "Palette Manager";
        modal = true;

        this.pixly = pixly;
        // Starts on the first palette in pixly.palettes, so that list must hold at least one
        // palette when the panel is built.
        palettes = add(new Spinner<>(this.pixly, this.pixly.palettes,this.pixly.palettes.get(0),0,0,0), MIDDLE_PRIORITY);
        palettes.callback = new Spinner.Callback<Palette>()
        {
            @Override
            public void onChange(Palette oldObj, Palette newObj)
            {
                // Picking another palette in the spinner is the only place the table follows the
                // selection automatically; code that sets palettes.choosen directly must also call
                // setColors.
                colorsTable.setColors(newObj.colors);
            }
        };

        menu = add(new Widget(new Rectangle(),new Rectangle()), MIDDLE_PRIORITY);

        loadPalette = menu.add(new SimpleButton("Load"), MIDDLE_PRIORITY);
        // Each button gets its own empty rectangles because recalcSize fills them with set(),
        // which needs non-null, unshared instances.
        loadPalette.percentage = new Rectangle();
        loadPalette.offset = new Rectangle();

        editPalette = menu.add(new SimpleButton("Edit"), MIDDLE_PRIORITY);
        editPalette.percentage = new Rectangle();
        editPalette.offset = new Rectangle();

        close = menu.add(new SimpleButton("Close"), MIDDLE_PRIORITY);
        close.percentage = new Rectangle();
        close.offset = new Rectangle();

        exportPalette = menu.add(new SimpleButton("Export"), MIDDLE_PRIORITY);
        exportPalette.percentage = new Rectangle();
        exportPalette.offset = new Rectangle();

        cancelEdit = menu.add(new SimpleButton("Cancel"), MIDDLE_PRIORITY);
        cancelEdit.percentage = new Rectangle();
        cancelEdit.offset = new Rectangle();

        okEdit = menu.add(new SimpleButton("Ok"), MIDDLE_PRIORITY);
        okEdit.percentage = new Rectangle();
        okEdit.offset = new Rectangle();

        // Created last so the table is drawn with the spinner's initial choice; the spinner
        // callback above only reaches colorsTable when it fires, after construction.
        colorsTable = add(new ColorsTable(this.pixly), MIDDLE_PRIORITY);
        colorsTable.setColors(palettes.choosen.colors);
        // Hidden to match the initial mode 0, where only the normal menu buttons show.
        okEdit.visible = false;
        cancelEdit.visible = false;

        // Runs only after every widget exists, because it sets the layout of all of them.
        recalcSize();

        comparators = ColorComparators.values();
    }

    @Override
    protected void calcSize (float availableWidth, float availableHeight)
    {
        super.calcSize(availableWidth,availableHeight);
    }

    @Override
    public void draw (SpriteBatch batch, ShapeRenderer shapeRenderer)
    {
        super.draw(batch, shapeRenderer);
    }

    @Override
    public boolean touchUp (int screenX, int screenY, int pointer, int button)
    {
        // Flip y
        float y = (Gdx.graphics.getHeight() - screenY);

        // The spinner and then the child widgets get first chance at the release before the table
        // is checked.
        if(palettes.touchUp(screenX,screenY,pointer,button))
            return true;
        if(multiplexTouchUp(screenX,screenY,pointer,button))
            return true;
        // A release inside the table is consumed in every mode, including mode 0 where it does
        // nothing, so it never reaches Panel.touchUp.
        if(colorsTable.inside(screenX,y))
        {
            switch(mode)
            {
                case 0:
                    break;
                case 1:
                {
                    int i = colorsTable.getIndex(screenX,y);
                    // Taps on empty cells past the last color are ignored.
                    if(i < palettes.choosen.colors.size)
                    {
                        // The first tap marks a color, tapping it again unmarks it, and tapping a
                        // different color swaps the two.
                        if(first == -1)
                        {
                            first = i;
                            colorsTable.selected.add(i);
                        }
                        else if(first == i)
                        {
                            first = -1;
                            colorsTable.selected.clear();
                        }
                        else
                        {
                            // Orders the pair so first < s. The higher index is removed first so
                            // the lower one still points at the same color, then the inserts go in
                            // ascending order. Example: [A,B,C,D] with first=3 and a tap on 1
                            // gives first=1, s=3; removing 3 then 1 gives [A,C]; insert(1,D) gives
                            // [A,D,C]; insert(3,B) gives [A,D,C,B].
                            int s = i;
                            if(s < first)
                            {
                                s = first;
                                first = i;
                            }
                            Color temp1 = palettes.choosen.colors.get(first);
                            Color temp2 = palettes.choosen.colors.get(s);
                            palettes.choosen.colors.removeIndex(s);
                            palettes.choosen.colors.removeIndex(first);
                            palettes.choosen.colors.insert(first, temp2);
                            palettes.choosen.colors.insert(s, temp1);

                            // Clearing the pick lets the next tap start a new pair.
                            first = -1;
                            colorsTable.selected.clear();
                        }

                    }
                    break;
                }
                case 2:
                {
                    // Each tap removes one color straight away and refreshes the table; Cancel can
                    // still restore all removed colors from the backup.
                    int i = colorsTable.getIndex(screenX,y);
                    if(i < palettes.choosen.colors.size)
                    {
                        palettes.choosen.colors.removeIndex(i);
                        colorsTable.setColors(palettes.choosen.colors);
                    }
                    break;
                }
            }
            return true;
        }
        return super.touchUp(screenX,screenY,pointer,button);
    }

    @Override
    public boolean touchDragged (int screenX, int screenY, int pointer)
    {
        // Same order as touchUp: the spinner first, then child widgets, then Panel.
        if(palettes.touchDragged(screenX,screenY,pointer))
            return true;
        if(multiplexTouchDragged(screenX,screenY,pointer))
            return true;
        return super.touchDragged(screenX,screenY,pointer);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        // Flip y
        float y = (Gdx.graphics.getHeight() - screenY);

        // Child widgets get the press first; the menu buttons below are hit-tested by position
        // with inside rather than through their own handlers.
        if(multiplexTouchDown(screenX,screenY,pointer,button))
            return true;

        switch(mode)
        {
            case 0:
                // Load first asks which mode to use: choice 0 only adds the palette to the list,
                // while choice 1 also stores an owned copy. A negative choice means the picker was
                // dismissed.
                if(loadPalette.inside(screenX,y))
                {
                    // Ask for file access if necessary
                    pixly.ar.checkFilesPermissionIfNecessary();

                    pixly.panels.insert(0, new QuickList(pixly,
                            new String[]{"Just load", "Import a copy"},
                            new QuickList.QuickListCallback()
                            {
                        @Override
                        public void triggerChoose (int c)
                        {
                            if(c >= 0)
                            {
                                pixly.panels.insert(0, new FileOpenDialog(
                                        pixly, "Open an image, JASC-PAL, GPL, ACT or ACO file",
                                        new FileOpenDialog.FODCallback()
                                        {
                                            @Override
                                            public void triggerLoad(FileHandle fileHandle)
                                            {
                                                // A missing file or a directory is only logged and
                                                // returns without a toast; the user sees no error.
                                                if(!fileHandle.exists())
                                                {
                                                    Gdx.app.log("Inexistent file",
                                                            "Unable to create palette with" + " handle '" +
                                                                    fileHandle.path() +
                                                                    "'. File does not exist.");
                                                    return;
                                                }
                                                if(fileHandle.isDirectory())
                                                {
                                                    Gdx.app.log("Unexpected file",
                                                            "Unable to create " +
                                                                    " palette with" + " handle '" +
                                                                    fileHandle.path() +
                                                                    "'. FileHandle points to a directory");
                                                    return;
                                                }
                                                Palette nPalette;
                                                // The extension picks the parser, compared
                                                // case-insensitively, so "Foo.GPL" goes to loadGPL.
                                                // Any other extension, such as png or jpg, is read
                                                // as raw bytes by loadPixels, which builds a palette
                                                // from image pixels.
                                                if(fileHandle.extension().compareToIgnoreCase("pal") == 0)
                                                {
                                                    nPalette = Palette.loadJASC(fileHandle.read(), fileHandle.nameWithoutExtension());
                                                }
                                                else if(fileHandle.extension().compareToIgnoreCase("act") == 0)
                                                {
                                                    nPalette = Palette.loadACT(fileHandle.read(), fileHandle.nameWithoutExtension());
                                                }
                                                else if(fileHandle.extension().compareToIgnoreCase("aco") == 0)
                                                {
                                                    nPalette = Palette.loadACO(fileHandle.read(), fileHandle.nameWithoutExtension());
                                                }
                                                else if(fileHandle.extension().compareToIgnoreCase("gpl") == 0)
                                                {
                                                    nPalette = Palette.loadGPL(fileHandle.read(), fileHandle.nameWithoutExtension());
                                                }
                                                else
                                                {
                                                    nPalette = Palette.loadPixels(fileHandle.readBytes(),
                                                            fileHandle.nameWithoutExtension());
                                                }

                                                // A null result from any loader counts as an
                                                // unparsable file and only shows a toast.
                                                if(nPalette != null)
                                                {
                                                    // Importing a copy marks the palette as owned and
                                                    // saves it as JASC to a file reserved by Pixly. The
                                                    // name is taken from that reserved file, so it can
                                                    // differ from the source name. Rename later relies
                                                    // on owns and handle.
                                                    if(c == 1)
                                                    {
                                                        nPalette.owns = true;
                                                        nPalette.handle = PaletteManager.this.pixly.reserveOwnPalette(nPalette.name);
                                                        nPalette.name = nPalette.handle.nameWithoutExtension();
                                                        nPalette.saveJASC();
                                                    }
                                                    PaletteManager.this.pixly.palettes.add(nPalette);
                                                    // Setting choosen directly does not fire the spinner
                                                    // callback, so the table is refreshed by hand on the
                                                    // next line.
                                                    palettes.choosen = nPalette;
                                                    colorsTable.setColors(palettes.choosen.colors);
                                                }
                                                else
                                                    pixly.basicToast.show("Invalid palette.",2.5f);
                                            }

                                            @Override
                                            public void triggerCancel()
                                            {
                                            }
                                        },
                                        false, new String[]{"pal", "act", "aco", "gpl", "png", "jpeg", "jpg", "bmp"},
                                        Util.supportedPaletteMimeTypes));
                            }
                        }
                    }, screenX, y, -1));
                    // Consumed even though loading happens later, in the dialog callbacks.
                    return true;
                }
                else if(palettes.touchDown(screenX,screenY,pointer,button))
                    return true;
                else if(close.inside(screenX,y))
                {
                    // Raises the Panel's done flag; nothing else is torn down here.
                    done = true;
                    return true;
                }
                else if(exportPalette.inside(screenX,y))
                {
                    pixly.panels.insert(0, new FileSaveDialog(pixly, true,
                            new FileSaveDialog.FSDCallback()
                            {
                                @Override
                                public void triggerSave(FileHandle fileHandle)
                                {
                                    // write(false) replaces any existing content in the chosen
                                    // file instead of appending, and the palette is always written
                                    // in JASC format whatever name is chosen.
                                    palettes.choosen.saveJASC((FileOutputStream)fileHandle.write(false));
                                    pixly.basicToast.show("Palette saved" +
                                                    " to '" + fileHandle.path() + "' with success.",
                                            2.5f);
                                }

                                @Override
                                public void triggerCancel() { }
                            },
                            "text/plain", "pal"));
                    return true;
                }
                else if(editPalette.inside(screenX,y))
                {
                    // System palettes cannot be edited, so the edit menu never opens for them.
                    if(pixly.isSystemPalette(palettes.choosen))
                    {
                        pixly.basicToast.show("You can't edit a system palette.",2.5f);
                        return true;
                    }
                    pixly.panels.insert(0,
                            new QuickList(pixly, new String[]{
                                    "Rename palette",
                                    "Delete palette", "Switch colors", "Remove colors", "Auto-organize colors"
                            }, new QuickList.QuickListCallback(){
                        @Override
                        public void triggerChoose (int c)
                        {
                            switch(c)
                            {
                                case 0:
                                    // Owned palettes live as files named Pixly/palettes/<name>.pal
                                    // in external storage. Renaming them moves that file and keeps
                                    // the old name if the target already exists. A palette that is
                                    // not owned only changes its in-memory name.
                                    Gdx.input.getTextInput(new Input.TextInputListener()
                                    {
                                        @Override
                                        public void input (String text)
                                        {
                                            if(palettes.choosen.owns)
                                            {
                                                FileHandle respectiveFile = Gdx.files.external(
                                                        "Pixly/palettes/"+text+
                                                                ".pal");
                                                if(respectiveFile.exists())
                                                {
                                                    pixly.basicToast.show("There already is a " +
                                                                    "imported palette with this name. " +
                                                                    "Old name kept.", 2.5f);
                                                }
                                                else
                                                {
                                                    palettes.choosen.name = text;
                                                    palettes.choosen.handle.moveTo(respectiveFile);
                                                    palettes.choosen.handle = respectiveFile;
                                                }
                                            }
                                            else
                                                palettes.choosen.name = text;
                                        }

                                        @Override
                                        public void canceled () {

                                        }
                                    },"Type a new name", palettes.choosen.name,"");
                                    break;
                                case 1:
                                    // Removal happens only after an explicit yes;
                                    // pixly.deletePalette does the actual removal.
                                    pixly.panels.insert(0, new YesNoDialog(
                                            "Are you sure?",
                                            "This palette reference is going to be removed from pixly." +
                                                    " if this palette was created in pixly, you probably will" +
                                                    " want to have a backup. Do you want to continue to its removal?",
                                            true,
                                            new YesNoDialog.YesNoCallback()
                                            {
                                                @Override
                                                public void trigger(boolean yes)
                                                {
                                                    if(yes)
                                                    {
                                                        pixly.deletePalette(palettes.choosen);
                                                    }
                                                }
                                            }));
                                    break;
                                // The backup must be taken before entering the mode so Cancel can
                                // restore it, and the stale selection is cleared so swapping
                                // starts from nothing.
                                case 2:
                                    makeBackup();
                                    first = -1;
                                    colorsTable.selected.clear();
                                    setMode(1);
                                    break;
                                case 3:
                                    makeBackup();
                                    setMode(2);
                                    break;
                                // Captures the colors list and name now, so the sort and its toast
                                // apply to the palette chosen when the menu was opened. The list
                                // is sorted in place and no backup is taken.
                                case 4:
                                {
                                    // Sort colors
                                    final Array<Color> colors = palettes.choosen.colors;
                                    final String n = palettes.choosen.name;
                                    pixly.panels.insert(0, new QuickList(pixly,
                                            ColorComparators.comparatorsNames,new QuickList.QuickListCallback() {
                                        @Override
                                        public void triggerChoose(int c) {
                                            if(c >= 0)
                                            {
                                                colors.sort(comparators[c].comparator);
                                                pixly.basicToast.show(
                                                        "'"+n+"' organized as " +
                                                                comparators[c].name + ".", 2.5f);
                                            }
                                        }
                                    }, screenX, y, -1.0f));
                                }
                            }
                        }
                    }, screenX, y, -1.0f));
                    return true;
                }
                break;
            // Mode 1 has no break and falls through, so both editing modes share the same
            // Ok/Cancel handling.
            case 1:
                // Ok/Cancel for the color editing modes
            case 2:
                if(okEdit.inside(screenX,y))
                {
                    // Ok keeps the edits already made to the list and just drops the snapshot.
                    backup = null;
                    setMode(0);
                    return true;
                }
                else if(cancelEdit.inside(screenX,y))
                {
                    // Cancel has to restore before setMode(0), while the backup still exists.
                    recoverBackup();
                    setMode(0);
                    return true;
                }
                break;
        }
        // Presses matched by no button in the current mode fall through to Panel.touchDown.
        return super.touchDown(screenX,screenY,pointer,button);
    }

    private void makeBackup()
    {
        // Copies only size entries because the backing items array can be longer than the list.
        // Only Color references are copied; the editing modes only reorder or remove entries, so
        // restoring the references restores the palette.
        backup = new Color[palettes.choosen.colors.size];
        System.arraycopy(palettes.choosen.colors.items,0,backup,0,palettes.choosen.colors.size);
    }

    private void recoverBackup()
    {
        // Requires a non-null backup, which holds only when makeBackup ran on entering the current
        // editing mode. The list is emptied and refilled in the saved order.
        palettes.choosen.colors.clear();
        palettes.choosen.colors.addAll(backup);
        backup = null; // Make GC happy ;)
    }

    public void setMode(int mode)
    {
        // Only modes 0, 1 and 2 change visibility; any other value is still stored but leaves the
        // buttons as they were.
        switch(mode)
        {
            case 0:
                cancelEdit.visible = false;
                okEdit.visible = false;

                palettes.visible = true;
                loadPalette.visible = true;
                close.visible = true;
                exportPalette.visible = true;
                editPalette.visible = true;
                break;
            case 1:
            case 2:
                cancelEdit.visible = true;
                okEdit.visible = true;

                // The spinner is hidden during edits so the chosen palette cannot change while a
                // backup of it is pending.
                palettes.visible = false;
                loadPalette.visible = false;
                close.visible = false;
                exportPalette.visible = false;
                editPalette.visible = false;
                break;
        }
        this.mode = mode;
    }
}
