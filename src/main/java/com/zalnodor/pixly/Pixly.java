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
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ArrayMap;
import com.badlogic.gdx.utils.BufferUtils;
import com.zalnodor.pixly.tools.RainbowBrush;
import com.zalnodor.pixly.tools.RectangleTool;
import com.zalnodor.pixly.tools.Tool;
import com.zalnodor.pixly.ui.AnimationEditor;
import com.zalnodor.pixly.ui.ArtboardControls;
import com.zalnodor.pixly.ui.Coordinates;
import com.zalnodor.pixly.ui.Rulers;
import com.zalnodor.pixly.ui.Button;
import com.zalnodor.pixly.ui.History;
import com.zalnodor.pixly.ui.LayerEditor;
import com.zalnodor.pixly.ui.MultiAnswerDialog;
import com.zalnodor.pixly.ui.NewDialog;
import com.zalnodor.pixly.ui.Panel;
import com.zalnodor.pixly.ui.PaletteManager;
import com.zalnodor.pixly.ui.QuickList;
import com.zalnodor.pixly.ui.SimpleButton;
import com.zalnodor.pixly.ui.Spinner;
import com.zalnodor.pixly.ui.TextEdit;
import com.zalnodor.pixly.ui.Welcome;
import com.zalnodor.pixly.ui.Widget;
import com.zalnodor.pixly.workspaces.FreeTransform;

import java.nio.IntBuffer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.squareup.gifencoder.GifEncoder;
import com.squareup.gifencoder.ImageOptions;
import com.squareup.gifencoder.NearestColorDitherer;
import com.zalnodor.pixly.ui.FileOpenDialog;
import com.zalnodor.pixly.ui.FileSaveDialog;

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
	Pixmap clipboard;
	public MainMenu mainMenu;
	public MiniView miniView;
	public Widget artboardControls, rulers, coordinates;
	public boolean tileImage;
	public boolean changes;
	public boolean loadedFromBackup;
	public Handles handles;
	/** The file Save writes to; null until the image was opened from or saved to a file. */
	public FileHandle currentFile;
	public int fps = 8;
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
		if (settings.immersiveMode) updateImmersiveMode();

		for (String name : Gdx.files.classpath("palettes/index.txt").readString("UTF-8").split("\\s*\\n\\s*")) {
			if (name.isEmpty()) continue;
			palettes.add(Palette.loadJASC(Gdx.files.classpath("palettes/" + name + ".pal").read(), name));
		}
		loadOwnPalettes();
		currentPalette = palettes.get(0);
		loadGrids();

		mementoManager = new MementoManager(this);
		if (Util.preferences.getBoolean("hasBackup", false) && openFrom(backupFile())) {
			currentFile = null;
			changes = loadedFromBackup = true;
			// Only Drive handles keep their ids (DriveHandles.serialize).
			if (Util.preferences.getBoolean("backupHasHandles", false)) {
				currentFile = Gdx.files.absolute(Util.preferences.getString("lastFileHandle", ""));
				handles = ar.cloudHandles(HandleType.GoogleDrive, currentFile.path(), Util.preferences.getString("lastDefinitionHandle", ""));
			}
		} else newArtboard(Util.preferences.getInteger("lastNewDialogWidth", 64), Util.preferences.getInteger("lastNewDialogHeight", 64));

		colorDialog = new ColorDialog(this);
		freeTransform = new FreeTransform(this);
		uiRoot = new Widget();
		miniView = uiRoot.add(new MiniView(this), 300);
		miniView.setShowing(Util.preferences.getBoolean("prefEnableMiniView", false));
		artboardControls = uiRoot.add(new ArtboardControls(this), 300);
		rulers = uiRoot.add(new Rulers(this), 300);
		coordinates = uiRoot.add(new Coordinates(this), 300);
		artboardControls.visible = Util.preferences.getBoolean("prefEnableArtboardControls", false);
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
		updateCounts();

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
			b.percentage = new Rectangle(0, 1, 0, 0);
			b.offset = new Rectangle(Util.dp8 + i * (Util.dp48 + Util.dp8), -Util.dp8 - Util.dp48, Util.dp48, Util.dp48);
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
		}
		for (int i = 0; i < 2; i++) {
			final int which = i;
			Button b = uiRoot.add(new SwatchButton(i == 0 ? primaryColor : secondaryColor), 400);
			b.percentage = new Rectangle(0, 1, 0, 0);
			b.offset = new Rectangle(Util.dp8 + (tools.size + i) * (Util.dp48 + Util.dp8) + Util.dp8, -Util.dp8 - Util.dp48, Util.dp48, Util.dp48);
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
			batch.draw(SimpleButton.pixel(), rect.x + Util.dp8 + offsetX, rect.y + Util.dp8 + offsetY, rect.width - Util.dp16, rect.height - Util.dp16);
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
		openDocument(pms, width, height, 1);
		changes = false;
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
		updateCounts();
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

	/** Plots one size by size dot (and its mirrors), only on selected pixels; returns the pixels drawn. */
	int plot(int x, int y, int size, Color color) {
		int n = dot(x, y, size, color);
		if (mirrorX) n += dot(imageWidth - 1 - x, y, size, color);
		if (mirrorY) n += dot(x, imageHeight - 1 - y, size, color);
		if (mirrorX && mirrorY) n += dot(imageWidth - 1 - x, imageHeight - 1 - y, size, color);
		return n;
	}

	int dot(int cx, int cy, int size, Color color) {
		int start = -(size - 1) / 2, n = 0;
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
		int n = plot(x, y, brushSize(), color);
		brushRenderer.end();
		return n;
	}

	public void continuousBrushStart() {
		brushRenderer.begin(ShapeRenderer.ShapeType.Filled);
	}

	public int continuousBrushDraw(int x, int y, Color color) {
		return plot(x, y, brushSize(), color);
	}

	public void continuousBrushEnd() {
		brushRenderer.end();
	}

	/** Fills the rectangle between (x, y) and (x + w, y + h), both ends included. */
	public void fillArea(int x, int y, int w, int h, Color color) {
		int x0 = Math.min(x, x + w), x1 = Math.max(x, x + w), y0 = Math.min(y, y + h), y1 = Math.max(y, y + h);
		brushRenderer.begin(ShapeRenderer.ShapeType.Filled);
		for (int yy = y0; yy <= y1; yy++)
			for (int xx = x0; xx <= x1; xx++) plot(xx, yy, 1, color);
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

	/** Asks where the image is: Device chooses a file here, the cloud choices list the service's images. */
	public void openFile() {
		panels.insert(0, new MultiAnswerDialog("Open", "Open an image from", true, new MultiAnswerDialog.MultiAnswerCallback() {
			@Override
			public void trigger(int which, MultiAnswerDialog me) {
				me.done = true;
				if (which == 0) {
					chooseImage("Open", Pixly.this::openFrom);
					return;
				}
				HandleType type = which == 1 ? HandleType.GoogleDrive : HandleType.Dropbox;
				FileHandle[] files = ar.cloudImages(type);
				if (files.length == 0) {
					basicToast.show("No images on " + (which == 1 ? "Google Drive" : "Dropbox"), 3);
					return;
				}
				String[] names = new String[files.length];
				for (int i = 0; i < files.length; i++) names[i] = files[i].name();
				panels.insert(0, new QuickList(Pixly.this, names, i -> {
					if (i < 0 || !openFrom(files[i])) return;
					FileHandle def = definitionOf(files[i]);
					handles = ar.cloudHandles(type, files[i].path(), def.length() > 0 ? def.path() : "");
				}, Gdx.graphics.getWidth() / 3f, Gdx.graphics.getHeight() / 4f, 0));
			}

			@Override
			public void cancel(MultiAnswerDialog me) {
			}
		}, "Device", "Google Drive", "Dropbox"));
	}

	/** Shows a FileOpenDialog for images and hands the chosen file to then. */
	void chooseImage(String title, final Consumer<FileHandle> then) {
		panels.insert(0, new FileOpenDialog(this, title, new FileOpenDialog.FODCallback() {
			@Override
			public void triggerLoad(FileHandle fileHandle) {
				then.accept(fileHandle);
			}

			@Override
			public void triggerCancel() {
			}
		}, false, new String[]{"png", "jpg", "jpeg", "bmp"}, null));
	}

	/** The animation definition beside an image: same name, .json. */
	static FileHandle definitionOf(FileHandle image) {
		return image.sibling(image.nameWithoutExtension() + ".json");
	}

	/** Opens an image with the frames and layers its definition names; false, with a toast, when it can't be read. */
	boolean openFrom(FileHandle file) {
		Array<Pixmap> cells = new Array<Pixmap>();
		int w, h, count = 1, layers = 1, rate = 8;
		try {
			Pixmap sheet = new Pixmap(file);
			w = sheet.getWidth();
			h = sheet.getHeight();
			if (definitionOf(file).length() > 0) { // an empty one, left by a failed save, is none
				JsonValue v = new JsonReader().parse(definitionOf(file));
				w = v.getInt("width");
				h = v.getInt("height");
				count = v.getInt("frames");
				layers = v.getInt("layers");
				rate = v.getInt("fps", 8);
			}
			for (int f = 0; f < count; f++)
				for (int l = 0; l < layers; l++) cells.add(cell(sheet, f * w, l * h, w, h));
			sheet.dispose();
		} catch (Exception e) {
			for (Pixmap pm : cells) pm.dispose();
			basicToast.show("Can't read " + file.name(), 3);
			return false;
		}
		openDocument(cells, w, h, layers);
		fps = rate;
		currentFile = file;
		changes = false;
		return true;
	}

	/** The image at file, or null after a toast. */
	Pixmap readImage(FileHandle file) {
		try {
			return new Pixmap(file);
		} catch (Exception e) {
			basicToast.show("Can't read " + file.name(), 3);
			return null;
		}
	}

	/** An exact copy of pm as an artboard pixmap: RGBA8888, whatever pm's format. */
	public static Pixmap copy(Pixmap pm) {
		Pixmap c = new Pixmap(pm.getWidth(), pm.getHeight(), Pixmap.Format.RGBA8888);
		c.setBlending(Pixmap.Blending.None);
		c.drawPixmap(pm, 0, 0);
		return c;
	}

	/** A w by h copy of src from x, y (transparent past its edges). */
	static Pixmap cell(Pixmap src, int x, int y, int w, int h) {
		Pixmap pm = blank(w, h);
		pm.drawPixmap(src, 0, 0, x, y, w, h);
		return pm;
	}

	/** Makes pixmaps (layers per frame) the whole artboard at its first frame and layer, with no undo steps and no file yet. */
	void openDocument(Array<Pixmap> pixmaps, int w, int h, int layers) {
		mementoManager.clear();
		for (Frame f : frames) f.backBuffer.dispose();
		currentFrame = currentLayer = 0;
		setDocument(pixmaps, w, h, layers);
		selection = new Selection(w, h);
		handles = null;
		currentFile = null;
		fitImage();
		updateCounts();
	}

	void updateCounts() {
		if (layerEditor == null) return;
		layerEditor.updateLayerCountText();
		layerEditor.calculateScrollLength();
		animationEditor.updateFrameCountText();
		animationEditor.calculateScrollLength();
	}

	public void openSheet() {
		chooseImage("Open sprite-sheet", file -> Gdx.input.getTextInput(new Input.TextInputListener() {
			@Override
			public void input(String text) {
				String[] n = text.trim().split("\\D+");
				try {
					openSheetFrom(file, Integer.parseInt(n[0]), Integer.parseInt(n[n.length - 1]));
				} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
					basicToast.show("Type the cell size as width x height.", 3);
				}
			}

			@Override
			public void canceled() {
			}
		}, "Cell width x height", imageWidth + "x" + imageHeight, ""));
	}

	/** Opens the sheet as one frame per cw by ch cell, row by row. */
	void openSheetFrom(FileHandle file, int cw, int ch) {
		Pixmap sheet = readImage(file);
		if (sheet == null) return;
		if (cw < 1 || ch < 1 || cw > sheet.getWidth() || ch > sheet.getHeight()) {
			sheet.dispose();
			basicToast.show("The cells don't fit in the image.", 3);
			return;
		}
		Array<Pixmap> cells = new Array<Pixmap>();
		for (int y = 0; y + ch <= sheet.getHeight(); y += ch)
			for (int x = 0; x + cw <= sheet.getWidth(); x += cw) cells.add(cell(sheet, x, y, cw, ch));
		sheet.dispose();
		openDocument(cells, cw, ch, 1);
		changes = true;
	}

	public void importFrames() {
		chooseImage("Import frame", this::importFrom);
	}

	/** Adds the image as the current layer of a new frame after the current one, cropped or padded at the top left. */
	void importFrom(FileHandle file) {
		Pixmap pm = readImage(file);
		if (pm == null) return;
		Array<Pixmap> layers = new Array<Pixmap>();
		for (int l = 0; l < layerCount; l++) layers.add(l == currentLayer ? cell(pm, 0, 0, imageWidth, imageHeight) : blank(imageWidth, imageHeight));
		pm.dispose();
		putFrame(currentFrame + 1, layers, "Import frame");
	}

	public void save() {
		// More than one cell needs a definition: cloud handles without one get it beside the image.
		if (handles != null && frames.size > 1 && !handles.alreadyHasAnimation() && currentFile != null) {
			Handles withDefinition = ar.cloudHandles(handles.getType(), currentFile.path(), definitionOf(currentFile).path());
			if (withDefinition != null) handles = withDefinition;
		}
		if (handles != null) handles.refreshThen(this, () -> basicToast.show("Can't reach " + handles.getTitle(), 3), this::saveToHandles);
		else if (currentFile != null) saveTo(currentFile);
		else saveAs();
	}

	/** Writes the image and, when there is one, the definition through handles. */
	void saveToHandles() {
		try {
			byte[] png = documentPNG();
			OutputStream out = handles.getImageOutputStream();
			out.write(png);
			out.close();
			handles.setImageSize(png.length);
			OutputStream def = frames.size > 1 ? handles.getDefinitionOutputStream() : null;
			if (def != null) {
				byte[] d = definition().getBytes("UTF-8");
				def.write(d);
				def.close();
				handles.setDefinitionSize(d.length);
			}
			handles.commitFiles(ar);
			changes = false;
			basicToast.show("Saved " + handles.getTitle(), 2);
		} catch (IOException e) {
			basicToast.show("Can't write " + handles.getTitle(), 3);
		}
	}

	public void saveAs() {
		chooseSave("image/png", "png", this::saveTo);
	}

	/** Shows a FileSaveDialog and hands the chosen file to then. */
	void chooseSave(String mime, String extension, final Consumer<FileHandle> then) {
		panels.insert(0, new FileSaveDialog(this, false, new FileSaveDialog.FSDCallback() {
			@Override
			public void triggerSave(FileHandle fileHandle) {
				then.accept(fileHandle);
			}

			@Override
			public void triggerCancel() {
			}
		}, mime, extension));
	}

	/** Saves the image to file, which becomes the one Save writes. */
	boolean saveTo(FileHandle file) {
		if (!writeDocument(file)) return false;
		currentFile = file;
		handles = null;
		changes = false;
		return true;
	}

	/** Writes the PNG (frame f, layer l in the cell at column f, row l) and, for more than one cell, the definition. */
	boolean writeDocument(FileHandle file) {
		FileHandle def = definitionOf(file);
		if (frames.size > 1) {
			if (!write(def, definition().getBytes())) return false;
		} else if (def.exists()) def.delete();
		return write(file, documentPNG());
	}

	String definition() {
		return "{\"width\":" + imageWidth + ",\"height\":" + imageHeight + ",\"frames\":" + frameCount() + ",\"layers\":" + layerCount + ",\"fps\":" + fps + "}";
	}

	byte[] documentPNG() {
		Pixmap sheet = blank(imageWidth * frameCount(), imageHeight * layerCount);
		for (int i = 0; i < frames.size; i++) sheet.drawPixmap(frames.get(i).backBuffer, i / layerCount * imageWidth, i % layerCount * imageHeight);
		return png(sheet);
	}

	/** The frame with its layers drawn bottom to top. */
	Pixmap merged(int frame) {
		Pixmap pm = blank(imageWidth, imageHeight);
		pm.setBlending(Pixmap.Blending.SourceOver);
		for (int l = 0; l < layerCount; l++) pm.drawPixmap(frames.get(frame * layerCount + l).backBuffer, 0, 0);
		return pm;
	}

	/** PNG bytes of pm, which is disposed. */
	static byte[] png(Pixmap pm) {
		PixmapIO.PNG png = new PixmapIO.PNG();
		png.setFlipY(false);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			png.write(out, pm);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} finally {
			png.dispose();
			pm.dispose();
		}
		return out.toByteArray();
	}

	/** Writes data to file with a toast saying how it went. */
	boolean write(FileHandle file, byte[] data) {
		try {
			file.writeBytes(data, false);
			basicToast.show("Saved " + file.name(), 2);
			return true;
		} catch (RuntimeException e) {
			basicToast.show("Can't write " + file.name(), 3);
			return false;
		}
	}

	public void exportGIF() {
		chooseSave("image/gif", "gif", f -> write(f, gif()));
	}

	/** Every frame, layers merged, at fps; pixels drop their alpha. */
	byte[] gif() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			GifEncoder encoder = new GifEncoder(out, imageWidth, imageHeight, 0);
			ImageOptions options = new ImageOptions().setDelay(1000 / Math.max(1, fps), TimeUnit.MILLISECONDS).setDitherer(NearestColorDitherer.INSTANCE);
			int[] rgb = new int[imageWidth * imageHeight];
			for (int f = 0; f < frameCount(); f++) {
				Pixmap pm = merged(f);
				for (int i = 0; i < rgb.length; i++) rgb[i] = pm.getPixel(i % imageWidth, i / imageWidth) >>> 8;
				pm.dispose();
				encoder.addImage(rgb, imageWidth, options);
			}
			encoder.finishEncoding();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	public void exportFrame() {
		chooseSave("image/png", "png", f -> write(f, png(merged(currentFrame))));
	}

	public void exportFrames() {
		chooseSave("image/png", "png", f -> {
			for (int i = 0; i < frameCount(); i++) write(f.sibling(f.nameWithoutExtension() + "_" + (i + 1) + ".png"), png(merged(i)));
		});
	}

	public void exportSpriteSheet() {
		chooseSave("image/png", "png", f -> write(f, spriteSheet()));
	}

	/** The merged frames side by side. */
	byte[] spriteSheet() {
		Pixmap sheet = blank(imageWidth * frameCount(), imageHeight);
		for (int f = 0; f < frameCount(); f++) {
			Pixmap pm = merged(f);
			sheet.drawPixmap(pm, f * imageWidth, 0);
			pm.dispose();
		}
		return png(sheet);
	}

	public void share() {
		FileHandle f = Gdx.files.external("Pixly/share.png");
		if (write(f, png(merged(currentFrame)))) ar.share(f, "image/png");
	}

	public void shareGIF() {
		FileHandle f = Gdx.files.external("Pixly/share.gif");
		if (write(f, gif())) ar.share(f, "image/gif");
	}

	/** Shows the latest ten themes of the @PixelDailies feed, one a line. */
	public void openDailies() {
		SilhouetteLoader.fetch("themes.json", body -> {
			String text = "Can't reach the @PixelDailies feed.";
			try {
				JsonValue themes = new JsonReader().parse(new String(body, "UTF-8"));
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < Math.min(10, themes.size); i++) sb.append(i > 0 ? "\n" : "").append(themes.get(i).asString());
				text = themes.size > 0 ? sb.toString() : "No themes yet.";
			} catch (Exception e) {
				// unreachable or unreadable: the message says so
			}
			final String message = text;
			Gdx.app.postRunnable(() -> MultiAnswerDialog.showMessageDialog(this, "@PixelDailies", message));
		});
	}

	public void openSilhouettes() {
		panels.insert(0, new DailySilhouettesPanel(this));
	}

	/** Makes the selected pixels (all while nothing is selected) of the current layer transparent. */
	public void clear() {
		mementoManager.registerSnapshot("Clear", atlases.get("MainMenu").get("clear"));
		clearSelected();
	}

	void clearSelected() {
		Pixmap pm = getBackBuffer();
		pm.setBlending(Pixmap.Blending.None);
		for (int y = 0; y < imageHeight; y++)
			for (int x = 0; x < imageWidth; x++) if (selection.allows(x, y)) pm.drawPixel(x, y, 0);
		read(pm);
		changes = true;
	}

	public void cutSelected() {
		copySelected();
		mementoManager.registerSnapshot("Cut", atlases.get("MainMenu").get("cutSelected"));
		clearSelected();
	}

	/** Keeps the selected pixels (all while nothing is selected) of the current layer. */
	public void copySelected() {
		if (clipboard != null) clipboard.dispose();
		clipboard = blank(imageWidth, imageHeight);
		Pixmap pm = getBackBuffer();
		for (int y = 0; y < imageHeight; y++)
			for (int x = 0; x < imageWidth; x++) if (selection.allows(x, y)) clipboard.drawPixel(x, y, pm.getPixel(x, y));
	}

	/** Floats the copied pixels over the layer in the free transform. */
	public void pasteSelected() {
		if (clipboard == null) {
			basicToast.show("Nothing to paste.", 2);
			return;
		}
		((FreeTransform) freeTransform).pasting = copy(clipboard);
		currentWorkspace = freeTransform;
		freeTransform.start();
	}

	/** One whole-document step: every frame and layer becomes a blank w by h pixmap that draw fills from the old one. */
	void redrawEveryCell(String name, String icon, int w, int h, BiConsumer<Pixmap, Pixmap> draw) {
		mementoManager.registerDocument(name, atlases.get("MainMenu").get(icon));
		Array<Pixmap> cells = new Array<Pixmap>();
		for (Frame f : frames) {
			Pixmap pm = blank(w, h);
			draw.accept(f.backBuffer, pm);
			f.backBuffer.dispose();
			cells.add(pm);
		}
		setDocument(cells, w, h, layerCount);
		changes = true;
	}

	/**
	 * Every frame and layer flipped left to right (flipX) and/or top to bottom (flipY), then with swap
	 * turned over its diagonal (width and height swap).
	 */
	void flip(String name, String icon, boolean flipX, boolean flipY, boolean swap) {
		redrawEveryCell(name, icon, swap ? imageHeight : imageWidth, swap ? imageWidth : imageHeight, (src, dst) -> {
			for (int y = 0; y < imageHeight; y++)
				for (int x = 0; x < imageWidth; x++) {
					int tx = flipX ? imageWidth - 1 - x : x, ty = flipY ? imageHeight - 1 - y : y;
					dst.drawPixel(swap ? ty : tx, swap ? tx : ty, src.getPixel(x, y));
				}
		});
	}

	public void horizontalMirror() {
		flip("Horizontal Mirror", "hmirror", true, false, false);
	}

	public void verticalMirror() {
		flip("Vertical Mirror", "vmirror", false, true, false);
	}

	public void rotate180() {
		flip("Rotate 180\u00b0", "rot180", true, true, false);
	}

	public void rotate90cw() {
		flip("Rotate 90\u00b0 CW", "rot90cw", false, true, true);
	}

	public void rotate90ccw() {
		flip("Rotate 90\u00b0 CCW", "rot90ccw", true, false, true);
	}

	public void selectionToPattern() {
		selection.toPattern();
	}

	/** New size for every frame and layer, the pixels kept at the anchor (0 top-left … 8 bottom-right). */
	public void resizeCanvas(int width, int height, int anchor) {
		int ox = (width - imageWidth) * (anchor % 3) / 2, oy = (height - imageHeight) * (anchor / 3) / 2;
		redrawEveryCell("Resize Canvas", "resize", width, height, (src, dst) -> dst.drawPixmap(src, ox, oy));
	}

	/** Scales every frame and layer to the new size, nearest neighbour. */
	public void resizeImage(int width, int height) {
		redrawEveryCell("Resize Image", "resize", width, height, (src, dst) -> {
			for (int y = 0; y < height; y++)
				for (int x = 0; x < width; x++) dst.drawPixel(x, y, src.getPixel(x * imageWidth / width, y * imageHeight / height));
		});
	}

	/** Makes a copy of pixmap the whole artboard: one frame, one layer. */
	public void loadImage(Pixmap pixmap) {
		Array<Pixmap> pms = new Array<Pixmap>();
		pms.add(copy(pixmap));
		openDocument(pms, pixmap.getWidth(), pixmap.getHeight(), 1);
		changes = true;
	}

	/** Adds an empty layer at index to every frame and makes it current, as one undo step. */
	public void addLayer(int index) {
		if (index < 0 || index > layerCount) throw new IndexOutOfBoundsException("layer " + index);
		mementoManager.registerDocument("Add layer", null);
		Array<Pixmap> pms = backBuffers();
		for (int f = frameCount() - 1; f >= 0; f--) pms.insert(f * layerCount + index, blank(imageWidth, imageHeight));
		currentLayer = index;
		setDocument(pms, imageWidth, imageHeight, layerCount + 1);
		documentChanged();
	}

	Array<Pixmap> backBuffers() {
		Array<Pixmap> pms = new Array<Pixmap>();
		for (Frame f : frames) pms.add(f.backBuffer);
		return pms;
	}

	void documentChanged() {
		changes = true;
		updateCounts();
		history.calculateScrollLength();
	}

	/** Inserts an empty frame (or a copy of the current one) at index. */
	public void insertFrame(int index, boolean copy) {
		Array<Pixmap> layers = new Array<Pixmap>();
		for (int l = 0; l < layerCount; l++)
			layers.add(copy ? cell(frames.get(currentFrame * layerCount + l).backBuffer, 0, 0, imageWidth, imageHeight) : blank(imageWidth, imageHeight));
		putFrame(index, layers, copy ? "Copy frame" : "Insert frame");
	}

	/** Inserts a frame of these layers at index and makes it current, as one undo step. */
	void putFrame(int index, Array<Pixmap> layers, String name) {
		if (index < 0 || index > frameCount()) throw new IndexOutOfBoundsException("frame " + index);
		mementoManager.registerDocument(name, null);
		Array<Pixmap> pms = backBuffers();
		for (int l = 0; l < layerCount; l++) pms.insert(index * layerCount + l, layers.get(l));
		currentFrame = index;
		setDocument(pms, imageWidth, imageHeight, layerCount);
		documentChanged();
	}

	public void uploadFramesToFrameSheet() {
		for (Frame f : frames) f.upload();
	}

	/** A palette shipped in the resources (a loaded but not imported one may be edited). */
	public boolean isSystemPalette(Palette palette) {
		return !palette.owns && Gdx.files.classpath("palettes/" + palette.name + ".pal").exists();
	}

	/** Removes the palette (and an owned one's file); an open PaletteManager shows the current one instead. */
	public void deletePalette(Palette palette) {
		palettes.removeValue(palette, true);
		if (palette.owns && palette.handle != null) palette.handle.delete();
		if (currentPalette == palette) currentPalette = palettes.get(0);
		for (Panel p : panels) {
			if (!(p instanceof PaletteManager)) continue;
			Spinner<Palette> s = ((PaletteManager) p).palettes;
			if (s.choosen == palette) {
				s.choosen = currentPalette;
				s.callback.onChange(palette, currentPalette);
			}
		}
	}

	/** A file for an imported palette under Pixly/palettes/ in external storage, named after name and not yet taken. */
	public FileHandle reserveOwnPalette(String name) {
		FileHandle f = Gdx.files.external("Pixly/palettes/" + name + ".pal");
		for (int i = 2; f.exists(); i++) f = Gdx.files.external("Pixly/palettes/" + name + " (" + i + ").pal");
		return f;
	}

	/** Adds the imported palettes found under Pixly/palettes/ in external storage, in name order. */
	void loadOwnPalettes() {
		FileHandle[] files = Gdx.files.external("Pixly/palettes/").list(".pal");
		Arrays.sort(files, (a, b) -> a.name().compareTo(b.name()));
		for (FileHandle f : files) {
			Palette p = Palette.loadJASC(f.read(), f.nameWithoutExtension());
			if (p == null) continue;
			p.owns = true;
			p.handle = f;
			palettes.add(p);
		}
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
			// A held stroke keeps drawing frames: a tool may paint without movement (Rainbow Brush, Time).
			if (strokePointer >= 0) Gdx.graphics.requestRendering();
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
	public void drawArtboard() {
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
		backup();
		// Owned palettes keep the palette manager's edits in their files.
		for (Palette palette : palettes) if (palette.owns) palette.saveJASC();
	}

	static FileHandle backupFile() {
		return Gdx.files.external("Pixly/backup.png");
	}

	/** Keeps unsaved changes for the next start; with none, the backup is forgotten. */
	void backup() {
		boolean kept = changes && writeDocument(backupFile());
		Util.preferences.putBoolean("hasBackup", kept);
		Util.preferences.putBoolean("backupHasAnimDef", kept && frames.size > 1);
		// Only Drive handles serialize themselves; a Dropbox file is kept as a plain backup.
		boolean drive = kept && handles != null && handles.getType() == HandleType.GoogleDrive;
		Util.preferences.putBoolean("backupHasHandles", drive);
		if (drive) handles.serialize(ar, Util.preferences);
		Util.preferences.flush();
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		backup();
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
