/*
 * Lets the user get a photo either from a camera capture or from a gallery pick, stores its URI
 * and which source it came from in KidFramesApplication, and then opens the frame picker through
 * the KID_SELECT_FRAME action. Both buttons start an activity for a result, and onActivityResult
 * tells them apart by request code. For the camera it relies on cameraUri, which the click that
 * started the capture set, because the file URI is not read back from the result.
 */
package com.dl.kid.frames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Launcher screen: a photo is taken with the camera or picked from the gallery, handed to
 * KidFramesApplication, and the frame picker opens.
 */
public class MainActivity extends Activity {
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	static final int TAKE_PHOTO = 1;
	static final int SELECT_PHOTO = 2;

	KidFramesApplication application;
	/** The file the camera is asked to write the shot to. */
	private Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		application = (KidFramesApplication) getApplication();

		findViewById(R.id.takePhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mkdirs creates the shared pictures folder on first use and does nothing when it
				// already exists.
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				dir.mkdirs();
				// The file name carries the capture time down to the second.
				String filename = "KidFrames_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
				cameraUri = Uri.fromFile(new File(dir, filename));
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the full picture to this file, so the result
				// carries no image URI and the target must be remembered in a field.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
				startActivityForResult(intent, TAKE_PHOTO);
			}
		});

		findViewById(R.id.selectPhoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(intent, SELECT_PHOTO);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled shot or pick changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Only the two known request codes reach the startActivity below; any other code returns
		// without opening the picker.
		if (requestCode == TAKE_PHOTO) {
			application.setSelectedImageUri(cameraUri);
			application.setFromCamera(true);
		} else if (requestCode == SELECT_PHOTO) {
			// For a pick, the chosen image's content URI comes back as the result's data.
			application.setSelectedImageUri(data.getData());
			application.setFromCamera(false);
		} else {
			return;
		}
		// An implicit action, which the manifest resolves to the frame picker.
		startActivity(new Intent("android.intent.action.KID_SELECT_FRAME"));
	}
}
