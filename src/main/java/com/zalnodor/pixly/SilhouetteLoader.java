package com.zalnodor.pixly;

import com.badlogic.gdx.utils.Array;

/**
 * Fetches silhouettes from the feed for DailySilhouettesPanel.
 */
public class SilhouetteLoader {
	Pixly pixly;
	boolean loading, loaded, failed;
	final Array<DailySilhouettesPanel.Silhouette> results = new Array<DailySilhouettesPanel.Silhouette>();

	public SilhouetteLoader(Pixly pixly) {
		this.pixly = pixly;
	}

	public boolean hasLoaded() {
		return loaded;
	}

	public void getLoaded(Array<DailySilhouettesPanel.Silhouette> into) {
		into.addAll(results);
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
		failed = true;
	}

	public void clearState() {
		loading = loaded = failed = false;
	}
}
