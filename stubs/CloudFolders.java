package stubs;

import com.zalnodor.pixly.Util;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

/**
 * Stands in for Google Drive and Dropbox: each is a folder on this machine, named by the system
 * property or else the preference "driveRoot" / "dropboxRoot" (default ~/PixlyDrive, ~/PixlyDropbox).
 * A Drive file's contents is its File; new bytes go to a working copy beside it (".NAME.part") that
 * committing moves over the file, as Drive publishes new contents on commit. A Dropbox path is
 * "/NAME" under its root; an upload overwrites that file.
 */
public final class CloudFolders {
	private CloudFolders() {
	}

	static File root(String key, String folder) {
		String r = System.getProperty(key, Util.preferences.getString(key, ""));
		File f = r.isEmpty() ? new File(System.getProperty("user.home"), folder) : new File(r);
		f.mkdirs();
		return f.getAbsoluteFile();
	}

	public static File drive() {
		return root("driveRoot", "PixlyDrive");
	}

	public static File dropbox() {
		return root("dropboxRoot", "PixlyDropbox");
	}

	/** The image files of a folder, by name. */
	public static File[] images(File dir) {
		File[] files = dir.listFiles((d, n) -> n.matches("(?i)[^.].*\\.(png|jpe?g|bmp)"));
		if (files == null) return new File[0];
		Arrays.sort(files);
		return files;
	}

	/** A new, empty working copy of a Drive file, open for writing. */
	public static FileDescriptor driveWorkingCopy(File file) throws IOException {
		RandomAccessFile raf = new RandomAccessFile(part(file), "rw");
		raf.setLength(0);
		return raf.getFD();
	}

	/** Publishes what was written to the file's working copy; an empty one is dropped. */
	public static void driveCommit(File file) throws IOException {
		File part = part(file);
		if (part.length() > 0) Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		else part.delete();
	}

	static File part(File file) {
		return new File(file.getParentFile(), "." + file.getName() + ".part");
	}

	public static void dropboxUpload(String path, byte[] data) throws IOException {
		Files.write(new File(dropbox(), path).toPath(), data);
	}
}
