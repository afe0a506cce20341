/*
 * Drives the palette manager with taps, as a user would: open goes through the colour dialog's
 * palettes button, and load taps Load, picks an option from the list that pops up and hands a file
 * to the open dialog's callback directly. The tests cover loading five file formats and refusing
 * bad data, exporting and loading again, an imported copy that is found at the next start and
 * removed by delete, swapping two colours with Cancel restoring them, sorting by a comparator, and
 * refusing to edit a system palette. All files are written to one JUnit temporary directory for
 * the class.
 */
package com.zalnodor.pixly.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.GdxTestApp;
import com.zalnodor.pixly.Palette;
import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.Util;
import com.zalnodor.pixly.colorSystems.ColorComparators;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class PaletteManagerTest {
	/**
	 * The rgb text expected for red and (0,128,255), with the trailing space that rgb adds after
	 * each colour.
	 */
	static final String TWO = "255,0,0 0,128,255 ";
	/**
	 * Static, so JUnit makes one directory shared by every test in the class.
	 */
	@TempDir
	static Path dir;

	static FileHandle file(String name) {
		return Gdx.files.absolute(dir.resolve(name).toString());
	}

	static String rgb(Array<Color> cs) {
		StringBuilder b = new StringBuilder();
		// Each channel is scaled back to 0–255 and rounded, so 128/255 reads as 128 again.
		for (Color c : cs) b.append(Math.round(c.r * 255)).append(',').append(Math.round(c.g * 255)).append(',').append(Math.round(c.b * 255)).append(' ');
		return b.toString();
	}

	static void tap(Pixly p, float x, float y) {
		int sy = Gdx.graphics.getHeight() - (int) y;
		p.touchDown((int) x, sy, 0, 0);
		p.touchUp((int) x, sy, 0, 0);
	}

	static void tap(Pixly p, Widget w) {
		tap(p, w.rect.x + 2, w.rect.y + 2);
	}

	/** Taps item i of the list in front; a frame removes what closed. */
	static void choose(Pixly p, int i) {
		Widget q = p.panels.get(0);
		// List rows are dp48 tall and counted from the top, so row i's middle sits (i + 0.5) ×
		// dp48 below the top edge; row 0 is half a row down.
		tap(p, q.rect.x + 2, q.rect.y + q.rect.height - (i + 0.5f) * Util.dp48);
		// A frame removes the list that closed, so the next tap reaches the panel beneath it.
		p.render();
	}

	static void tapCell(Pixly p, PaletteManager m, int i) {
		// The colours table is taken to be the manager's last child.
		ColorsTable t = (ColorsTable) m.children.get(m.children.size - 1);
		// Cells are numbered row by row from the top left: with 4 columns, cell 5 is column 1 of
		// row 1, aimed at its centre.
		tap(p, t.rect.x + (i % t.columns + 0.5f) * t.cellWidth(), t.rect.y + t.rect.height - (i / t.columns + 0.5f) * t.cellHeight());
	}

	/** Opens the colour dialog and its palette manager, as a user does. */
	static PaletteManager open(Pixly p) {
		p.colorDialog.editPrimary();
		tap(p, p.colorDialog.palettesButton);
		return (PaletteManager) p.panels.get(0);
	}

	/** Load, then "Just load" (0) or "Import a copy" (1), then the file as the file dialog hands it over. */
	static Palette load(Pixly p, PaletteManager m, int how, FileHandle f) {
		tap(p, m.loadPalette);
		choose(p, how);
		FileOpenDialog d = (FileOpenDialog) p.panels.get(0);
		// The dialog is marked done and its callback given the file straight away, with no
		// browsing.
		d.done = true;
		d.callback.triggerLoad(f);
		p.render();
		// The result is whatever the manager has selected after the load, not a value the load
		// returns.
		return m.palettes.choosen;
	}

	@Test
	void eachFormatAndAnImageGiveTheirColoursAndBadDataIsRefused() throws Exception {
		Pixly p = GdxTestApp.start();
		// JASC-PAL text: header, version line, colour count 2, then one RGB triple per line.
		file("a.pal").writeString("JASC-PAL\r\n0100\r\n2\r\n255 0 0\r\n0 128 255\r\n", false);
		file("a.gpl").writeString("GIMP Palette\nName: a\nColumns: 2\n# c\n255   0   0\tRed\n  0 128 255\tBlue\n", false);
		// ACT layout: 768 bytes of 256 RGB triples, then a big-endian colour count of 2 and a
		// transparency index of 0xFFFF; the first two triples are 255,0,0 and 0,128,255.
		byte[] act = new byte[772];
		act[0] = (byte) 255; act[4] = (byte) 128; act[5] = (byte) 255; act[769] = 2; act[770] = act[771] = (byte) 255;
		file("a.act").writeBytes(act, false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream aco = new DataOutputStream(bytes);
		// ACO version 1, two colours, each a colour-space word of 0 followed by four channel
		// words.
		aco.writeShort(1);
		aco.writeShort(2);
		// Multiplying by 257 spreads a byte over 16 bits: 255 becomes 65535 and 128 becomes 32896.
		for (int v : new int[] {0, 255, 0, 0, 0, 0, 0, 128, 255, 0}) aco.writeShort(v * 257);
		file("a.aco").writeBytes(bytes.toByteArray(), false);
		file("bad.pal").writeString("not a palette", false);
		GdxTestApp.run(() -> {
			Pixmap pm = new Pixmap(3, 1, Pixmap.Format.RGBA8888);
			// Without blending the pixels are stored exactly, so the PNG holds red, blue, red, and
			// the expected two colours show that the repeated red is dropped and first-seen order
			// kept.
			pm.setBlending(Pixmap.Blending.None);
			pm.drawPixel(0, 0, 0xff0000ff);
			pm.drawPixel(1, 0, 0x0080ffff);
			pm.drawPixel(2, 0, 0xff0000ff);
			PixmapIO.writePNG(file("a.png"), pm);
			pm.dispose();
			PaletteManager m = open(p);
			for (String ext : new String[] {"pal", "gpl", "act", "aco", "png"}) {
				Palette l = load(p, m, 0, file("a." + ext));
				assertEquals(TWO, rgb(l.colors), ext);
				// Each loaded palette is added at the end of p.palettes.
				assertSame(l, p.palettes.peek());
			}
			int n = p.palettes.size;
			// A file it cannot read still leaves a palette selected, but the list keeps its size.
			assertNotNull(load(p, m, 0, file("bad.pal")));
			assertEquals(n, p.palettes.size);
			tap(p, m.close);
			p.render();
			// Closing the manager makes the last loaded palette current.
			assertSame(p.palettes.peek(), p.currentPalette);
		});
	}

	@Test
	void exportThenLoadGivesTheSameColours() {
		Pixly p = GdxTestApp.start();
		GdxTestApp.run(() -> {
			PaletteManager m = open(p);
			tap(p, m.exportPalette);
			((FileSaveDialog) p.panels.get(0)).callback.triggerSave(file("out.pal"));
			p.panels.get(0).done = true;
			p.render();
			assertEquals(rgb(p.palettes.get(0).colors), rgb(load(p, m, 0, file("out.pal")).colors));
		});
	}

	@Test
	void anImportedCopyIsFoundAtTheNextStartAndDeleteRemovesIt() {
		Pixly p = GdxTestApp.start();
		file("imported.gpl").writeString("GIMP Palette\n255 0 0\n0 128 255\n", false);
		// Records whether the palettes folder already existed, so finally removes it only if this
		// test made it.
		boolean had = Gdx.files.external("Pixly/palettes").exists();
		FileHandle[] copy = new FileHandle[1];
		try {
			GdxTestApp.run(() -> {
				// Option 1, Import a copy, writes a copy into the palettes folder; its handle is
				// kept for the checks and for cleanup.
				copy[0] = load(p, open(p), 1, file("imported.gpl")).handle;
				assertTrue(copy[0].exists());
				assertEquals(Gdx.files.external("Pixly/palettes").file(), copy[0].parent().file());
			});
			// A second start has to find the copy on disk for it to appear in q.palettes.
			Pixly q = GdxTestApp.start();
			GdxTestApp.run(() -> {
				Palette found = null;
				for (Palette l : q.palettes) if (l.owns && l.handle.equals(copy[0])) found = l;
				assertEquals(TWO, rgb(found.colors));
				assertFalse(q.isSystemPalette(found));
				PaletteManager m = open(q);
				// Arguments run left to right, so the callback receives the old choice first and
				// then found, which the assignment sets as the new one.
				m.palettes.callback.onChange(m.palettes.choosen, m.palettes.choosen = found);
				tap(q, m.editPalette);
				// Edit option 1 followed by Yes in the confirmation deletes both the file and the
				// palette, and the manager's choice moves to the current palette.
				choose(q, 1);
				tap(q, q.panels.get(0).children.get(1)); // Yes
				assertFalse(copy[0].exists());
				assertFalse(q.palettes.contains(found, true));
				assertSame(q.currentPalette, m.palettes.choosen);
			});
		} finally {
			if (copy[0] != null) copy[0].delete();
			if (!had) Gdx.files.external("Pixly/palettes").delete(); // only when empty
		}
	}

	@Test
	void switchingSwapsTwoColoursAndCancelRestores() {
		Pixly p = GdxTestApp.start();
		file("sw.gpl").writeString("GIMP Palette\n255 0 0\n0 128 255\n0 255 0\n", false);
		GdxTestApp.run(() -> {
			PaletteManager m = open(p);
			Palette l = load(p, m, 0, file("sw.gpl"));
			tap(p, m.editPalette);
			choose(p, 2);
			// In switching mode, tapping cells 0 and then 2 swaps them: red, blue, green becomes
			// green, blue, red once Ok is tapped.
			tapCell(p, m, 0);
			tapCell(p, m, 2);
			tap(p, m.okEdit);
			assertEquals("0,255,0 0,128,255 255,0,0 ", rgb(l.colors));
			tap(p, m.editPalette);
			choose(p, 2);
			tapCell(p, m, 0);
			tapCell(p, m, 1);
			// The swap shows at once, before Ok or Cancel.
			assertEquals("0,128,255 0,255,0 255,0,0 ", rgb(l.colors));
			tap(p, m.cancelEdit);
			// Cancel puts back the colours as they were when this edit began, not those of the
			// load.
			assertEquals("0,255,0 0,128,255 255,0,0 ", rgb(l.colors));
		});
	}

	@Test
	void autoOrganizeSortsByTheChosenComparator() {
		Pixly p = GdxTestApp.start();
		file("so.gpl").writeString("GIMP Palette\n255 255 255\n0 0 0\n255 0 0\n", false);
		GdxTestApp.run(() -> {
			PaletteManager m = open(p);
			Palette l = load(p, m, 0, file("so.gpl"));
			tap(p, m.editPalette);
			choose(p, 4);
			// Option 4 opens the comparator list, whose rows follow the ColorComparators order;
			// Luminance sorts black, red, white.
			choose(p, ColorComparators.Luminance.ordinal());
			assertEquals("0,0,0 255,0,0 255,255,255 ", rgb(l.colors));
		});
	}

	@Test
	void editingASystemPaletteIsRefused() {
		Pixly p = GdxTestApp.start();
		GdxTestApp.run(() -> {
			PaletteManager m = open(p);
			assertTrue(p.isSystemPalette(m.palettes.choosen));
			tap(p, m.editPalette);
			// The manager is still in front, so no edit list was opened for the system palette.
			assertSame(m, p.panels.get(0));
		});
	}
}
