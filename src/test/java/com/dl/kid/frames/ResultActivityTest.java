/*
 * Saves a 60x40 red picture to the gallery provider through CommonUtils, opens ResultActivity on
 * its URI string as IMAGE_DATA, and checks in turn the shown size and the share and view intents.
 * It then checks that delete removes both the row and its backing file and finishes the activity.
 * The file path comes from querying the DATA column, which holds the path of the stored file.
 */
package com.dl.kid.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.dl.kid.frames.utils.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResultActivityTest {
	@Test
	public void showsTheSavedPictureAndSharesViewsOrDeletesIt() throws Exception {
		TestSupport.registerGallery();
		ContentResolver resolver = TestSupport.app().getContentResolver();
		Uri saved = Uri.parse(CommonUtils.saveToGallery(TestSupport.solid(60, 40, Color.RED), "saved", resolver));
		Intent intent = new Intent(TestSupport.app(), ResultActivity.class).putExtra("IMAGE_DATA", saved.toString());
		ResultActivity activity = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		Drawable shown = ((ImageView) activity.findViewById(R.id.imageLayout)).getDrawable();
		// The shown drawable's intrinsic size matches the picture, so it was decoded whole.
		assertEquals(60, shown.getIntrinsicWidth());
		assertEquals(40, shown.getIntrinsicHeight());

		activity.findViewById(R.id.shareBtn).performClick();
		Intent share = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/jpeg", share.getType());
		assertEquals(saved, share.getParcelableExtra(Intent.EXTRA_STREAM));

		activity.findViewById(R.id.viewBtn).performClick();
		Intent view = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(saved, view.getData());

		// DATA is read before the delete, because afterwards the row, and with it the path, is
		// gone.
		String[] data = { MediaStore.Images.Media.DATA };
		File file;
		try (Cursor cursor = resolver.query(saved, data, null, null, null)) {
			cursor.moveToFirst();
			file = new File(cursor.getString(0));
		}
		assertTrue(file.exists());
		activity.findViewById(R.id.deleteBtn).performClick();
		try (Cursor cursor = resolver.query(saved, data, null, null, null)) {
			// An item URI with no row gives an empty cursor, not null.
			assertEquals(0, cursor.getCount());
		}
		assertFalse(file.exists());
		assertTrue(activity.isFinishing());
	}
}
