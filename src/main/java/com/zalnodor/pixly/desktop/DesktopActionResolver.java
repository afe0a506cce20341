/*
 * Maps the platform calls onto the desktop. Drive contents are java.io.File objects kept in local
 * folders through CloudFolders, Dropbox uploads go by path, and web, mail and share open URIs with
 * the system handler. cloudHandles opens read-only descriptors when an image is loaded;
 * refreshDrive later supplies a writable working copy for Save; serializeContentsID turns a
 * contents object back into the path that cloudHandles reads.
 */
package com.zalnodor.pixly.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.zalnodor.pixly.ActionResolver;
import com.zalnodor.pixly.DriveHandles;
import com.zalnodor.pixly.DropboxHandles;
import com.zalnodor.pixly.HandleType;
import com.zalnodor.pixly.Handles;
import com.zalnodor.pixly.IapBundle;
import stubs.CloudFolders;
import stubs.PlayBilling;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * The desktop's platform services: web pages, mail and sharing go to the desktop's handlers; Google
 * Drive and Dropbox are the folders of stubs/CloudFolders, billing is stubs/PlayBilling.
 */
public class DesktopActionResolver implements ActionResolver {
	@Override
	public void commitDriveFiles(Object imageContents, Object definitionContents) {
		// The image is committed first; an IOException on it skips the definition, and failures
		// are only logged, so callers are not told.
		try {
			CloudFolders.driveCommit((File) imageContents);
			if (definitionContents != null) CloudFolders.driveCommit((File) definitionContents);
		} catch (IOException e) {
			Gdx.app.error("Pixly", "Google Drive commit failed", e);
		}
	}

	@Override
	public String serializeContentsID(Object contents) {
		// The id is the file path, which is the same string cloudHandles later turns back into a
		// File.
		return ((File) contents).getPath();
	}

	@Override
	public void dropboxOverwriteUpload(String path, byte[] data) {
		try {
			CloudFolders.dropboxUpload(path, data);
		} catch (IOException e) {
			Gdx.app.error("Pixly", "Dropbox upload of " + path + " failed", e);
		}
	}

	@Override
	public void refreshDrive(Object contents, Runnable fail, SaveDriveCallback callback) {
		// contents must be a File; on IOException the callback is never called and only fail runs.
		File file = (File) contents;
		FileDescriptor fd;
		try {
			fd = CloudFolders.driveWorkingCopy(file);
		} catch (IOException e) {
			fail.run();
			return;
		}
		callback.created(file, file.getName(), fd);
	}

	@Override
	public void spread() {
		// The message is URL-encoded so its spaces and apostrophe survive in the query.
		Gdx.net.openURI("https://twitter.com/intent/tweet?text=" + URLEncoder.encode("I'm drawing pixel art with Pixly!", StandardCharsets.UTF_8));
	}

	@Override
	public void follow() {
		Gdx.net.openURI("https://social.example/@pixly");
	}

	@Override
	public void openURL(String url) {
		Gdx.net.openURI(url);
	}

	@Override
	public void mail() {
		Gdx.net.openURI("mailto:feedback@example.com?subject=Pixly");
	}

	@Override
	public boolean canDonate() {
		// Donation is always offered here, while isPremiumUser always reports false.
		return true;
	}

	@Override
	public Array<IapBundle> queryItemsForPurchase() {
		return PlayBilling.catalogue();
	}

	@Override
	public void buyItem(IapBundle bundle) {
		PlayBilling.buy(bundle);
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

	@Override
	public FileHandle[] cloudImages(HandleType type) {
		// Any type other than GoogleDrive reads the Dropbox folder.
		File[] files = CloudFolders.images(type == HandleType.GoogleDrive ? CloudFolders.drive() : CloudFolders.dropbox());
		FileHandle[] handles = new FileHandle[files.length];
		for (int i = 0; i < files.length; i++) handles[i] = Gdx.files.absolute(files[i].getPath());
		return handles;
	}

	@Override
	public Handles cloudHandles(HandleType type, String image, String definition) {
		// A null or empty definition means the image has no definition file.
		File img = new File(image), def = definition == null || definition.isEmpty() ? null : new File(definition);
		if (type == HandleType.Dropbox)
			return new DropboxHandles(img.getName(), def == null ? null : "/" + def.getName(), "/" + img.getName());
		try {
			// Read-only until Save's refreshDrive opens a working copy to write.
			FileDescriptor fd = new RandomAccessFile(img, "r").getFD();
			// With no definition, the handle covers only the image, with its length and read-only
			// descriptor.
			if (def == null) return new DriveHandles(img.getName(), img, img.length(), fd);
			def.createNewFile(); // a definition not yet on Drive starts empty; Save fills it
			// The definition's file, length and descriptor come before the image's in this
			// constructor.
			return new DriveHandles(img.getName(), def, def.length(), new RandomAccessFile(def, "r").getFD(), img, img.length(), fd);
		} catch (IOException e) {
			// Any IOException, such as a missing image file, gives null, so callers must handle a
			// null result.
			return null;
		}
	}
}
