package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net.HttpMethods;
import com.badlogic.gdx.Net.HttpRequest;
import com.badlogic.gdx.Net.HttpResponse;
import com.badlogic.gdx.Net.HttpResponseListener;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.JsonValue;
import com.zalnodor.pixly.DailySilhouettesPanel.Silhouette;

import java.nio.charset.StandardCharsets;

/**
 * Fetches silhouettes for DailySilhouettesPanel from the feed at the preference "feedBaseUrl" (the
 * stand-in is stubs/FeedServer). Each loadMore takes the feed entries not handed over yet; with
 * none left, or the feed unreachable, the loader has failed. Its state changes on the render thread.
 */
public class SilhouetteLoader {
	boolean loading, loaded, failed;
	int taken, generation;
	final Array<Silhouette> results = new Array<Silhouette>();

	public SilhouetteLoader(Pixly pixly) {
	}

	/** Receives a response body, or null when the address can't be reached; runs off the render thread. */
	interface Fetched {
		void got(byte[] body);
	}

	/** Fetches path (relative to the feed base address, or a full URL) in the background. */
	static void fetch(String path, final Fetched then) {
		HttpRequest request = new HttpRequest(HttpMethods.GET);
		request.setUrl(path.startsWith("http") ? path : Util.preferences.getString("feedBaseUrl", "http://localhost:8787/") + path);
		request.setTimeOut(10000);
		Gdx.net.sendHttpRequest(request, new HttpResponseListener() {
			public void handleHttpResponse(HttpResponse response) {
				then.got(response.getStatus().getStatusCode() == 200 ? response.getResult() : null);
			}

			public void failed(Throwable t) {
				then.got(null);
			}

			public void cancelled() {
				then.got(null);
			}
		});
	}

	public boolean hasLoaded() {
		return loaded;
	}

	/** The panel pops from the end, so the feed's first (newest) goes last. */
	public void getLoaded(Array<Silhouette> into) {
		for (int i = results.size - 1; i >= 0; i--) into.add(results.get(i));
		results.clear();
		loaded = false;
	}

	public boolean isLoading() {
		return loading;
	}

	public boolean hasFailed() {
		return failed;
	}

	public void loadMore() {
		loading = true;
		failed = false;
		final int gen = generation, from = taken;
		// A null body (unreachable) fails in the try as any bad feed does.
		fetch("silhouettes.json", body -> {
			try {
				fetchImages(new JsonReader().parse(new String(body, StandardCharsets.UTF_8)), from, new Array<Silhouette>(), gen);
			} catch (RuntimeException e) {
				finish(new Array<Silhouette>(), false, gen);
			}
		});
	}

	/** Fetches the images of feed entries from i on, one after the other, decoding each to a Pixmap. */
	void fetchImages(final JsonValue feed, final int i, final Array<Silhouette> got, final int gen) {
		if (i >= feed.size) {
			finish(got, got.size > 0, gen);
			return;
		}
		fetch(feed.get(i).getString("image"), body -> {
			try {
				Silhouette s = new Silhouette();
				s.text = feed.get(i).getString("text", "");
				s.image = new Pixmap(body, 0, body.length);
				got.add(s);
			} catch (RuntimeException e) {
				finish(got, false, gen);
				return;
			}
			fetchImages(feed, i + 1, got, gen);
		});
	}

	/** On the render thread: makes the textures and hands the results over, or frees them on failure or after clearState. */
	void finish(final Array<Silhouette> got, final boolean ok, final int gen) {
		Gdx.app.postRunnable(() -> {
			if (!ok || gen != generation) {
				for (Silhouette s : got) s.image.dispose();
				if (gen == generation) {
					loading = false;
					failed = true;
				}
				return;
			}
			for (Silhouette s : got) s.texture = new Texture(s.image);
			results.addAll(got);
			taken += got.size;
			loading = false;
			loaded = true;
		});
	}

	public void clearState() {
		for (Silhouette s : results) s.dispose();
		results.clear();
		loading = loaded = failed = false;
		taken = 0;
		generation++;
	}
}
