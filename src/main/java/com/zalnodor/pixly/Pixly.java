package com.zalnodor.pixly;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.BufferUtils;
import com.zalnodor.pixly.tools.RainbowBrush;
import com.zalnodor.pixly.tools.RectangleTool;
import com.zalnodor.pixly.tools.Tool;
import com.zalnodor.pixly.ui.AnimationEditor;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.History;
import com.zalnodor.pixly.ui.LayerEditor;
import com.zalnodor.pixly.ui.MultiAnswerDialog;
import com.zalnodor.pixly.ui.NewDialog;
import com.zalnodor.pixly.ui.Panel;
import com.zalnodor.pixly.ui.TextEdit;
import com.zalnodor.pixly.ui.Welcome;
import com.zalnodor.pixly.ui.Widget;

import java.nio.IntBuffer;

/**
 * The editor: holds the image (frames of layers), draws the artboard and the interface, and routes
 * input front to back: the front panel, the current workspace, the main menu, the interface
 * widgets and the panels behind, then the artboard's tool.
 */
public class Pixly implements ApplicationListener, InputProcessor {
	public static int MAX_TEXTURE_SIZE = -1;

	public final ActionResolver ar;
	public ArrayMap<String, ArrayMap<String, TextureRegion>> atlases = new ArrayMap<String, ArrayMap<String, TextureRegion>>();
	public Widget uiRoot;
	public Toast basicToast;
	public Array<Panel> panels = new Array<Panel>();
	public Workspace currentWorkspace;
	public Workspace freeTransform;
	public MainMenu mainMenu;
	public MiniView miniView;
	public Widget zpb, rulers, coordinates;
	public boolean tileImage;
	public boolean changes;
	public boolean loadedFromBackup;
	public Handles handles;
	public Selection selection;
	public MementoManager mementoManager;
	public LoadingThread loadingThread;
	public ColorDialog colorDialog;
	public History history;
	public LayerEditor layerEditor;
	public AnimationEditor animationEditor;
	public Settings settings = new Settings();
	public Array<PointerStatus> pointers = new Array<PointerStatus>();
	public OrthographicCamera uicam, camera;
	public SpriteBatch batch;
	public ShapeRenderer shaper;
	public Array<Palette> palettes = new Array<Palette>();
	public Palette currentPalette;
	public Array<Grid> grids = new Array<Grid>();
	public Color primaryColor = new Color(0, 0, 0, 1), secondaryColor = new Color(1, 1, 1, 1);
	public boolean mirrorX, mirrorY;
	public Texture referenceImage;
	public float referenceOpacity = 0.5f;
	public boolean showReference;
	public boolean showTransparency = true;

	/** The current layer as it is being edited. */
	public FrameBuffer texture;
	/** The stroke in progress. */
	public FrameBuffer toolBuffer;
	/** The artboard's border, drawn with Util.gridShader as GL_LINES. */
	public Mesh frame;
	/** The checkerboard behind the image. */
	public Texture checked;
	/** layerCount entries per frame: layer l of frame f at f * layerCount + l. */
	public Array<Frame> frames = new Array<Frame>();
	public int layerCount = 1;
	public int imageWidth, imageHeight;
	public int currentFrame, currentLayer;
	public String changelogText = "";
	public Array<IapBundle> lastFoundProducts;
	public Array<Tool> tools = new Array<Tool>();
	public Tool tool;

	/** Draws brush dots into the tool buffer, in image coordinates (see prepareBrush). */
	static ShapeRenderer brushRenderer;
	static final Matrix4 brushMatrix = new Matrix4();
	static SpriteBatch bufferBatch;
	Texture scratch;
	Array<Button> toolButtons = new Array<Button>();
	Widget swatches;
	boolean inContinuousBrush;
	int strokePointer = -1;
	boolean panning, spaceDown;
	final Vector2 panLast = new Vector2();
	final Vector3 tmp = new Vector3();

	public Pixly(ActionResolver ar) {
		this.ar = ar;
	}

	public static class PointerStatus {
		public int ID;
		public ActionStatus status = ActionStatus.None;
		public Vector2 lastScreenPos = new Vector2();

		public enum ActionStatus {
			None,
			MainMenuTabIdle,
			MainMenuTabDrag,
			MainMenuItemIdle,
			MainMenuItemHDrag,
			MainMenuItemVDrag
		}
	}

	public PointerStatus findOrCreatePointer(int pointer) {
		for (PointerStatus s : pointers) if (s.ID == pointer) return s;
		PointerStatus s = new PointerStatus();
		s.ID = pointer;
		pointers.add(s);
		return s;
	}

	@Override
	public void create() {
		Util.init(this);
		FontUtil.init();
		IntBuffer max = BufferUtils.newIntBuffer(16);
		Gdx.gl.glGetIntegerv(GL20.GL_MAX_TEXTURE_SIZE, max);
		MAX_TEXTURE_SIZE = max.get(0);

		for (String name : new String[]{"MainMenu", "Toolbar"}) {
			TextureAtlas atlas = new TextureAtlas(Gdx.files.classpath(name + ".atlas"));
			ArrayMap<String, TextureRegion> regions = new ArrayMap<String, TextureRegion>();
			for (TextureAtlas.AtlasRegion r : atlas.getRegions()) regions.put(r.name, r);
			atlases.put(name, regions);
		}
		changelogText = Gdx.files.classpath("changelog.txt").readString("UTF-8");

		uicam = new OrthographicCamera();
		camera = new OrthographicCamera();
		batch = new SpriteBatch();
		shaper = new ShapeRenderer();
		brushRenderer = new ShapeRenderer();
		bufferBatch = new SpriteBatch();
		basicToast = new Toast();
		loadingThread = new LoadingThread();
		settings.load(Util.preferences);
		Gdx.graphics.setContinuousRendering(settings.enableContinousRendering);

		for (String name : Gdx.files.classpath("palettes/index.txt").readString("UTF-8").split("\\s*\\n\\s*")) {
			if (name.isEmpty()) continue;
			palettes.add(Palette.loadJASC(Gdx.files.classpath("palettes/" + name + ".pal").read(), name));
		}
		currentPalette = palettes.get(0);
		loadGrids();

		mementoManager = new MementoManager(this);
		newArtboard(Util.preferences.getInteger("lastNewDialogWidth", 64), Util.preferences.getInteger("lastNewDialogHeight", 64));

		colorDialog = new ColorDialog(this);
		uiRoot = new Widget();
		miniView = uiRoot.add(new MiniView(this), 300);
		miniView.setShowing(Util.preferences.getBoolean("prefEnableMiniView", false));
		zpb = uiRoot.add(new Widget(), 300);
		rulers = uiRoot.add(new Widget(), 300);
		coordinates = uiRoot.add(new Widget(), 300);
		zpb.visible = Util.preferences.getBoolean("prefEnableArtboardControls", false);
		rulers.visible = Util.preferences.getBoolean("prefEnableRulers", false);
		coordinates.visible = Util.preferences.getBoolean("prefEnableCoordinates", false);
		createToolbar();
		mainMenu = new MainMenu(this, null);

		history = new History(this);
		layerEditor = new LayerEditor(this);
		animationEditor = new AnimationEditor(this);
		panels.add(history);
		panels.add(layerEditor);
		panels.add(animationEditor);
		layerEditor.updateLayerCountText();
		animationEditor.updateFrameCountText();

		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		panels.insert(0, new Welcome(this, Util.preferences.getInteger("build", 0) < 25));
		Gdx.input.setInputProcessor(this);
	}

	/** The tool buttons and the two colour swatches along the top-left edge. */
	void createToolbar() {
		tools.add(new RectangleTool(this));
		tools.add(new RainbowBrush(this));
		tool = tools.get(0);
		for (int i = 0; i < tools.size; i++) {
			final Tool t = tools.get(i);
			Button b = uiRoot.add(new ToolButton(t), 400);
			b.percentage = new com.badlogic.gdx.math.Rectangle(0, 1, 0, 0);
			b.offset = new com.badlogic.gdx.math.Rectangle(Util.dp8 + i * (Util.dp48 + Util.dp8), -Util.dp8 - Util.dp48, Util.dp48, Util.dp48);
			b.toggleable = false;
			b.callback = new Button.Callback() {
				@Override
				public void trigger() {
					if (tool == t && t.haveOptionsWorkspace()) {
						currentWorkspace = t.getOptionsWorkspace();
						currentWorkspace.start();
					}
					tool = t;
				}
			};
			toolButtons.add(b);
		}
		for (int i = 0; i < 2; i++) {
			final int which = i;
			Button b = uiRoot.add(new SwatchButton(i == 0 ? primaryColor : secondaryColor), 400);
			b.percentage = new com.badlogic.gdx.math.Rectangle(0, 1, 0, 0);
			b.offset = new com.badlogic.gdx.math.Rectangle(Util.dp8 + (tools.size + i) * (Util.dp48 + Util.dp8) + Util.dp8, -Util.dp8 - Util.dp48, Util.dp48, Util.dp48);
			b.callback = new Button.Callback() {
				@Override
				public void trigger() {
					if (which == 0) colorDialog.editPrimary();
					else colorDialog.editSecondary();
				}
			};
		}
	}

	/** A toolbar button showing a tool's icon, highlighted while the tool is chosen. */
	class ToolButton extends Button {
		final Tool t;

		ToolButton(Tool t) {
			super("");
			this.t = t;
		}

		@Override
		public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
			selected = tool == t;
			super.draw(batch, shaper, offsetX, offsetY);
			batch.draw(t.icon, rect.x + offsetX, rect.y + offsetY, rect.width, rect.height);
		}
	}

	/** A colour swatch button. */
	class SwatchButton extends Button {
		final Color color;

		SwatchButton(Color color) {
			super("");
			this.color = color;
		}

		@Override
		public void draw(SpriteBatch batch, ShapeRenderer shaper, float offsetX, float offsetY) {
			super.draw(batch, shaper, offsetX, offsetY);
			batch.setColor(color.r, color.g, color.b, 1);
			batch.draw(com.zalnodor.pixly.ui.SimpleButton.pixel(), rect.x + Util.dp8 + offsetX, rect.y + Util.dp8 + offsetY, rect.width - Util.dp16, rect.height - Util.dp16);
			batch.setColor(1, 1, 1, 1);
		}
	}

	// ---------------------------------------------------------------- image model

	public int frameCount() {
		return frames.size / layerCount;
	}

	public int getCurrentFrameIndex() {
		return currentFrame * layerCount + currentLayer;
	}

	public Pixmap getBackBuffer() {
		return frames.get(getCurrentFrameIndex()).backBuffer;
	}

	static Pixmap blank(int width, int height) {
		Pixmap pm = new Pixmap(width, height, Pixmap.Format.RGBA8888);
		pm.setBlending(Pixmap.Blending.None);
		pm.setColor(0, 0, 0, 0);
		pm.fill();
		return pm;
	}

	public void newArtboard(int width, int height) {
		Array<Pixmap> pms = new Array<Pixmap>();
		pms.add(blank(width, height));
		mementoManager.clear();
		setDocument(pms, width, height, 1);
		selection = new Selection(width, height);
		changes = false;
		fitImage();
		if (layerEditor != null) {
			layerEditor.updateLayerCountText();
			animationEditor.updateFrameCountText();
		}
	}

	/** Replaces every frame and layer; the pixmaps are taken over. */
	public void setDocument(Array<Pixmap> pixmaps, int width, int height, int layers) {
		for (Frame f : frames) f.texture.dispose();
		frames.clear();
		for (Pixmap pm : pixmaps) frames.add(new Frame(pm));
		boolean resized = width != imageWidth || height != imageHeight || texture == null;
		imageWidth = width;
		imageHeight = height;
		layerCount = layers;
		currentLayer = Math.min(currentLayer, layers - 1);
		currentFrame = Math.min(currentFrame, frameCount() - 1);
		if (resized) {
			if (texture != null) {
				texture.dispose();
				toolBuffer.dispose();
				frame.dispose();
			}
			texture = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
			toolBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height, false);
			texture.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			frame = new Mesh(true, 8, 0, new VertexAttribute(VertexAttributes.Usage.Position, 2, "a_position"));
			frame.setVertices(new float[]{0, 0, width, 0, width, 0, width, height, width, height, 0, height, 0, height, 0, 0});
			brushMatrix.setToOrtho2D(0, height, width, -height);
			if (selection != null && (selection.width != width || selection.height != height)) selection = new Selection(width, height);
			for (Grid g : grids) g.update(width, height);
			updateChecker();
		}
		read(getBackBuffer());
	}

	/** The checkerboard texture: two by two cells, repeated over the image. */
	void updateChecker() {
		if (checked != null) return;
		Pixmap pm = new Pixmap(2, 2, Pixmap.Format.RGBA8888);
		pm.setColor(0.8f, 0.8f, 0.8f, 1);
		pm.fill();
		pm.setColor(0.6f, 0.6f, 0.6f, 1);
		pm.drawPixel(0, 0);
		pm.drawPixel(1, 1);
		checked = new Texture(pm);
		checked.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
		pm.dispose();
	}

	/** Called by MementoManager after it swapped steps. */
	void afterHistoryChange() {
		read(getBackBuffer());
		changes = true;
		layerEditor.updateLayerCountText();
		animationEditor.updateFrameCountText();
		history.calculateScrollLength();
	}

	/** Puts pm into texture, the current layer as shown while editing. */
	public void read(Pixmap pm) {
		Texture t;
		if (pm == getBackBuffer()) {
			frames.get(getCurrentFrameIndex()).upload();
			t = frames.get(getCurrentFrameIndex()).texture;
		} else {
			if (scratch == null || scratch.getWidth() != pm.getWidth() || scratch.getHeight() != pm.getHeight()) {
				if (scratch != null) scratch.dispose();
				scratch = new Texture(pm);
			} else scratch.draw(pm, 0, 0);
			t = scratch;
		}
		texture.begin();
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		bufferBatch.setProjectionMatrix(brushMatrix);
		bufferBatch.disableBlending();
		bufferBatch.begin();
		bufferBatch.draw(t, 0, 0, imageWidth, imageHeight);
		bufferBatch.end();
		bufferBatch.enableBlending();
		texture.end();
	}

	/** Reads texture back into the current layer's back buffer and its texture. */
	void commitTexture() {
		Pixmap pm = getBackBuffer();
		texture.begin();
		Gdx.gl.glPixelStorei(GL20.GL_PACK_ALIGNMENT, 1);
		pm.getPixels().clear();
		Gdx.gl.glReadPixels(0, 0, imageWidth, imageHeight, GL20.GL_RGBA, GL20.GL_UNSIGNED_BYTE, pm.getPixels());
		pm.getPixels().clear();
		texture.end();
		frames.get(getCurrentFrameIndex()).upload();
	}

	// ---------------------------------------------------------------- drawing pipeline

	/** Sets the brush renderer up to draw into a buffer in image coordinates, without blending. */
	public static void prepareBrush() {
		Gdx.gl.glDisable(GL20.GL_BLEND);
		brushRenderer.setProjectionMatrix(brushMatrix);
	}

	public float getOpacity() {
		return 1;
	}

	int brushSize() {
		return tool != null ? Math.max(1, tool.myBrushSize) : 1;
	}

	/** Plots one brush dot (and its mirrors), only on selected pixels; returns the pixels drawn. */
	int plot(int x, int y, Color color) {
		int n = dot(x, y, color);
		if (mirrorX) n += dot(imageWidth - 1 - x, y, color);
		if (mirrorY) n += dot(x, imageHeight - 1 - y, color);
		if (mirrorX && mirrorY) n += dot(imageWidth - 1 - x, imageHeight - 1 - y, color);
		return n;
	}

	int dot(int cx, int cy, Color color) {
		int size = brushSize(), start = -(size - 1) / 2, n = 0;
		brushRenderer.setColor(color);
		for (int dy = start; dy < start + size; dy++)
			for (int dx = start; dx < start + size; dx++) {
				int x = cx + dx, y = cy + dy;
				if (x < 0 || y < 0 || x >= imageWidth || y >= imageHeight) continue;
				if (!selection.allows(x, imageHeight - 1 - y)) continue;
				brushRenderer.rect(x, y, 1, 1);
				n++;
			}
		return n;
	}

	public int drawBrush(int x, int y, Color color) {
		brushRenderer.begin(ShapeRenderer.ShapeType.Filled);
		int n = plot(x, y, color);
		brushRenderer.end();
		return n;
	}

	public void continuousBrushStart() {
		brushRenderer.begin(ShapeRenderer.ShapeType.Filled);
		inContinuousBrush = true;
	}

	public int continuousBrushDraw(int x, int y, Color color) {
		return plot(x, y, color);
	}

	public void continuousBrushEnd() {
		brushRenderer.end();
		inContinuousBrush = false;
	}

	/** Fills the rectangle between (x, y) and (x + w, y + h), both ends included. */
	public void fillArea(int x, int y, int w, int h, Color color) {
		int x0 = Math.min(x, x + w), x1 = Math.max(x, x + w), y0 = Math.min(y, y + h), y1 = Math.max(y, y + h);
		brushRenderer.begin(ShapeRenderer.ShapeType.Filled);
		brushRenderer.setColor(color);
		for (int yy = y0; yy <= y1; yy++)
			for (int xx = x0; xx <= x1; xx++) {
				if (xx < 0 || yy < 0 || xx >= imageWidth || yy >= imageHeight) continue;
				if (selection.allows(xx, imageHeight - 1 - yy)) brushRenderer.rect(xx, yy, 1, 1);
				if (mirrorX && selection.allows(imageWidth - 1 - xx, imageHeight - 1 - yy)) brushRenderer.rect(imageWidth - 1 - xx, yy, 1, 1);
				if (mirrorY && selection.allows(xx, yy)) brushRenderer.rect(xx, imageHeight - 1 - yy, 1, 1);
				if (mirrorX && mirrorY && selection.allows(imageWidth - 1 - xx, yy)) brushRenderer.rect(imageWidth - 1 - xx, imageHeight - 1 - yy, 1, 1);
			}
		brushRenderer.end();
	}

	/** Composites the back buffer and the tool buffer (tinted by multiplier) into texture. */
	public void plotToolToTex(Color multiplier) {
		Frame f = frames.get(getCurrentFrameIndex());
		texture.begin();
		Gdx.gl.glClearColor(0, 0, 0, 0);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		bufferBatch.setProjectionMatrix(brushMatrix);
		bufferBatch.disableBlending();
		bufferBatch.begin();
		bufferBatch.setColor(1, 1, 1, 1);
		bufferBatch.draw(f.texture, 0, 0, imageWidth, imageHeight);
		bufferBatch.enableBlending();
		bufferBatch.setBlendFunctionSeparate(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA, GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);
		bufferBatch.setColor(multiplier);
		bufferBatch.draw(toolBuffer.getColorBufferTexture(), 0, 0, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight, false, false);
		bufferBatch.end();
		bufferBatch.setColor(1, 1, 1, 1);
		bufferBatch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		texture.end();
	}

	// ---------------------------------------------------------------- strokes

	/** Screen to image coordinates (one unit a pixel, y up). */
	Vector3 toImage(int screenX, int screenY) {
		return camera.unproject(tmp.set(screenX, screenY, 0));
	}

	void startStroke(int screenX, int screenY, int pointer, int button) {
		strokePointer = pointer;
		Vector3 p = toImage(screenX, screenY);
		tool.press((float) Math.floor(p.x), (float) Math.floor(p.y), button == Input.Buttons.RIGHT ? 2 : 1);
	}

	void endStroke(int screenX, int screenY) {
		Vector3 p = toImage(screenX, screenY);
		tool.release((float) Math.floor(p.x), (float) Math.floor(p.y));
		strokePointer = -1;
		if (tool.changesMade()) {
			mementoManager.registerSnapshot(tool.getName(), tool.icon);
			commitTexture();
			changes = true;
			history.calculateScrollLength();
		} else read(getBackBuffer());
	}

	/** Stops the stroke in progress and shows the layer as it was. */
	void abortStroke() {
		if (strokePointer < 0) return;
		tool.abort();
		strokePointer = -1;
		read(getBackBuffer());
	}

	// ---------------------------------------------------------------- view

	/** Centres the image and zooms so it fills most of the screen. */
	public void fitImage() {
		float w = Gdx.graphics.getWidth(), h = Gdx.graphics.getHeight();
		camera.zoom = Math.max(imageWidth * settings.pixelAR.x / (w * 0.8f), imageHeight * settings.pixelAR.y / (h * 0.7f));
		camera.position.set(imageWidth * 0.5f, imageHeight * 0.5f, 0);
		updateZoom();
	}

	/** Applies the pixel aspect ratio and, unless disabled, the zoom limits. */
	public void updateZoom() {
		camera.viewportWidth = Gdx.graphics.getWidth() / settings.pixelAR.x;
		camera.viewportHeight = Gdx.graphics.getHeight() / settings.pixelAR.y;
		if (!settings.disableZoomLimits) camera.zoom = Math.max(1 / 64f, Math.min(camera.zoom, Math.max(imageWidth, imageHeight) / 8f));
		camera.update();
	}

	public void updateRotationLock() {
		Gdx.app.log("Pixly", "rotation lock " + settings.lockRotation + " has no meaning on a desktop");
	}

	public void updateImmersiveMode() {
		if (settings.immersiveMode) Gdx.graphics.setFullscreenMode(Gdx.graphics.getDisplayMode());
		else Gdx.graphics.setWindowedMode(1280, 720);
	}

	public void toggleTransparency() {
		showTransparency = !showTransparency;
	}

	// ---------------------------------------------------------------- grids

	void loadGrids() {
		for (String s : Util.preferences.getString("grids", "").split(";"))
			if (!s.isEmpty()) grids.add(Grid.deserialize(s));
	}

	public void serializeGrids() {
		StringBuilder sb = new StringBuilder();
		for (Grid g : grids) sb.append(g.serialize()).append(';');
		Util.preferences.putString("grids", sb.toString());
		Util.preferences.flush();
	}

	/** Draws every enabled grid over the image, with the current projection of shaper. */
	public void drawGrids() {
		shaper.setProjectionMatrix(camera.combined);
		for (Grid g : grids) if (g.enabled) g.draw(shaper);
	}

	// ---------------------------------------------------------------- menu actions

	public void newSprite() {
		panels.insert(0, new NewDialog(this));
	}

	public void exit() {
		Gdx.app.exit();
	}

	public boolean isPremiumUser() {
		return ar.isPremiumUser();
	}

	public void openFile() {
		notYet();
	}

	public void openSheet() {
		notYet();
	}

	public void importFrames() {
		notYet();
	}

	public void save() {
		notYet();
	}

	public void saveAs() {
		notYet();
	}

	public void exportGIF() {
		notYet();
	}

	public void exportFrame() {
		notYet();
	}

	public void exportFrames() {
		notYet();
	}

	public void exportSpriteSheet() {
		notYet();
	}

	public void share() {
		notYet();
	}

	public void shareGIF() {
		notYet();
	}

	public void openDailies() {
		notYet();
	}

	public void openSilhouettes() {
		panels.insert(0, new DailySilhouettesPanel(this));
	}

	public void clear() {
		notYet();
	}

	public void cutSelected() {
		notYet();
	}

	public void copySelected() {
		notYet();
	}

	public void pasteSelected() {
		notYet();
	}

	public void horizontalMirror() {
		notYet();
	}

	public void verticalMirror() {
		notYet();
	}

	public void rotate180() {
		notYet();
	}

	public void rotate90cw() {
		notYet();
	}

	public void rotate90ccw() {
		notYet();
	}

	public void selectionToPattern() {
		selection.toPattern();
	}

	public void resizeCanvas(int width, int height, int anchor) {
		notYet();
	}

	public void resizeImage(int width, int height) {
		notYet();
	}

	/** Makes a copy of pixmap the whole artboard: one frame, one layer. */
	public void loadImage(Pixmap pixmap) {
		Pixmap pm = blank(pixmap.getWidth(), pixmap.getHeight());
		pm.drawPixmap(pixmap, 0, 0);
		Array<Pixmap> pms = new Array<Pixmap>();
		pms.add(pm);
		mementoManager.clear();
		currentFrame = currentLayer = 0;
		setDocument(pms, pm.getWidth(), pm.getHeight(), 1);
		selection = new Selection(pm.getWidth(), pm.getHeight());
		handles = null;
		changes = true;
		fitImage();
		layerEditor.updateLayerCountText();
		animationEditor.updateFrameCountText();
	}

	public void addLayer(int index) {
		notYet();
	}

	public void insertFrame(int index, boolean copy) {
		notYet();
	}

	public void uploadFramesToFrameSheet() {
		for (Frame f : frames) f.upload();
	}

	public boolean isSystemPalette(Palette palette) {
		return !palette.owns;
	}

	public void deletePalette(Palette palette) {
		palettes.removeValue(palette, true);
	}

	public FileHandle reserveOwnPalette(String name) {
		return null;
	}

	void notYet() {
		basicToast.show("Not available yet.", 2);
	}

	// ---------------------------------------------------------------- frame loop

	@Override
	public void resize(int width, int height) {
		uicam.setToOrtho(false, width, height);
		uicam.update();
		updateZoom();
		uiRoot.rect.set(0, 0, width, height);
		uiRoot.recalcSize();
		mainMenu.recalcSize();
		for (Panel p : panels) p.recalcSize();
		if (currentWorkspace != null) currentWorkspace.recalcSize();
	}

	@Override
	public void render() {
		Color bg = settings.backgroundColor;
		Gdx.gl.glClearColor(bg.r, bg.g, bg.b, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		Gdx.gl.glEnable(GL20.GL_BLEND);
		Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		camera.update();

		boolean iconShown = mainMenu.icon.visible;
		if (currentWorkspace == null) drawArtboard();
		batch.setProjectionMatrix(uicam.combined);
		shaper.setProjectionMatrix(uicam.combined);
		if (currentWorkspace != null) currentWorkspace.draw(batch, shaper);
		else {
			uiRoot.draw(batch, shaper);
			if (tool != null) tool.drawUI(batch, shaper);
		}
		for (int i = panels.size - 1; i >= 0; i--) {
			batch.setProjectionMatrix(uicam.combined);
			shaper.setProjectionMatrix(uicam.combined);
			panels.get(i).draw(batch, shaper);
		}
		for (int i = panels.size - 1; i >= 0; i--) {
			if (panels.get(i).done) {
				panels.removeIndex(i).onRemoving();
				Gdx.graphics.requestRendering();
			}
		}
		batch.setProjectionMatrix(uicam.combined);
		shaper.setProjectionMatrix(uicam.combined);
		mainMenu.draw(batch, shaper);
		// The menu shows or hides its icon while drawing; the next frame shows that.
		if (iconShown != mainMenu.icon.visible) Gdx.graphics.requestRendering();
		batch.begin();
		loadingThread.draw(batch);
		basicToast.draw(batch);
		batch.end();
	}

	/** The image: checkerboard, layers (the edited one from texture), reference, grids, border. */
	void drawArtboard() {
		batch.setProjectionMatrix(camera.combined);
		batch.begin();
		int copies = tileImage ? 1 : 0;
		for (int ty = -copies; ty <= copies; ty++)
			for (int tx = -copies; tx <= copies; tx++) {
				float ox = tx * imageWidth, oy = ty * imageHeight;
				if (showTransparency) {
					float cell = 2 * Math.max(0.01f, settings.transparentGridScale);
					batch.draw(checked, ox, oy, imageWidth, imageHeight, 0, 0, imageWidth / cell, imageHeight / cell);
				}
				int base = currentFrame * layerCount;
				for (int l = 0; l < layerCount; l++) {
					if (l == currentLayer) batch.draw(texture.getColorBufferTexture(), ox, oy, imageWidth, imageHeight, 0, 0, imageWidth, imageHeight, false, false);
					else batch.draw(frames.get(base + l).texture, ox, oy, imageWidth, imageHeight);
				}
			}
		if (showReference && referenceImage != null) {
			batch.setColor(1, 1, 1, referenceOpacity);
			batch.draw(referenceImage, 0, 0, imageWidth, imageHeight);
			batch.setColor(1, 1, 1, 1);
		}
		batch.end();
		Gdx.gl.glEnable(GL20.GL_BLEND);
		drawGrids();
		if (settings.drawFrame) {
			Gdx.gl.glLineWidth(Math.max(1, settings.frameBorderWidth * Util.duoLine));
			Util.gridShader.bind();
			Util.gridShader.setUniformMatrix("u_projectionViewMatrix", camera.combined);
			Util.gridShader.setUniformf("u_value", 0.0f);
			frame.render(Util.gridShader, GL20.GL_LINES);
			Gdx.gl.glLineWidth(1);
		}
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		mainMenu.dispose();
	}

	// ---------------------------------------------------------------- input

	Panel front() {
		return panels.size > 0 ? panels.get(0) : null;
	}

	@Override
	public boolean keyDown(int keycode) {
		if (TextEdit.focused != null && TextEdit.focused.keyDown(keycode)) return true;
		if (keycode == Input.Keys.ESCAPE && strokePointer >= 0) {
			abortStroke();
			return true;
		}
		if (keycode == Input.Keys.SPACE) spaceDown = true;
		Panel f = front();
		if (f != null && (f.modal || !mainMenu.visible) && f.keyDown(keycode)) return true;
		if (currentWorkspace != null) return currentWorkspace.keyDown(keycode);
		if (mainMenu.keyDown(keycode)) return true;
		for (int i = 1; i < panels.size; i++) if (panels.get(i).keyDown(keycode)) return true;
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if (keycode == Input.Keys.SPACE) spaceDown = false;
		Panel f = front();
		if (f != null && f.modal && f.keyUp(keycode)) return true;
		if (currentWorkspace != null) return currentWorkspace.keyUp(keycode);
		return mainMenu.keyUp(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		if (TextEdit.focused != null && TextEdit.focused.keyTyped(character)) return true;
		Panel f = front();
		if (f != null && f.modal && f.keyTyped(character)) return true;
		if (currentWorkspace != null) return currentWorkspace.keyTyped(character);
		return mainMenu.keyTyped(character);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		Gdx.graphics.requestRendering();
		TextEdit.touchedAt(screenX, screenY);
		if (strokePointer >= 0 && pointer != strokePointer) {
			// A second finger ends drawing: the stroke is dropped.
			abortStroke();
			return true;
		}
		Panel f = front();
		if (f != null && (f.modal || !mainMenu.visible) && f.touchDown(screenX, screenY, pointer, button)) return true;
		if (currentWorkspace != null) return currentWorkspace.touchDown(screenX, screenY, pointer, button);
		if (mainMenu.touchDown(screenX, screenY, pointer, button)) return true;
		if (uiRoot.touchDown(screenX, screenY, pointer, button)) return true;
		for (int i = 1; i < panels.size; i++) if (panels.get(i).touchDown(screenX, screenY, pointer, button)) return true;
		if (button == Input.Buttons.MIDDLE || spaceDown) {
			panning = true;
			panLast.set(screenX, screenY);
			return true;
		}
		if (button == Input.Buttons.LEFT || button == Input.Buttons.RIGHT) startStroke(screenX, screenY, pointer, button);
		return true;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		Gdx.graphics.requestRendering();
		if (panning) {
			panning = false;
			return true;
		}
		if (pointer == strokePointer) {
			endStroke(screenX, screenY);
			return true;
		}
		Panel f = front();
		if (f != null && (f.modal || !mainMenu.visible) && f.touchUp(screenX, screenY, pointer, button)) return true;
		if (currentWorkspace != null) return currentWorkspace.touchUp(screenX, screenY, pointer, button);
		if (mainMenu.touchUp(screenX, screenY, pointer, button)) return true;
		if (uiRoot.touchUp(screenX, screenY, pointer, button)) return true;
		for (int i = 1; i < panels.size; i++) if (panels.get(i).touchUp(screenX, screenY, pointer, button)) return true;
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		Gdx.graphics.requestRendering();
		if (panning) {
			camera.position.add((panLast.x - screenX) * camera.zoom / settings.pixelAR.x, (screenY - panLast.y) * camera.zoom / settings.pixelAR.y, 0);
			panLast.set(screenX, screenY);
			return true;
		}
		if (pointer == strokePointer) {
			Vector3 p = toImage(screenX, screenY);
			tool.drag((float) Math.floor(p.x), (float) Math.floor(p.y));
			return true;
		}
		Panel f = front();
		if (f != null && (f.modal || !mainMenu.visible) && f.touchDragged(screenX, screenY, pointer)) return true;
		if (currentWorkspace != null) return currentWorkspace.touchDragged(screenX, screenY, pointer);
		if (mainMenu.touchDragged(screenX, screenY, pointer)) return true;
		if (uiRoot.touchDragged(screenX, screenY, pointer)) return true;
		for (int i = 1; i < panels.size; i++) if (panels.get(i).touchDragged(screenX, screenY, pointer)) return true;
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		if (coordinates.visible || rulers.visible) Gdx.graphics.requestRendering();
		if (currentWorkspace != null) return currentWorkspace.mouseMoved(screenX, screenY);
		return mainMenu.mouseMoved(screenX, screenY);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		Gdx.graphics.requestRendering();
		Panel f = front();
		if (f != null && (f.modal || !mainMenu.visible) && f.scrolled(amountX, amountY)) return true;
		if (currentWorkspace != null) return currentWorkspace.scrolled(amountX, amountY);
		if (mainMenu.scrolled(amountX, amountY)) return true;
		for (int i = 1; i < panels.size; i++) if (panels.get(i).scrolled(amountX, amountY)) return true;
		// Zoom about the pointer.
		Vector3 before = toImage(Gdx.input.getX(), Gdx.input.getY()).cpy();
		camera.zoom *= amountY > 0 ? 1.25f : 0.8f;
		updateZoom();
		Vector3 after = toImage(Gdx.input.getX(), Gdx.input.getY());
		camera.position.add(before.x - after.x, before.y - after.y, 0);
		camera.update();
		return true;
	}
}
