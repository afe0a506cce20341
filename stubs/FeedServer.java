package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stands in for the Twitter accounts @DailySilhouette and @PixelDailies: serves their feeds from a
 * folder on 127.0.0.1. Run: java stubs/FeedServer.java PORT FOLDER (Pixly's default address is
 * http://localhost:8787/, preference "feedBaseUrl").
 *
 * Folder: FOLDER/silhouettes/NAME.png, one silhouette each, its text in NAME.txt next to it (else
 * NAME); FOLDER/themes.txt, one theme a line. Newest first: silhouettes in name order, themes in
 * line order.
 *
 * GET /silhouettes.json  [{"text": "...", "image": "silhouettes/NAME.png"}, ...]  (image: relative
 *                        to the base address, or a full http URL)
 * GET /themes.json       ["theme", ...]
 * GET /silhouettes/NAME.png and any other file of the folder: its bytes.
 */
public final class FeedServer {
	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			File file = new File(folder, path);
			byte[] body = null;
			if (path.equals("/silhouettes.json")) body = silhouettes(new File(folder, "silhouettes"));
			else if (path.equals("/themes.json")) body = themes(new File(folder, "themes.txt"));
			else if (!path.contains("..") && file.isFile()) body = Files.readAllBytes(file.toPath());
			if (body == null) body = new byte[0];
			ex.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	static byte[] silhouettes(File dir) throws IOException {
		String[] names = dir.list((d, n) -> n.endsWith(".png"));
		if (names == null) names = new String[0];
		Arrays.sort(names);
		StringBuilder sb = new StringBuilder("[");
		for (String n : names) {
			String base = n.substring(0, n.length() - 4);
			File txt = new File(dir, base + ".txt");
			String text = txt.isFile() ? new String(Files.readAllBytes(txt.toPath()), StandardCharsets.UTF_8).trim() : base;
			sb.append(sb.length() > 1 ? ", " : "").append("{\"text\": ").append(quote(text)).append(", \"image\": ").append(quote("silhouettes/" + n)).append('}');
		}
		return sb.append(']').toString().getBytes(StandardCharsets.UTF_8);
	}

	static byte[] themes(File file) throws IOException {
		StringBuilder sb = new StringBuilder("[");
		if (file.isFile()) for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
			if (!line.trim().isEmpty()) sb.append(sb.length() > 1 ? ", " : "").append(quote(line.trim()));
		return sb.append(']').toString().getBytes(StandardCharsets.UTF_8);
	}

	static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\') sb.append('\\').append(c);
			else if (c < ' ') sb.append(String.format("\\u%04x", (int) c));
			else sb.append(c);
		}
		return sb.append('"').toString();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Serving " + args[1] + " at http://localhost:" + args[0] + "/");
	}
}
