package com.zalnodor.pixly.workspaces.settingsWorkspaces;

import com.zalnodor.pixly.Pixly;
import com.zalnodor.pixly.workspaces.OptionsWorkspace;

/**
 * A settings page whose OptionsWorkspace is built on first show, after the subclass has set up the
 * values its rows offer.
 */
public abstract class BaseSettingsWorkspaceProxy {
	protected Pixly pixly;
	protected OptionsWorkspace ow;

	public BaseSettingsWorkspaceProxy(Pixly pixly) {
		this.pixly = pixly;
	}

	protected abstract void constructOptionWorkspace(Pixly pixly);

	public void show() {
		if (ow == null) constructOptionWorkspace(pixly);
		pixly.currentWorkspace = ow;
		ow.start();
	}
}
