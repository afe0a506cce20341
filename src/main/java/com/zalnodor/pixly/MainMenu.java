/*
 * Builds and runs a full-screen menu of eight tabs, each holding a column of icon-and-label items
 * that act on the shared Pixly instance. The constructor fills the parallel collNames and items
 * arrays. recalcSize derives clip rectangles, the font scale and scroll limits from the current
 * size. draw paints the tab strip, the selected tab's items and a neighbouring tab that slides in
 * during a horizontal swipe. The touch handlers use a per-pointer status in pixly.pointers:
 * touchDown classifies the touch, touchDragged turns it into tab, vertical or horizontal
 * scrolling, and touchUp selects a tab, triggers an item or settles a swipe.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.ArrayMap;
import com.zalnodor.pixly.ui.GridEditor;
import com.zalnodor.pixly.ui.MultiAnswerDialog;
import com.zalnodor.pixly.ui.Widget;
import com.zalnodor.pixly.workspaces.Blur;
import com.zalnodor.pixly.workspaces.ColorMixer;
import com.zalnodor.pixly.workspaces.Grayscale;
import com.zalnodor.pixly.workspaces.MirrorsConfig;
import com.zalnodor.pixly.workspaces.Posterize;
import com.zalnodor.pixly.workspaces.RampGenerator;
import com.zalnodor.pixly.workspaces.ReferenceConfig;
import com.zalnodor.pixly.workspaces.ReplaceColor;
import com.zalnodor.pixly.workspaces.ResizeCanvas;
import com.zalnodor.pixly.workspaces.ResizeImage;
import com.zalnodor.pixly.workspaces.ShiftBrightness;
import com.zalnodor.pixly.workspaces.ShiftHue;
import com.zalnodor.pixly.workspaces.ShiftSaturation;
import com.zalnodor.pixly.workspaces.TintEdges;
import com.zalnodor.pixly.workspaces.settingsWorkspaces.ArtboardSettings;
import com.zalnodor.pixly.workspaces.settingsWorkspaces.PerformanceSettings;
import com.zalnodor.pixly.workspaces.settingsWorkspaces.UISettings;

public class MainMenu extends Widget implements InputProcessor {
    public MainMenu(Pixly p, AssetManager am) {
        // Assigned first because the anonymous Action classes below read this field in their field
        // initializers when they are built.
        pixly = p;
        this.visible = false;
        this.percentage = new Rectangle(0, 0, 1, 1);
        this.offset = new Rectangle(0, 0, 0, 0);

        // Icons come from the "MainMenu" atlas; a name missing from it makes get return null for
        // that item's texture.
        ArrayMap<String, TextureRegion> regs = p.atlases.get("MainMenu");
        // The separate menu icon is registered in uiRoot with the value 620; the menu's own
        // visible flag is kept the opposite of this icon's in draw.
        icon = p.uiRoot.add(new MainMenuIcon(p, regs.get("menu")), 620);
        // collNames and items are parallel, with one entry per tab, because selectedTab indexes
        // both and some clamps use one array's length while others use the other's.
        collNames = new String[]{"File", "**Preferences**", "Social", "View", "Edit", "Select", "Color", "Help"};

        // Each row is one tab's item list, in the order of collNames. Every action below sets
        // visible to false, so choosing any item closes the menu.
        items = new MenuItem[][]{
            new MenuItem[]{
                new MenuItem((pixly) -> { // New
                    MainMenu.this.visible = false;
                    pixly.newSprite();
                }, "New", regs.get("new")),
                new MenuItem((pixly) -> { // Open
                    MainMenu.this.visible = false;
                    pixly.openFile();
                }, "Open", regs.get("open")),
                new MenuItem((pixly) -> { // Open sprite-sheet
                    MainMenu.this.visible = false;
                    pixly.openSheet();
                }, "Open sprite-sheet", regs.get("open")),
                new MenuItem((pixly) -> { // Import frame
                    MainMenu.this.visible = false;
                    pixly.importFrames();
                }, "Import frame", regs.get("open")),
                new MenuItem((pixly) -> { // Save
                    MainMenu.this.visible = false;
                    pixly.save();
                }, "Save", regs.get("save")),
                new MenuItem((pixly) -> { // Save as
                    MainMenu.this.visible = false;
                    pixly.saveAs();
                }, "Save as...", regs.get("save")),
                new MenuItem((pixly) -> { // Export GIF animation
                    MainMenu.this.visible = false;
                    pixly.exportGIF();
                }, "Export GIF animation", regs.get("save as")),
                new MenuItem((pixly) -> { // Export frame
                    MainMenu.this.visible = false;
                    pixly.exportFrame();
                }, "Export frame", regs.get("save as")),
                new MenuItem((pixly) -> { // Export all frames
                    MainMenu.this.visible = false;
                    pixly.exportFrames();
                }, "Export all frames", regs.get("save as")),
                new MenuItem((pixly) -> { // Export as sprite sheet
                    MainMenu.this.visible = false;
                    pixly.exportSpriteSheet();
                }, "Export as sprite sheet", regs.get("save as")),
                new MenuItem((pixly) -> { // Share
                    MainMenu.this.visible = false;
                    pixly.share();
                }, "Share", regs.get("share")),
                new MenuItem((pixly) -> { // Share GIF animation
                    MainMenu.this.visible = false;
                    pixly.shareGIF();
                }, "Share GIF animation", regs.get("share")),
                new MenuItem((pixly) -> { // Exit
                    MainMenu.this.visible = false;
                    pixly.exit();
                }, "Exit", regs.get("exit")),
            },
            new MenuItem[]{
                new MenuItem(new MenuItem.Action() { // Artboard meta settings
                    // The settings object is built once with the menu and reused on each trigger;
                    // these settings items do not override dispose.
                    ArtboardSettings as = new ArtboardSettings(pixly);
                    public void trigger(Pixly p) {
                        this.as.show();
                        MainMenu.this.visible = false;
                    }
                }, "Artboard settings", regs.get("mix")),
                new MenuItem(new MenuItem.Action() { // Performance Settings
                    PerformanceSettings as = new PerformanceSettings(pixly);
                    public void trigger(Pixly p) {
                        this.as.show();
                        MainMenu.this.visible = false;
                    }
                }, "Performance settings", regs.get("menu")),
                new MenuItem(new MenuItem.Action() { // UI Settings
                    UISettings as = new UISettings(pixly);
                    public void trigger(Pixly p) {
                        this.as.show();
                        MainMenu.this.visible = false;
                    }
                }, "UI settings", regs.get("mix")),
            },
            new MenuItem[]{
                new MenuItem((pixly) -> { // Pixel Dailies
                    MainMenu.this.visible = false;
                    pixly.openDailies();
                }, "Check latest @PixelDailies themes", regs.get("pixelDailies")),
                new MenuItem((pixly) -> { // Silhouettes
                    MainMenu.this.visible = false;
                    pixly.openSilhouettes();
                }, "Check latest @DailySilhouette silhouettes", regs.get("dailysilhouette")),
                new MenuItem((pixly) -> {
                    pixly.ar.spread();
                    MainMenu.this.visible = false;
                }, "Spread the word", regs.get("twitter")),
                new MenuItem((pixly) -> {
                    pixly.ar.follow();
                    MainMenu.this.visible = false;
                }, "Follow for updates", regs.get("follow")),
            },
            new MenuItem[]{
                new MenuItem(new MenuItem.Action() {
                    // Workspace items build their workspace once, when the menu is built. trigger
                    // makes it the current workspace and then calls start, and dispose forwards to
                    // the workspace so dispose below can release it.
                    ReferenceConfig rc = new ReferenceConfig(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = rc;
                        this.rc.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.rc.dispose();
                    }
                }, "Setup Reference Image", regs.get("reference")),
                new MenuItem(new MenuItem.Action() {
                    MirrorsConfig mc = new MirrorsConfig(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = mc;
                        this.mc.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.mc.dispose();
                    }
                }, "Setup Mirrors", regs.get("mirror")),
                new MenuItem((pixly) -> { // Configure Grids
                    // Inserted at index 0 of pixly.panels, so a new GridEditor goes to the front
                    // of the list on each use.
                    pixly.panels.insert(0, new GridEditor(pixly));
                    MainMenu.this.visible = false;
                }, "Configure Grids", regs.get("grid")),
                new MenuItem((pixly) -> { // Tile Image
                    pixly.tileImage = !pixly.tileImage;
                    MainMenu.this.visible = false;
                }, "Tile image", regs.get("tileimage")),
                new MenuItem((pixly) -> {
                    // The toggles in this tab store the new state under a preference key and flush
                    // it, so the choice is written out immediately rather than kept only in
                    // memory.
                    pixly.miniView.setShowing(!pixly.miniView.getShowing());
                    Util.preferences.putBoolean("prefEnableMiniView", pixly.miniView.getShowing());
                    Util.preferences.flush();
                    MainMenu.this.visible = false;
                }, "Toggle Mini View", regs.get("toggleminiview")),
                
                new MenuItem((pixly) -> { // Artboard tools
                    pixly.artboardControls.visible = !pixly.artboardControls.visible;
                    Util.preferences.putBoolean("prefEnableArtboardControls", pixly.artboardControls.visible);
                    Util.preferences.flush();
                    MainMenu.this.visible = false;
                }, "Toggle Artboard Controls", pixly.atlases.get("Toolbar").get("move")),
                new MenuItem((pixly) -> {
                    pixly.rulers.visible = !pixly.rulers.visible;
                    Util.preferences.putBoolean("prefEnableRulers", pixly.rulers.visible);
                    Util.preferences.flush();
                    MainMenu.this.visible = false;
                }, "Toggle Rulers", regs.get("rulers")),
                
                new MenuItem((pixly) -> {
                    pixly.coordinates.visible = !pixly.coordinates.visible;
                    Util.preferences.putBoolean("prefEnableCoordinates", pixly.coordinates.visible);
                    Util.preferences.flush();
                    MainMenu.this.visible = false;
                }, Util.deviceType == 2 ? "Toggle Mouse Coordinates" : "Toggle Touch Coordinates", regs.get("coordinates")),
            },
            new MenuItem[]{
                new MenuItem((pixly) -> { // Clear
                    pixly.clear();
                    MainMenu.this.visible = false;
                }, "Clear", regs.get("clear")),
                new MenuItem((pixly) -> { // Cut
                    pixly.cutSelected();
                    MainMenu.this.visible = false;
                }, "Cut", regs.get("cutSelected")),
                new MenuItem((pixly) -> { // Copy
                    pixly.copySelected();
                    MainMenu.this.visible = false;
                }, "Copy", regs.get("copySelected")),
                new MenuItem((pixly) -> { // Paste
                    pixly.pasteSelected();
                    MainMenu.this.visible = false;
                }, "Paste", regs.get("pasteSelected")),
                new MenuItem(new MenuItem.Action() { // Resize canvas
                    ResizeCanvas rc = new ResizeCanvas(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = rc;
                        this.rc.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.rc.dispose();
                    }
                }, "Resize Canvas", regs.get("resize")),
                new MenuItem(new MenuItem.Action() { // Resize image
                    ResizeImage ri = new ResizeImage(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = ri;
                        this.ri.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.ri.dispose();
                    }
                }, "Resize Image", regs.get("resize")),
                new MenuItem((pixly) -> {
                    // Unlike the other workspace items, this one reuses pixly.freeTransform
                    // instead of holding its own instance, so it has no dispose override here.
                    pixly.currentWorkspace = pixly.freeTransform;
                    pixly.freeTransform.start();
                    MainMenu.this.visible = false;
                }, "Free Transform", regs.get("resize")),
                new MenuItem((pixly) -> { // h-mirror canvas
                    pixly.horizontalMirror();
                    MainMenu.this.visible = false;
                }, "Horizontal Mirror", regs.get("hmirror")),
                new MenuItem((pixly) -> { // v-mirror canvas
                    pixly.verticalMirror();
                    MainMenu.this.visible = false;
                }, "Vertical Mirror", regs.get("vmirror")),
                new MenuItem((pixly) -> { // Rotate 180º
                    pixly.rotate180();
                    MainMenu.this.visible = false;
                }, "Rotate 180\ufffd", regs.get("rot180")),
                new MenuItem((pixly) -> { // Rotate 90º CW
                    pixly.rotate90cw();
                    MainMenu.this.visible = false;
                }, "Rotate 90\ufffd CW", regs.get("rot90cw")),
                new MenuItem((pixly) -> { // Rotate 90º CCW
                    pixly.rotate90ccw();
                    MainMenu.this.visible = false;
                }, "Rotate 90\ufffd CCW", regs.get("rot90ccw")),
            },
            new MenuItem[]{
                new MenuItem((pixly) -> {
                    pixly.selection.invert();
                    MainMenu.this.visible = false;
                }, "Invert", regs.get("selectionInvert")),
                new MenuItem((pixly) -> {
                    pixly.selectionToPattern();
                    MainMenu.this.visible = false;
                }, "Convert selection to pattern", regs.get("selectionpattern")),
            },
            new MenuItem[]{
                new MenuItem((pixly) -> {
                    pixly.toggleTransparency();
                    MainMenu.this.visible = false;
                }, "Toggle Transparency", regs.get("toggleTransparency")),
                new MenuItem(new MenuItem.Action() { // Replace Color
                    ReplaceColor rc = new ReplaceColor(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = rc;
                        this.rc.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.rc.dispose();
                    }
                }, "Replace", regs.get("replacecolor")),
                new MenuItem(new MenuItem.Action() { // Generate Color Ramp
                    RampGenerator rg = new RampGenerator(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = rg;
                        this.rg.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.rg.dispose();
                    }
                }, "Generate Color Ramp", regs.get("colorramp")),
                new MenuItem(new MenuItem.Action() { // Mix Colors
                    ColorMixer cm = new ColorMixer(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = cm;
                        this.cm.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.cm.dispose();
                    }
                }, "Mix Colors", regs.get("mix")),
                new MenuItem(new MenuItem.Action() { // Invert Colors
                    public void trigger(Pixly p) {
                        // The snapshot is registered before the back buffer is changed, so it
                        // holds the pixels as they were before inversion.
                        p.mementoManager.registerSnapshot("Invert", p.atlases.get("MainMenu").get("invert"));
                        Pixmap pm = p.getBackBuffer();
                        int alph, color;
                        // invert RGB channels, keep alpha
                        for (int y = 0; y < pm.getHeight(); y++) {
                            for (int x = 0; x < pm.getWidth(); x++) {
                                color = pm.getPixel(x, y);
                                // The colour is treated as RGBA8888, with alpha in the lowest
                                // byte.
                                alph = color & 0xff;
                                // Complementing flips all 32 bits, masking off the low byte drops
                                // the flipped alpha, and OR puts the saved alpha back. For example
                                // 0x336699FF becomes 0xCC996600 after complement and mask, then
                                // 0xCC9966FF with alpha restored.
                                color = ((~color) & ~0xff) | alph;
                                pm.drawPixel(x, y, color);
                            }
                        }
                        // The edited pixmap is read back into Pixly and changes is set, after the
                        // loop has finished with every pixel.
                        p.read(pm);
                        p.changes = true;
                        MainMenu.this.visible = false;
                    }
                }, "Invert", regs.get("invert")),
                new MenuItem(new MenuItem.Action() { // Posterize
                    Posterize posterize = new Posterize(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = this.posterize;
                        this.posterize.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        posterize.dispose();
                    }
                }, "Posterize", regs.get("posterize")),
                new MenuItem(new MenuItem.Action() { // Hue Shift
                    ShiftHue sh = new ShiftHue(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = this.sh;
                        this.sh.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.sh.dispose();
                    }
                }, "Hue Shift", regs.get("hueshift")),
                new MenuItem(new MenuItem.Action() { // Saturation Shift
                    ShiftSaturation ss = new ShiftSaturation(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = this.ss;
                        this.ss.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.ss.dispose();
                    }
                }, "Saturation Shift", regs.get("desaturate")),
                new MenuItem(new MenuItem.Action() { // Brightness Shift
                    ShiftBrightness sb = new ShiftBrightness(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = this.sb;
                        this.sb.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.sb.dispose();
                    }
                }, "Brightness Shift", regs.get("brightness")),
                new MenuItem(new MenuItem.Action() { // Blur
                    Blur b = new Blur(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = this.b;
                        this.b.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.b.dispose();
                    }
                }, "Blur", regs.get("blur")),
                new MenuItem(new MenuItem.Action() { // Grayscale
                    Grayscale gs = new Grayscale(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = this.gs;
                        this.gs.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.gs.dispose();
                    }
                }, "Grayscale", regs.get("grayscale")),
                new MenuItem(new MenuItem.Action() { // Tint Edges
                    TintEdges te = new TintEdges(pixly);

                    public void trigger(Pixly p) {
                        p.currentWorkspace = this.te;
                        this.te.start();
                        MainMenu.this.visible = false;
                    }

                    public void dispose() {
                        this.te.dispose();
                    }
                }, "Tint Edges", regs.get("tintedges")),
            },
            new MenuItem[]{
                new MenuItem((pixly) -> { // Donate
                    MultiAnswerDialog.showMessageDialog(pixly, "Thank you!", "The app is 100% free now.\nNo ads, no in app payments. Fully free.\n\nIf you enjoy the app, leave a good review and spread the word, I'll appreciate it!");
                    MainMenu.this.visible = false;
                }, "Donate", regs.get("donate")),
                new MenuItem((pixly) -> { // Wiki
                    pixly.ar.openURL("http://app.example/guide/?utm_source=in-app&utm_medium=main_menu&utm_campaign=guide");
                    MainMenu.this.visible = false;
                }, "Read the wiki", regs.get("wiki")),
                new MenuItem((pixly) -> { // Roadmap
                    pixly.ar.openURL("https://trello.com/b/EXAMPLE1");
                    MainMenu.this.visible = false;
                }, "Roadmap", regs.get("roadmap")),
                new MenuItem((pixly) -> { // Send feedback
                    pixly.ar.mail();
                    MainMenu.this.visible = false;
                }, "Send feedback", regs.get("email")),
            },
        };

        // One scroll limit per tab, filled in recalcSize.
        this.itemScrollLength = new float[this.items.length];
        this.tabsScissor = new Rectangle();
        this.itemsScissor = new Rectangle();
        // Measures the tab strip with whatever scale the font has at this point; recalcSize
        // measures it again once it has set the scale.
        this.createFonts();
    }

    /**
     * Recomputes everything that depends on the widget size: the two clip rectangles, the font
     * scale and text baseline, and the scroll limits of the tab strip and of each tab's items.
     * Current scroll positions are clamped into the new limits.
     */
    public void recalcSize() {
        super.recalcSize();
        // Tab clip: starts dp8 from the left and stops short of the right edge by dp8 * 3 + dp48,
        // which leaves room for the icon drawn at the top right.
        ScissorStack.calculateScissors(pixly.uicam, 0, 0, this.rect.width, this.rect.height, pixly.batch.getTransformMatrix(),
                new Rectangle(Util.dp8, 0, this.rect.width - Util.dp8 * 3 - Util.dp48, this.rect.height), this.tabsScissor
        );
        // Item clip: the full width, and the height minus the tab strip (dp48 plus a dp8 margin
        // above and below).
        ScissorStack.calculateScissors(pixly.uicam, 0, 0, this.rect.width, this.rect.height, pixly.batch.getTransformMatrix(),
                new Rectangle(0, 0, this.rect.width, this.rect.height - Util.dp48 - Util.dp8 * 2), this.itemsScissor
        );

        // Skipped while the font field is null, in which case collHeight and textY keep their
        // previous values.
        if (munro48 != null) {
            // The scale is a whole number, 6 * density when Util.deviceType is 2 and 4 * density
            // otherwise; for example density 1.5 gives 9 or 6.
            narrowFontScale = Math.round(Util.deviceType == 2 ? 6 * Util.density : 4 * Util.density);
            munro48.getData().setScale(narrowFontScale);
            // The tabs are measured again at the scale they are drawn at.
            this.createFonts();
            // collHeight is the height of the tab strip; it is zero until this line has run.
            this.collHeight = Util.dp48;
            // Baseline for tab labels: the centre of the strip, shifted so the cap height, not the
            // full ascent-to-descent height, is centred.
            this.textY = this.rect.height - Util.dp8 - this.collHeight * 0.5f
                    + (munro48.getCapHeight() - (munro48.getAscent() - munro48.getDescent())) * 0.5f
                    + (munro48.getAscent() - munro48.getDescent())
            ;
        }

        // Visible width of the strip, the same width as the tab clip. With tabSize 1200 and w 900
        // the strip scrolls by up to 300; when the tabs fit, the limit is 0.
        float w = this.rect.getWidth() - Util.dp8 * 3 - Util.dp48;
        this.tabScrollLength = Math.max(0, this.tabSize - w);
        this.tabScroll = Math.max(0, Math.min(this.tabScrollLength, this.tabScroll));

        // w is reused here as the visible height below the tab strip.
        w = Gdx.graphics.getHeight() - this.collHeight;
        for (int i = 0; i < items.length; i++) {
            // Content height is a top and bottom dp8 plus one dp48 row and a dp8 gap per item.
            // With dp8 = 8, dp48 = 48 and 13 items that is 16 + 728 = 744; on a 720-pixel screen
            // with a 48-pixel strip, 672 is visible, so the limit is 72.
            this.itemScrollLength[i] = Math.max(0, Util.dp8 * 2 + this.items[i].length * (Util.dp8 + Util.dp48) - w);
        }
        // Clamped against the limit of the selected tab only, since the vertical offset is shared
        // and reset when the tab changes.
        this.itemVScroll = Math.max(0, Math.min(this.itemScrollLength[this.selectedTab], this.itemVScroll));
    }

    /**
     * True from the moment a drag becomes horizontal until touchUp ends it; while set, draw does
     * not ease itemHScroll back toward zero.
     */
    boolean hScrolling = false;

    /**
     * Disposes the action of every item in every tab; lambda items use Action's own dispose, which
     * they do not override.
     */
    public void dispose() {
        for (int i = 0; i < this.items.length; i++) {
            for (int j = 0; j < this.items[i].length; j++) {
                this.items[i][j].action.dispose();
            }
        }
    }

    /**
     * Height of the tab strip, set in recalcSize.
     */
    private float collHeight;
    /**
     * Baseline of tab labels, set in recalcSize.
     */
    private float textY;

    /**
     * Before checking visibility, keeps the icon visible only while the menu is hidden and eases
     * the horizontal swipe offset. It then draws in layers: background, tab rectangles and labels
     * under the tab clip, items under the item clip, and the icon unclipped on top.
     */
    public void draw(final SpriteBatch batch, ShapeRenderer shapeRenderer) {
        this.icon.visible = !this.visible;
        // While colorEditing is zero or more, nothing is drawn and the offset does not ease.
        if (this.pixly.colorDialog.colorEditing >= 0) return;
        // Easing: with a frame time of 1/60 the factor is 1 - 10/60, about 0.83, so an offset of
        // 400 becomes about 333. It stops once the magnitude drops below 0.1.
        if (!this.hScrolling && Math.abs(this.itemHScroll) >= .1f) {
            this.itemHScroll *= 1 - Gdx.graphics.getDeltaTime() * 10;
            // Requests another frame so the easing continues even when rendering is not
            // continuous.
            Gdx.graphics.requestRendering();
        }
        // Everything after this only draws; the easing above runs whether or not the menu is
        // shown.
        if (!this.visible) return;

        // Neighbouring tab peeking in while dragging, and the tab the drag would snap to
        int peekingSide = (int) -Math.signum(this.itemHScroll);
        // A positive offset means the content was dragged right, so the previous tab peeks in
        // (side -1). Past half the screen width the swipe would switch tabs: with width 1000, an
        // offset of 600 gives -1.
        int tabShift = this.itemHScroll >= Gdx.graphics.getWidth() * .5f ? -1 : (this.itemHScroll <= -Gdx.graphics.getWidth() * .5f ? 1 : 0);
        // The tab the swipe would land on, clamped to the tab range. This tab is highlighted green
        // and the others red, so the highlight moves during a drag before selectedTab changes.
        int newCollIndex = Math.max(0, Math.min(this.collNames.length - 1, this.selectedTab + tabShift));

        Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
        // Set before any measuring in this frame, so widths here match those used in touchUp and
        // createFonts.
        munro48.getData().setScale(narrowFontScale);

        // Container background
        Gdx.gl20.glEnable(GL20.GL_BLEND);
        // Standard alpha blending, needed for the semi-transparent background and tab colours.
        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        shapeRenderer.setColor(Util.menusBackgroundColor);
        // The background covers the whole screen, not just this widget's rect.
        shapeRenderer.rect(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
        shapeRenderer.end();

        // Collection tabs
        ScissorStack.pushScissors(this.tabsScissor);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
        // x starts at the left margin, moved left by the current tab scroll.
        float w, x = Util.dp8 - this.tabScroll;
        for (int i = 0; i < this.collNames.length; i++) {
            if (newCollIndex == i) shapeRenderer.setColor(.219f, .611f, .184f, .8f);
            else shapeRenderer.setColor(.611f, .219f, .184f, .8f);

            // Tab width is label width plus dp16 padding on each side, with a dp8 gap after it.
            // The same formula appears in touchUp and createFonts, and all three must agree for
            // taps to land on the drawn tabs.
            FontUtil.tmpGlyphs.setText(munro48, collNames[i]);
            w = FontUtil.tmpGlyphs.width + Util.dp16 * 2;

            // Tabs sit dp8 below the top edge, one collHeight tall.
            shapeRenderer.rect(x, Gdx.graphics.getHeight() - Util.dp8 - this.collHeight, w, this.collHeight);
            x += w + Util.dp8;
        }
        shapeRenderer.end();
        Gdx.gl20.glDisable(GL20.GL_BLEND);

        // Labels are drawn in a second pass because ShapeRenderer and SpriteBatch cannot be
        // drawing at the same time.
        batch.begin();
        batch.setColor(1, 1, 1, 1);
        munro48.getData().setScale(narrowFontScale);
        x = Util.dp8 - this.tabScroll;
        for (int i = 0; i < this.collNames.length; i++) {
            FontUtil.tmpGlyphs.setText(munro48, collNames[i]);
            w = FontUtil.tmpGlyphs.width + Util.dp16 * 2;

            // Centres the label in its tab; the padding is dp16 on each side.
            float tx = x + w * .5f - FontUtil.tmpGlyphs.width * .5f;
            FontUtil.drawSmallStrokedText(batch, munro48, tx, this.textY,
                Util.duoLine, Color.BLACK, Color.WHITE, this.collNames[i]);
            x += w + Util.dp8;
        }
        // Flushed before the clip is popped, so the queued labels are still clipped to the tab
        // strip.
        batch.flush();
        ScissorStack.popScissors();

        // Menu items
        ScissorStack.pushScissors(this.itemsScissor);
        // Item labels use the dialog font in black.
        this.munro32.setColor(Color.BLACK);

        // Row i's icon sits (dp8 + dp48) * (i + 1) below the strip; adding itemVScroll moves
        // content up as the list scrolls. The label's x adds collHeight, so it follows the strip
        // height.
        for (int i = 0; i < this.items[this.selectedTab].length; i++) {
            MenuItem item = this.items[this.selectedTab][i];
            batch.draw(item.texture, Util.dp8 + this.itemHScroll,
                Gdx.graphics.getHeight() - Util.dp8 - this.collHeight - (Util.dp8 + Util.dp48) * (i + 1) + this.itemVScroll,
                Util.dp48, Util.dp48);
            munro32.draw(batch, item.name, this.collHeight + Util.dp8 + Util.dp16 + this.itemHScroll,
                Gdx.graphics.getHeight() - Util.dp8 - this.collHeight - (Util.dp8 + Util.dp48) * (i + .5f) + munro32.getCapHeight() * .5f + this.itemVScroll);
        }

        // The neighbour is drawn one screen width to the side of the current items, moving with
        // the same offset, and only when that tab exists.
        if (peekingSide != 0 && this.selectedTab + peekingSide >= 0 && this.selectedTab + peekingSide < this.items.length) {
            int adjacent = this.selectedTab + peekingSide;
            for (int i = 0; i < this.items[adjacent].length; i++) {
                MenuItem item = this.items[adjacent][i];
                batch.draw(item.texture, Util.dp8 + this.itemHScroll + Gdx.graphics.getWidth() * peekingSide,
                    Gdx.graphics.getHeight() - Util.dp8 - this.collHeight - (Util.dp8 + Util.dp48) * (i + 1),
                    Util.dp48, Util.dp48);
                munro32.draw(batch, item.name, Util.dp48 + Util.dp8 + Util.dp16 + this.itemHScroll + Gdx.graphics.getWidth() * peekingSide,
                    Gdx.graphics.getHeight() - Util.dp8 - this.collHeight - (Util.dp8 + Util.dp48) * (i + .5f) + munro32.getCapHeight() * .5f);
            }
        }

        // Ending the batch before popping the clip keeps the items clipped.
        batch.end();
        ScissorStack.popScissors();

        // The icon's x is the right edge minus dp8 and one icon width, unless the other branch
        // moves it left of the layer editor.
        x = Gdx.graphics.getWidth() - Util.dp8;
        if (!this.visible && this.pixly.layerEditor.isShowing() && !this.pixly.layerEditor.isMinimized())
            x = this.pixly.layerEditor.rect.x - Util.dp8;
        x -= Util.dp48;

        batch.setColor(1, 1, 1, 1);
        batch.begin();
        // Drawn after both clips are popped, so the icon is never cut off by them.
        batch.draw(this.icon.tex, x,
            Gdx.graphics.getHeight() - Util.dp48 - Util.dp8,
            Util.dp48, Util.dp48);
        batch.end();
    }

    @Override
    public boolean keyDown(int keycode) {
        // While the menu is hidden, keys pass on to other processors.
        if (!this.visible) return false;
        // Back, delete and escape close the menu.
        if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL || keycode == Input.Keys.ESCAPE) {
            this.visible = false;
        }
        // Every key is consumed while the menu is open, whether or not it closed it.
        return true;
    }

    @Override
    public boolean keyUp(int keycode) {
        // The remaining key and mouse events are consumed while the menu is open, so nothing
        // behind it sees them.
        return this.visible;
    }

    @Override
    public boolean keyTyped(char c) {
        return this.visible;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        // Touch coordinates here have their origin at the top left, so small y means near the top.
        if (!this.visible) return false;
        if (this.pixly.colorDialog.colorEditing >= 0) return false;
        // Close hit zone: from dp8 + dp48 left of the right edge to the right edge, and within
        // dp48 + dp8 of the top.
        float ix = Gdx.graphics.getWidth() - Util.dp8 - Util.dp48;
        if (x >= ix && x <= ix + Util.dp48 + Util.dp8 && y <= Util.dp48 + Util.dp8) {
            // Closing drops every tracked pointer, not just this one.
            this.pixly.pointers.clear();
            this.visible = false;
            return true;
        }

        // The rest of the gesture is decided in touchDragged and touchUp from the status set here.
        Pixly.PointerStatus status = this.pixly.findOrCreatePointer(pointer);
        // Touches within the strip height plus both dp8 margins belong to the tabs; anything lower
        // belongs to the items.
        if (y <= this.collHeight + Util.dp8 * 2) {
            status.status = Pixly.PointerStatus.ActionStatus.MainMenuTabIdle;
        } else {
            status.status = Pixly.PointerStatus.ActionStatus.MainMenuItemIdle;
        }
        // Starting point for the drag thresholds in touchDragged.
        status.lastScreenPos.set(x, y);
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        if (!this.visible) return false;

        Pixly.PointerStatus status = null;
        // Linear search by pointer ID; an untracked pointer leaves status null and the release
        // does nothing but is still consumed.
        for (int i = 0; i < this.pixly.pointers.size; i++) {
            Pixly.PointerStatus s = this.pixly.pointers.get(i);
            if (s.ID == pointer) {
                status = s;
                break;
            }
        }

        if (status != null) {
            switch (status.status) {
            // A tap on the strip with no drag: walks the tabs left to right and picks the first
            // whose right edge lies past x. A tap in the gap after a tab picks the next tab, and a
            // tap past the last tab picks nothing.
            case MainMenuTabIdle:
                float w, xx = Util.dp8 - this.tabScroll;

                for (int i = 0; i < this.collNames.length; i++) {
                    FontUtil.tmpGlyphs.setText(munro48, collNames[i]);
                    w = FontUtil.tmpGlyphs.width + Util.dp16 * 2;
                    if (x < xx + w) {
                        this.selectedTab = i;
                        Gdx.app.debug("mainmenu", "selected tab `" + this.collNames[i] + "`");
                        // Both item offsets are reset so the new tab starts at its top with no
                        // swipe in progress.
                        this.itemVScroll = 0;
                        this.itemHScroll = 0;
                        break;
                    }
                    xx += w + Util.dp8;
                }
                break;

            // A tap on the items with no drag.
            case MainMenuItemIdle:
                // Flips y so rows can be tested with the same bottom-up formula draw uses.
                float yy = Gdx.graphics.getHeight() - y;
                // Only taps in the left three quarters of the width trigger items.
                if (x <= Gdx.graphics.getWidth() * .75f) for (int i = 0; i < this.items[this.selectedTab].length; i++) {
                    float ii = Gdx.graphics.getHeight() - Util.dp8 - this.collHeight - (Util.dp8 + Util.dp48) * (i + 1) + this.itemVScroll;
                    // A hit needs y inside the row's dp48 icon height; taps in the dp8 gaps
                    // between rows trigger nothing.
                    if (yy >= ii && yy <= ii + Util.dp48) {
                        Gdx.app.log("triggered", this.items[this.selectedTab][i].name);
                        Gdx.app.debug("mainmenu", "triggering item `" + this.items[this.selectedTab][i].name + "`");
                        // At most one item fires per release.
                        this.items[this.selectedTab][i].action.trigger(pixly);
                        break;
                    }
                }
                break;

            // End of a horizontal swipe: decides whether to change tab using the same half-width
            // rule as draw.
            case MainMenuItemHDrag:
                // Cleared so draw starts easing the offset toward zero.
                this.hScrolling = false;
                int tabShift = this.itemHScroll >= Gdx.graphics.getWidth() * .5f ? -1 : (this.itemHScroll <= -Gdx.graphics.getWidth() * .5f ? 1 : 0);
                int oldTab = this.selectedTab;
                // Clamped, so a swipe past the first or last tab leaves selectedTab unchanged.
                this.selectedTab = Math.max(0, Math.min(this.collNames.length - 1, this.selectedTab + tabShift));
                if (this.selectedTab != oldTab) {
                    this.itemVScroll = 0;
                    // Shift the offset by one screen width in the swipe direction, so the new
                    // tab's content stays where it was on screen and then eases back to 0. For
                    // example, width 1000 and offset 600 give a shift of -1, the previous tab, and
                    // an offset of 600 - 1000 = -400.
                    this.itemHScroll += tabShift * Gdx.graphics.getWidth();
                }

                // Center the newly selected tab in the tab strip
                xx = Util.dp8;
                // Finds the centre of the selected tab in strip coordinates, using the same width
                // formula as draw.
                for (int i = 0; i < this.collNames.length; i++) {
                    FontUtil.tmpGlyphs.setText(munro48, collNames[i]);
                    w = FontUtil.tmpGlyphs.width + Util.dp16 * 2;
                    if (this.selectedTab == i) {
                        xx += w * .5f;
                        break;
                    }
                    xx += w + Util.dp8;
                }
                // Scrolls so that centre sits mid-screen, clamped to the scroll range. For
                // example, a centre at 1100 on a 1000-wide screen gives 600, cut to 300 if that is
                // the limit.
                this.tabScroll = Math.max(0, Math.min(this.tabScrollLength, xx - Gdx.graphics.getWidth() * .5f));
                break;
            }
        }
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        if (!this.visible) return false;

        Pixly.PointerStatus status = null;
        for (int i = 0; i < this.pixly.pointers.size; i++) {
            Pixly.PointerStatus s = this.pixly.pointers.get(i);
            if (s.ID == pointer) {
                status = s;
                break;
            }
        }

        if (status != null) {
            switch (status.status) {
            case MainMenuItemIdle: {
                // A vertical move is checked first, so a diagonal drag that passes the vertical
                // threshold becomes a scroll even if it also moved sideways.
                float yy = y - status.lastScreenPos.y;
                if (Math.abs(yy) >= Util.scrollThreshold) {
                    // y grows downward, so dragging down gives a positive yy, lowers itemVScroll
                    // and moves the content down; the result is kept between 0 and the tab's
                    // limit.
                    this.itemVScroll = Math.max(0, Math.min(this.itemScrollLength[this.selectedTab], this.itemVScroll - yy));
                    status.status = Pixly.PointerStatus.ActionStatus.MainMenuItemVDrag;
                    status.lastScreenPos.set(x, y);
                } else {
                    float xx = x - status.lastScreenPos.x;
                    // Horizontal needs 1.5 times the vertical threshold, so slight sideways wobble
                    // while scrolling does not start a swipe.
                    if (Math.abs(xx) >= Util.scrollThreshold * 1.5f) {
                        this.hScrolling = true;
                        // Dragging right (positive xx) targets the previous tab, -1, and dragging
                        // left targets the next.
                        int adjacTab = -(int) Math.signum(xx);
                        // With no tab on that side, the offset is passed through
                        // Util.holdInterpolate on the fraction of the screen width with 0.2,
                        // keeping the sign; otherwise the offset follows the finger one to one.
                        if (adjacTab == 0 || this.selectedTab + adjacTab < 0 || this.selectedTab + adjacTab >= this.items.length) {
                            float ff = xx / Gdx.graphics.getWidth();
                            float sg = Math.signum(ff);
                            this.itemHScroll = Util.holdInterpolate(Math.abs(ff), .2f) * Gdx.graphics.getWidth() * sg;
                        } else this.itemHScroll = xx;
                        status.status = Pixly.PointerStatus.ActionStatus.MainMenuItemHDrag;
                        // The start of the horizontal drag is recorded here and not updated
                        // afterwards.
                        status.lastScreenPos.set(x, y);
                    }
                }
                break;
            }

            case MainMenuItemHDrag: {
                // Because lastScreenPos is not updated in this state, xx is the total distance
                // since the swipe began, so the offset is absolute rather than summed from small
                // steps.
                float xx = x - status.lastScreenPos.x;
                int adjacTab = -(int) Math.signum(xx);
                if (adjacTab == 0 || this.selectedTab + adjacTab < 0 || this.selectedTab + adjacTab >= this.items.length) {
                    float ff = xx / Gdx.graphics.getWidth();
                    float sg = Math.signum(ff);
                    this.itemHScroll = Util.holdInterpolate(Math.abs(ff), .2f) * Gdx.graphics.getWidth() * sg;
                } else this.itemHScroll = xx;
                break;
            }

            case MainMenuTabIdle: {
                float xx = x - status.lastScreenPos.x;
                // A tab-strip drag starts only after the scroll threshold; below it, the release
                // still counts as a tap.
                if (Math.abs(xx) >= Util.scrollThreshold) {
                    this.tabScroll = Math.max(0, Math.min(this.tabScrollLength, this.tabScroll - xx));
                    // From here on the strip scrolls by the change since the last event, since
                    // lastScreenPos is updated each time.
                    status.status = Pixly.PointerStatus.ActionStatus.MainMenuTabDrag;
                    status.lastScreenPos.set(x, y);
                }
                break;
            }

            case MainMenuTabDrag: {
                float xx = x - status.lastScreenPos.x;
                // Dragging right gives a positive xx and lowers tabScroll, so the strip follows
                // the finger; the value stays within 0 and the limit.
                this.tabScroll = Math.max(0, Math.min(this.tabScrollLength, this.tabScroll - xx));
                status.lastScreenPos.set(x, y);
                break;
            }

            case MainMenuItemVDrag: {
                float yy = y - status.lastScreenPos.y;
                // Same step as the first vertical move, now applied on every event.
                this.itemVScroll = Math.max(0, Math.min(this.itemScrollLength[this.selectedTab], this.itemVScroll - yy));
                status.lastScreenPos.set(x, y);
                break;
            }
            }
        }
        return true;
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return this.visible;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return this.visible;
    }

    public void createFonts() {
        // Both fonts are taken from FontUtil rather than created here.
        munro32 = FontUtil.dialogFont;
        munro48 = FontUtil.munroNarrow48pt;

        // Sum of all tab widths, each with its padding and the gap after it, so it includes one
        // trailing gap. For example, two labels 100 and 80 wide with dp16 = 16 and dp8 = 8 give
        // 140 + 120 + 2 * 8 = 276.
        this.tabSize = 0;
        for (int i = 0; i < collNames.length; i++) {
            FontUtil.tmpGlyphs.setText(munro48, collNames[i]);
            this.tabSize += FontUtil.tmpGlyphs.width + Util.dp16 * 2 + Util.dp8;
        }
    }

    /**
     * Font for item labels.
     */
    BitmapFont munro32;
    /**
     * Font for tab labels; its scale is set to narrowFontScale before use.
     */
    BitmapFont munro48;
    Pixly pixly;

    public MainMenuIcon icon;

    /**
     * Tab titles, in the same order as items.
     */
    String[] collNames;
    /**
     * One row of items per tab, indexed by selectedTab.
     */
    MenuItem[][] items;
    /**
     * Screen clip rectangles for the tab strip and the item list, filled in recalcSize.
     */
    Rectangle tabsScissor, itemsScissor;

    /**
     * tabSize is the full strip width, tabScroll how far it is scrolled left, and tabScrollLength
     * the largest allowed scroll.
     */
    private float tabSize, tabScroll, tabScrollLength;
    /**
     * Horizontal swipe offset of the item list; positive when dragged right.
     */
    private float itemHScroll;
    /**
     * Vertical scroll of the item list, between 0 and the selected tab's limit.
     */
    private float itemVScroll;
    /**
     * Per-tab vertical scroll limits, one per row of items.
     */
    private float[] itemScrollLength;

    /**
     * Index into both collNames and items.
     */
    int selectedTab = 0;

    /**
     * Scale applied to the tab font, set from density in recalcSize; it stays 1 until then.
     */
    private float narrowFontScale = 1;
}
