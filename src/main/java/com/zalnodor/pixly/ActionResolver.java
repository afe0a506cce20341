package com.zalnodor.pixly;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;

import java.io.FileDescriptor;

/**
 * What the platform does for the program: cloud files, billing, web pages, mail and sharing.
 */
public interface ActionResolver {
	void commitDriveFiles(Object imageContents, Object definitionContents);

	String serializeContentsID(Object contents);

	void dropboxOverwriteUpload(String path, byte[] data);

	void refreshDrive(Object contents, Runnable fail, SaveDriveCallback callback);

	void spread();

	void follow();

	void openURL(String url);

	void mail();

	boolean canDonate();

	Array<IapBundle> queryItemsForPurchase();

	void buyItem(IapBundle bundle);

	boolean isPremiumUser();

	void checkFilesPermissionIfNecessary();

	/** Hands a written file to whatever shares it. */
	void share(FileHandle file, String mimeType);

	/** The image files the service holds, to choose one to open. */
	FileHandle[] cloudImages(HandleType type);

	/**
	 * Handles for an image the service holds and its definition ("" or null when none), both named
	 * as cloudImages lists them or serializeContentsID gave them; null when they can't be opened.
	 */
	Handles cloudHandles(HandleType type, String image, String definition);

	interface SaveDriveCallback {
		void created(Object driveContents, String imageTitle, FileDescriptor fileDescriptor);
	}
}
