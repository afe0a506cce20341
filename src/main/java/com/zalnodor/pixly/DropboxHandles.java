/*
 * Collects a Dropbox save in memory. The image and optional definition bytes are written into
 * ByteArrayOutputStreams, and commitFiles uploads each buffer to its stored path on a background
 * thread, overwriting the remote file. No file descriptor or remote handle is kept, and serialize
 * stores nothing.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class DropboxHandles extends Handles {
	String title;
	String imagePath;
	String definitionPath;
	
	ByteArrayOutputStream imageBAOS;
	ByteArrayOutputStream definitionBAOS;
	
	/**
	 * The definition path comes before the image path in this signature. A null or empty
	 * definition path means the handles are image-only.
	 */
	public DropboxHandles(String title, String definitionPath, String imagePath) {
		super();
		
		this.title=title;
		this.imagePath = imagePath;
		this.definitionPath = definitionPath;
		
	}
	
	public DropboxHandles(String title, String imagePath) {
		super();
		
		this.title=title;
		this.imagePath = imagePath;
		this.definitionPath = null;
	}

	@Override
	public HandleType getType() {
		return HandleType.Dropbox;
	}

	@Override
	public boolean alreadyHasAnimation() {
		return (definitionPath!=null) && (!definitionPath.isEmpty());
	}

	@Override
	public OutputStream getImageOutputStream() {
		// Each call closes any earlier buffer and starts a fresh one, so only bytes written after
		// the latest call get uploaded.
		if(imageBAOS==null) {
			imageBAOS = new ByteArrayOutputStream();
		} else {
			StreamUtils.closeQuietly(imageBAOS);
			imageBAOS = new ByteArrayOutputStream();
		}
		return imageBAOS;
	}

	@Override
	public OutputStream getDefinitionOutputStream() {
		if(definitionBAOS==null) {
			definitionBAOS = new ByteArrayOutputStream();
		} else {
			StreamUtils.closeQuietly(definitionBAOS);
			definitionBAOS = new ByteArrayOutputStream();
		}
		return definitionBAOS;
	}

	@Override
	public void commitFiles(final ActionResolver ar) {
		// The upload runs on its own thread, so this method returns before anything is sent. The
		// buffers are taken and cleared here, so a later save writes into new ones.
		final ByteArrayOutputStream imageBAOS = this.imageBAOS, definitionBAOS = this.definitionBAOS;
		this.imageBAOS = null;
		this.definitionBAOS = null;
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] imageBuffer=null;
				byte[] definitionBuffer=null;
				if(imageBAOS!=null) {
					imageBuffer = imageBAOS.toByteArray();
					StreamUtils.closeQuietly(imageBAOS);
				}
				if(definitionBAOS!=null) {
					definitionBuffer = definitionBAOS.toByteArray();
					StreamUtils.closeQuietly(definitionBAOS);
				}
				
				// The image upload is always attempted. The definition upload needs both captured
				// bytes and a non-empty definition path.
				ar.dropboxOverwriteUpload(imagePath, imageBuffer);
				if((definitionBuffer!=null) && (definitionPath!=null) && (!definitionPath.isEmpty())) {
					ar.dropboxOverwriteUpload(definitionPath, definitionBuffer);
				}
				
			}
		}).start();
		
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void serialize(ActionResolver ar, Preferences preferences) {

	}

}
