/*
 * Launches the launcher activity through TestSupport.launch and draws its decor view into an
 * ARGB_8888 bitmap of the same size. It writes that bitmap as a PNG to target/main-screen.png,
 * relative to the working directory, and prints the absolute path.
 */
package com.dl.kid.frames;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README.md): launches the activity that the manifest names MAIN/LAUNCHER in
 * Robolectric, as a device would, and writes what its screen shows to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class KidFramesStart {
	@Test
	public void start() throws Exception {
		View screen = TestSupport.launch().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		File png = new File("target/main-screen.png");
		// FileOutputStream throws if the target folder does not exist, and try-with-resources
		// closes the stream.
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Main screen: " + png.getAbsolutePath());
	}
}
