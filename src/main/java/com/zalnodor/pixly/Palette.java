package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntSet;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * A named list of colours. An owned palette (imported into Pixly) is stored as JASC-PAL at handle.
 * The loaders read JASC-PAL, Adobe ACT and ACO, GIMP GPL and images; each closes its stream and
 * returns null when the data cannot be read.
 */
public class Palette {
	public String name;
	public Array<Color> colors = new Array<Color>();
	public boolean owns;
	public FileHandle handle;

	public Palette() {
		this("Untitled");
	}

	public Palette(String name) {
		this.name = name;
	}

	/** JASC-PAL: "JASC-PAL", "0100", the count, then one "r g b" line per colour. */
	public static Palette loadJASC(InputStream in, String name) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			if (!"JASC-PAL".equals(trim(r.readLine()))) return null;
			r.readLine(); // version
			int count = Integer.parseInt(trim(r.readLine()));
			Palette p = new Palette(name);
			for (int i = 0; i < count; i++) {
				String[] v = trim(r.readLine()).split("\\s+");
				p.colors.add(rgb(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])));
			}
			return p;
		} catch (Exception e) {
			return failed("JASC-PAL", name, e);
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/** Adobe Color Table: 256 RGB triplets, optionally followed by a u16 count and a u16 transparent index. */
	public static Palette loadACT(InputStream in, String name) {
		try {
			byte[] b = StreamUtils.copyStreamToByteArray(in);
			if (b.length < 768) return null;
			int count = 256;
			if (b.length >= 772) {
				int c = ((b[768] & 0xff) << 8) | (b[769] & 0xff);
				if (c > 0 && c <= 256) count = c;
			}
			Palette p = new Palette(name);
			for (int i = 0; i < count; i++) p.colors.add(rgb(b[i * 3] & 0xff, b[i * 3 + 1] & 0xff, b[i * 3 + 2] & 0xff));
			return p;
		} catch (Exception e) {
			return failed("ACT", name, e);
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/**
	 * Adobe Color Swatch, version 1 section: u16 version, u16 count, then per colour u16 space and
	 * four u16 values. Only RGB entries (space 0) are kept; a following version 2 section is ignored.
	 */
	public static Palette loadACO(InputStream in, String name) {
		try {
			DataInputStream d = new DataInputStream(in);
			if (d.readUnsignedShort() != 1) return null;
			int count = d.readUnsignedShort();
			Palette p = new Palette(name);
			for (int i = 0; i < count; i++) {
				int space = d.readUnsignedShort();
				int r = d.readUnsignedShort(), g = d.readUnsignedShort(), b = d.readUnsignedShort();
				d.readUnsignedShort();
				if (space == 0) p.colors.add(new Color(r / 65535f, g / 65535f, b / 65535f, 1));
			}
			return p;
		} catch (Exception e) {
			return failed("ACO", name, e);
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/** GIMP palette: "GIMP Palette", optional Name:/Columns: lines and # comments, then "r g b [name]". */
	public static Palette loadGPL(InputStream in, String name) {
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			if (!trim(r.readLine()).startsWith("GIMP Palette")) return null;
			Palette p = new Palette(name);
			String line;
			while ((line = r.readLine()) != null) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#") || line.startsWith("Name:") || line.startsWith("Columns:")) continue;
				String[] v = line.split("\\s+");
				p.colors.add(rgb(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2])));
			}
			return p;
		} catch (Exception e) {
			return failed("GPL", name, e);
		} finally {
			StreamUtils.closeQuietly(in);
		}
	}

	/** The distinct colours of an encoded image (PNG, JPG, BMP), row by row; transparent pixels are skipped. */
	public static Palette loadPixels(byte[] bytes, String name) {
		Pixmap pm = null;
		try {
			pm = new Pixmap(bytes, 0, bytes.length);
			Palette p = new Palette(name);
			IntSet seen = new IntSet();
			for (int y = 0; y < pm.getHeight(); y++) {
				for (int x = 0; x < pm.getWidth(); x++) {
					int c = pm.getPixel(x, y);
					if ((c & 0xff) == 0) continue;
					c |= 0xff;
					if (seen.add(c)) p.colors.add(new Color(c));
				}
			}
			return p;
		} catch (Exception e) {
			return failed("image", name, e);
		} finally {
			if (pm != null) pm.dispose();
		}
	}

	/** Writes the palette as JASC-PAL to handle. */
	public void saveJASC() {
		try {
			write(handle.write(false));
		} catch (Exception e) {
			Gdx.app.error("Palette", "Unable to save '" + name + "': " + e);
		}
	}

	/** Writes the palette as JASC-PAL to out and closes it. */
	public void saveJASC(FileOutputStream out) {
		try {
			write(out);
		} catch (IOException e) {
			Gdx.app.error("Palette", "Unable to save '" + name + "': " + e);
		}
	}

	private void write(OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		try {
			w.write("JASC-PAL\r\n0100\r\n" + colors.size + "\r\n");
			for (Color c : colors) {
				w.write(Math.round(c.r * 255) + " " + Math.round(c.g * 255) + " " + Math.round(c.b * 255) + "\r\n");
			}
		} finally {
			StreamUtils.closeQuietly(w);
		}
	}

	@Override
	public String toString() {
		return name;
	}

	private static Color rgb(int r, int g, int b) {
		return new Color(r / 255f, g / 255f, b / 255f, 1);
	}

	private static String trim(String line) throws IOException {
		if (line == null) throw new IOException("Unexpected end of file");
		return line.trim();
	}

	private static Palette failed(String format, String name, Exception e) {
		Gdx.app.error("Palette", "Unable to read '" + name + "' as " + format + ": " + e);
		return null;
	}
}
