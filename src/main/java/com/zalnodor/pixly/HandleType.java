package com.zalnodor.pixly;

/** Where an open file lives when it is not a plain file on this machine. */
public enum HandleType {
	GoogleDrive,
	Dropbox
}
