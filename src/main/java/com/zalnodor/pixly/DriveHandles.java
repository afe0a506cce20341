/*
 * Keeps the open Google Drive state for one artwork: an image file and, optionally, an animation
 * definition file. Each file is held as an opaque contents object that is handed back to
 * ActionResolver, plus a size and a file descriptor. Saves write straight to the descriptors
 * through streams rewound to the start, and commitFiles then passes both contents objects to
 * ActionResolver. Before a save, refreshThen gets new contents and descriptors from Drive.
 * serialize stores the contents IDs under fixed preference keys.
 */
package com.zalnodor.pixly;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class DriveHandles extends Handles {
	String title;
	
	Object imageContents;
	long imageSize;
	FileDescriptor imageFD;
	
	Object definitionContents;
	long definitionSize;
	FileDescriptor definitionFD;
	
	public DriveHandles(String title, Object imageContents, long imageSize,
			FileDescriptor imageFD) {
		super();
		this.title=title;
		this.imageContents = imageContents;
		this.imageSize = imageSize;
		this.imageFD = imageFD;
		
		// Image-only handles start with a null definition, so alreadyHasAnimation is false and
		// isStillOpen ignores the definition descriptor.
		this.definitionContents=null;
		this.definitionSize=0;
		this.definitionFD=null;
	}
	
	public DriveHandles(String title, Object definitionContents,
			long definitionSize, FileDescriptor definitionFD,
			Object imageContents, long imageSize, FileDescriptor imageFD) {
		super();
		this.title=title;
		this.imageContents = imageContents;
		this.imageSize = imageSize;
		this.imageFD = imageFD;
		this.definitionContents = definitionContents;
		this.definitionSize = definitionSize;
		this.definitionFD = definitionFD;
	}

	@Override
	public boolean isStillOpen() {
		// The image descriptor must exist and be valid, while the definition descriptor only
		// counts when one is present.
		return (imageFD!=null) && (imageFD.valid()) && ((definitionFD==null)|| (definitionFD.valid()));
	}

	@Override
	public void setImageSize(long newSize) {
		imageSize=newSize;
	}

	@Override
	public void setDefinitionSize(long newSize) {
		definitionSize=newSize;
	}

	@Override
	public HandleType getType() {
		return HandleType.GoogleDrive;
	}

	@Override
	public boolean alreadyHasAnimation() {
		// Both the contents object and the descriptor must be set; if either is null, the handles
		// are treated as image-only.
		return (definitionContents!=null) && (definitionFD!=null);
	}

	@Override
	public FileOutputStream getImageOutputStream() {
		FileOutputStream fos = new FileOutputStream(imageFD);
		try {
			// Rewinding the channel makes each save write from the start of the file rather than
			// wherever the descriptor was left. If rewinding fails, the error is printed and the
			// stream is still returned.
			fos.getChannel().position(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fos;
	}

	@Override
	public FileOutputStream getDefinitionOutputStream() {
		// Image-only handles have no definition file, so callers get null and must check for it.
		if(definitionFD==null) return null;
		FileOutputStream fos = new FileOutputStream(definitionFD);
		try {
			fos.getChannel().position(0);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fos;
	}

	@Override
	public void commitFiles(ActionResolver ar) {
		ar.commitDriveFiles(imageContents, definitionContents);
	}

	@Override
	public void refreshThen(final Pixly pixly, final Runnable fail,final Runnable success) {
		pixly.basicToast.show("Comunicating to Google Drive...", 7);
		// With a definition, the two refreshes run in sequence: the definition first, then the
		// image inside its callback. This way success fires only after both contents and
		// descriptors have been replaced. The same fail runnable is given to each step.
		if(alreadyHasAnimation()) {
			
			pixly.ar.refreshDrive(definitionContents, fail ,new ActionResolver.SaveDriveCallback() {
				
				@Override
				public void created(Object dc, String imageTitle, FileDescriptor fileDescriptor) {
					DriveHandles.this.definitionContents = dc;
					DriveHandles.this.definitionFD = fileDescriptor;
					pixly.ar.refreshDrive(DriveHandles.this.imageContents, fail,new ActionResolver.SaveDriveCallback() {
						
						@Override
						public void created(Object dc, String imageTitle, FileDescriptor fileDescriptor) {
							DriveHandles.this.imageContents = dc;
							DriveHandles.this.imageFD = fileDescriptor;
							pixly.basicToast.show("Comunication established, writing file...", 7);
							// postRunnable runs success on the libGDX render thread rather than
							// inside the Drive callback.
							Gdx.app.postRunnable(success);
						}
					});
				}
			});
		} else {
			pixly.ar.refreshDrive(imageContents, fail , new ActionResolver.SaveDriveCallback() {
				
				@Override
				public void created(Object dc, String imageTitle, FileDescriptor fileDescriptor) {
					DriveHandles.this.imageContents = dc;
					DriveHandles.this.imageFD = fileDescriptor;
					pixly.basicToast.show("Comunication established, writing file...", 7);
					Gdx.app.postRunnable(success);
				}
			});
		}
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public void serialize(ActionResolver ar, Preferences preferences) {
		// Writes go to Util.preferences; an empty lastDefinitionHandle records that the file has
		// no animation definition.
		Util.preferences.putString("lastFileHandle", ar.serializeContentsID(imageContents));
		if(alreadyHasAnimation()) {
			Util.preferences.putString("lastDefinitionHandle", ar.serializeContentsID(definitionContents));
		} else {
			Util.preferences.putString("lastDefinitionHandle", "");
		}
	}
}
