/*
 * Gathers what the Robolectric tests share: the running KidFramesApplication, MediaProviderStub
 * registered under the media authority, solid-colour bitmaps, launching and resolving activities
 * through the package manager as the manifest declares them, and waiting for an activity that
 * another thread finishes.
 */
package com.dl.kid.frames;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;

import com.dl.kid.frames.stubs.MediaProviderStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What several tests share: the gallery stand-in, test pictures and the app's worker threads. */
final class TestSupport {
	private TestSupport() {
	}

	static KidFramesApplication app() {
		return (KidFramesApplication) RuntimeEnvironment.getApplication();
	}

	static void registerGallery() {
		Robolectric.setupContentProvider(MediaProviderStub.class, MediaStore.AUTHORITY);
	}

	static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** Launches the activity that the manifest names MAIN/LAUNCHER, as a device does. */
	static Activity launch() throws ClassNotFoundException {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage("com.dl.kid.frames");
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
	}

	/** The activity class that the manifest resolves an intent to. */
	static String resolve(Intent intent) {
		return app().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
	}

	/** Waits until the activity's worker thread has finished it; returns what it started. */
	static Intent awaitFinished(Activity activity) throws InterruptedException {
		// Polls every 10 ms up to 1000 times, about ten seconds, and carries on even if the
		// activity never finishes.
		for (int i = 0; i < 1000 && !activity.isFinishing(); i++) {
			Thread.sleep(10);
		}
		// Runs what the worker posted to the main thread, such as its startActivity, before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}
}
