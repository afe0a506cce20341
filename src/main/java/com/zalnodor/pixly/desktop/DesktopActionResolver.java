package com.zalnodor.pixly.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.ActionResolver;
import com.zalnodor.pixly.IapBundle;

/**
 * The desktop's platform services: web pages and mail go to the desktop's handlers.
 */
public class DesktopActionResolver implements ActionResolver {
	@Override
	public void commitDriveFiles(Object imageContents, Object definitionContents) {
	}

	@Override
	public String serializeContentsID(Object contents) {
		return String.valueOf(contents);
	}

	@Override
	public void dropboxOverwriteUpload(String path, byte[] data) {
	}

	@Override
	public void refreshDrive(Object contents, Runnable fail, SaveDriveCallback callback) {
		fail.run();
	}

	@Override
	public void spread() {
	}

	@Override
	public void follow() {
	}

	@Override
	public void openURL(String url) {
		Gdx.net.openURI(url);
	}

	@Override
	public void mail() {
	}

	@Override
	public boolean canDonate() {
		return false;
	}

	@Override
	public Array<IapBundle> queryItemsForPurchase() {
		return null;
	}

	@Override
	public void buyItem(IapBundle bundle) {
	}

	@Override
	public boolean isPremiumUser() {
		return false;
	}

	@Override
	public void checkFilesPermissionIfNecessary() {
		Gdx.app.log("Pixly", "a desktop has no file permission to ask for");
	}

	@Override
	public void share(FileHandle file, String mimeType) {
		Gdx.net.openURI(file.file().toURI().toString());
	}
}
