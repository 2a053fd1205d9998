/*
 * Keeps the selected photo URI, whether it came from the camera, and the chosen frame resource id
 * on the application object, so separate activities can share them through plain getters and
 * setters with no checks.
 */
package com.dl.kid.frames;

import android.app.Application;
import android.net.Uri;

public class KidFramesApplication extends Application {
	private Uri selectedImageUri;
	private boolean fromCamera;
	private long frameId;

	public boolean isFromCamera() {
		return fromCamera;
	}

	public void setFromCamera(boolean fromCamera) {
		this.fromCamera = fromCamera;
	}
	
	public Uri getSelectedImageUri() {
		return selectedImageUri;
	}

	public void setSelectedImageUri(Uri selectedImageUri) {
		this.selectedImageUri = selectedImageUri;
	}
	
	public long getFrameId() {
		return frameId;
	}

	public void setFrameId(long frameId) {
		this.frameId = frameId;
	}
	
	public void onCreate() {
		super.onCreate();
	}
}
