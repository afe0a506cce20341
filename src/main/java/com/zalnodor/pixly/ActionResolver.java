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

	interface SaveDriveCallback {
		void created(Object driveContents, String imageTitle, FileDescriptor fileDescriptor);
	}
}
