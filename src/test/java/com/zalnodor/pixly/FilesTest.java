/*
 * Tests file handling on the running program: saving and reopening a document keeps its frames and
 * layers, and a sprite sheet splits into frames row by row. An imported image becomes a new frame,
 * and GIF and sheet exports have the expected shape. A non-image file leaves the artboard alone, a
 * backup written on pause comes back on the next start, and taps on the timeline and layer tabs
 * change the current frame and layer. doc builds the small documents these tests use.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.zalnodor.pixly.ui.FileSaveDialog;
import org.junit.jupiter.api.Test;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.*;

class FilesTest {
	/**
	 * Each call makes a new temporary folder, so tests never share a file.
	 */
	static FileHandle tmp(String name) throws Exception {
		return Gdx.files.absolute(Files.createTempDirectory("pixly").resolve(name).toString());
	}

	/** A blank w × h artboard of the given frames, each layer l of frame f holding colour f*8+l+1 at (f, l). */
	static Pixly doc(int w, int h, int frames, int layers) {
		Pixly p = Draw.blank(w, h);
		GdxTestApp.run(() -> {
			for (int l = 1; l < layers; l++) p.addLayer(l);
			for (int f = 1; f < frames; f++) p.insertFrame(f, false);
			// Frames store their layers one after another, so frame f layer l is at index f *
			// layers + l; with 2 layers, frame 1 layer 0 is index 2 and gets colour 9 at (1, 0).
			for (int f = 0; f < frames; f++)
				for (int l = 0; l < layers; l++) p.frames.get(f * layers + l).backBuffer.drawPixel(f, l, f * 8 + l + 1);
		});
		return p;
	}

	@Test
	void saveAsThenOpenGivesTheSameFramesAndLayers() throws Exception {
		Pixly p = doc(4, 3, 2, 2);
		FileHandle file = tmp("a.png");
		GdxTestApp.run(() -> {
			Draw.menu(p, 0, 5);
			assertTrue(p.panels.get(0) instanceof FileSaveDialog);
			p.panels.get(0).done = true;
			// A successful save clears the unsaved-changes flag.
			assertTrue(p.saveTo(file));
			assertFalse(p.changes);
			p.newArtboard(8, 8);
			assertTrue(p.openFrom(file));
			assertEquals(4, p.imageWidth);
			assertEquals(2, p.frameCount());
			assertEquals(2, p.layerCount);
			for (int f = 0; f < 2; f++)
				for (int l = 0; l < 2; l++) assertEquals(f * 8 + l + 1, p.frames.get(f * 2 + l).backBuffer.getPixel(f, l));
			// A new artboard, or a loaded image, is tied to no file: Save asks where, and the file stays.
			p.newArtboard(8, 8);
			p.save();
			assertTrue(p.panels.get(0) instanceof FileSaveDialog && !p.panels.get(0).done);
			p.panels.get(0).done = true;
			assertTrue(p.openFrom(file));
			assertEquals(2, p.frameCount());
			// Loading a bare pixmap also leaves the document tied to no file, as the save below
			// shows.
			p.loadImage(Pixly.blank(2, 2));
			p.save();
			assertTrue(p.panels.get(0) instanceof FileSaveDialog && !p.panels.get(0).done);
			assertTrue(p.openFrom(file));
			assertEquals(2, p.frameCount());
		});
	}

	@Test
	void aSheetOfFourByTwoCellsOpensAsEightFramesInRowOrder() throws Exception {
		Pixly p = Draw.blank(4, 4);
		FileHandle file = tmp("sheet.png");
		GdxTestApp.run(() -> {
			Pixmap sheet = Pixly.blank(8, 4);
			// Eight 2 × 2 cells on an 8 × 4 sheet make four columns and two rows; cell i gets
			// colour i + 1 at its top left, for example cell 5 at (2, 2).
			for (int i = 0; i < 8; i++) sheet.drawPixel(i % 4 * 2, i / 4 * 2, i + 1);
			PixmapIO.writePNG(file, sheet);
			p.openSheetFrom(file, 2, 2);
			assertEquals(8, p.frameCount());
			assertEquals(2, p.imageWidth);
			for (int i = 0; i < 8; i++) assertEquals(i + 1, p.frames.get(i).backBuffer.getPixel(0, 0));
		});
	}

	@Test
	void importFrameAddsAFrameAfterTheCurrentOneAtTheArtboardSize() throws Exception {
		Pixly p = doc(4, 4, 2, 1);
		FileHandle file = tmp("frame.png");
		GdxTestApp.run(() -> {
			Pixmap img = Pixly.blank(6, 2);
			img.drawPixel(0, 0, 0xff0000ff);
			PixmapIO.writePNG(file, img);
			p.currentFrame = 0;
			// The 6 × 2 image becomes frame 1 at the 4 × 4 artboard size, pushing the old frame 1
			// (colour 9 at (1, 0)) to index 2; one undo step removes it again.
			p.importFrom(file);
			assertEquals(3, p.frameCount());
			assertEquals(1, p.currentFrame);
			assertEquals(0xff0000ff, p.getBackBuffer().getPixel(0, 0));
			assertEquals(4, p.getBackBuffer().getWidth());
			assertEquals(9, p.frames.get(2).backBuffer.getPixel(1, 0));
			p.mementoManager.rollToPosition(p.mementoManager.getPosition() - 1);
			assertEquals(2, p.frameCount());
		});
	}

	@Test
	void theGifHoldsOneImagePerFrameAndTheSheetIsFramesWide() throws Exception {
		Pixly p = doc(5, 4, 3, 2);
		FileHandle gif = tmp("a.gif"), sheet = tmp("s.png");
		GdxTestApp.run(() -> {
			assertTrue(p.write(gif, p.gif()));
			assertTrue(p.write(sheet, p.spriteSheet()));
			// Three 5-pixel-wide frames laid side by side give 15.
			assertEquals(15, new Pixmap(sheet).getWidth());
		});
		ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
		r.setInput(ImageIO.createImageInputStream(gif.file()));
		assertEquals(3, r.getNumImages(true));
	}

	@Test
	void openingAFileThatIsNotAnImageKeepsTheArtboard() throws Exception {
		Pixly p = Draw.blank(7, 5);
		FileHandle file = tmp("text.png");
		GdxTestApp.run(() -> {
			file.writeString("not an image", false);
			Pixmap before = p.getBackBuffer();
			assertFalse(p.openFrom(file));
			assertSame(before, p.getBackBuffer());
			assertEquals(7, p.imageWidth);
		});
	}

	@Test
	void aBackupWrittenOnPauseIsLoadedByTheNextStart() {
		Pixly p = doc(3, 3, 2, 1);
		// pause writes the backup; the next start builds a new Pixly that loads it.
		GdxTestApp.run(p::pause);
		Pixly q = GdxTestApp.start();
		GdxTestApp.run(() -> {
			assertTrue(q.loadedFromBackup);
			assertEquals(2, q.frameCount());
			assertEquals(9, q.frames.get(1).backBuffer.getPixel(1, 0));
			// With nothing unsaved, pause clears the hasBackup preference.
			q.changes = false;
			q.pause();
			assertFalse(Util.preferences.getBoolean("hasBackup", true));
		});
	}

	@Test
	void theTimelineAndLayerTabsOpenAndARowBecomesCurrent() {
		Pixly p = doc(4, 4, 2, 2);
		GdxTestApp.run(() -> {
			p.currentFrame = p.currentLayer = 0;
			p.read(p.getBackBuffer());
		});
		// Taps along the top edge, y up, at the middle and near the right open the timeline and
		// the layer list.
		GdxTestApp.tap(Gdx.graphics.getWidth() / 2f, Util.dp8);
		GdxTestApp.tap(Gdx.graphics.getWidth() - Util.dp16, Util.dp8);
		GdxTestApp.run(() -> {
			assertFalse(p.animationEditor.isMinimized());
			assertFalse(p.layerEditor.isMinimized());
		});
		// The second row: frame 1 in the timeline, layer 0 (the lower one) in the layer list.
		float rowY = Gdx.graphics.getHeight() * 0.45f - Util.dialogTitleBarHeight - Util.dp32 - Util.dp48 * 1.5f;
		GdxTestApp.tap(Gdx.graphics.getWidth() / 2f, rowY);
		assertEquals(1, (int) GdxTestApp.onGl(() -> p.currentFrame));
		GdxTestApp.run(() -> p.currentLayer = 1);
		GdxTestApp.tap(Gdx.graphics.getWidth() - Util.dp48, Gdx.graphics.getHeight() - Util.dialogTitleBarHeight - Util.dp32 - Util.dp48 * 1.5f);
		assertEquals(0, (int) GdxTestApp.onGl(() -> p.currentLayer));
	}
}
