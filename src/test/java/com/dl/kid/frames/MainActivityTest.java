/*
 * Launches the app's launcher activity with the gallery provider registered and drives its two
 * buttons through Robolectric's ShadowActivity. The tests take back the intents the buttons start,
 * feed in results with receiveResult, and check the application's stored URI and camera flag and
 * the next activity started. The camera test writes a real JPEG through the output URI before
 * replying, the gallery test replies with a made-up content URI, and the cancel test checks that
 * nothing is set or started.
 */
package com.dl.kid.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Activity activity;
	private ShadowActivity shadow;

	@Before
	public void launch() throws Exception {
		// Registered before the launch so that any media access during a test reaches the
		// provider.
		TestSupport.registerGallery();
		activity = TestSupport.launch();
		shadow = shadowOf(activity);
	}

	@Test
	public void launcherIsTheMainScreen() {
		assertTrue(activity instanceof MainActivity);
		assertTrue(activity.getApplication() instanceof KidFramesApplication);
		assertTrue(activity.findViewById(R.id.takePhoto).isShown());
		assertTrue(activity.findViewById(R.id.selectPhoto).isShown());
	}

	@Test
	public void cameraShotGoesToTheFramePicker() throws Exception {
		activity.findViewById(R.id.takePhoto).performClick();
		// The click starts the camera for a result, and the shadow keeps that intent so a result
		// can be returned to it.
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

		// the camera writes its shot to its output, which the media provider made a content URI
		// for the app's file
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
			TestSupport.solid(40, 30, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadow.receiveResult(camera, Activity.RESULT_OK, null);

		Uri photo = TestSupport.app().getSelectedImageUri();
		assertEquals("file", photo.getScheme());
		assertTrue(photo.getPath().startsWith(
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
		assertTrue(photo.getPath().endsWith(".jpg"));
		// A decoded width of 40 shows that the stored path is the very file the camera wrote.
		assertEquals(40, BitmapFactory.decodeFile(photo.getPath()).getWidth());
		assertTrue(TestSupport.app().isFromCamera());
		assertEquals(SelectFrameActivity.class.getName(), TestSupport.resolve(shadow.getNextStartedActivity()));
	}

	@Test
	public void galleryPickGoesToTheFramePicker() {
		// Set to true first, so the assertion below shows that the pick clears it.
		TestSupport.app().setFromCamera(true);
		activity.findViewById(R.id.selectPhoto).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());

		// Id 7 has no row; the activity only passes the URI on and reads nothing from it.
		Uri picked = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7);
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		assertEquals(picked, TestSupport.app().getSelectedImageUri());
		assertFalse(TestSupport.app().isFromCamera());
		assertEquals(SelectFrameActivity.class.getName(), TestSupport.resolve(shadow.getNextStartedActivity()));
	}

	@Test
	public void cancelledShotOrPickChangesNothing() {
		activity.findViewById(R.id.takePhoto).performClick();
		Intent camera = shadow.getNextStartedActivityForResult().intent;
		activity.findViewById(R.id.selectPhoto).performClick();
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		// The clicks also left their intents in the started list; clearing it means the final null
		// check sees only what the cancelled results might start.
		shadow.clearNextStartedActivities();
		shadow.receiveResult(camera, Activity.RESULT_CANCELED, null);
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);

		// Each test gets a fresh application with no URI and the flag false, and the cancelled
		// results leave both unchanged.
		assertNull(TestSupport.app().getSelectedImageUri());
		assertFalse(TestSupport.app().isFromCamera());
		assertNull(shadow.getNextStartedActivity());
	}
}
