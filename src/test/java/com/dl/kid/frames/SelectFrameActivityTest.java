/*
 * Opens the frame picker the way MainActivity does and checks that its grid offers frm1 to frm64
 * in order, with each item's id being the drawable's resource id and each thumbnail fitted to
 * 78x130. It then taps the tenth frame and checks that its id is stored in the application and
 * that the editor is started.
 */
package com.dl.kid.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectFrameActivityTest {
	@Test
	public void offersSixtyFourFittedFramesAndOpensTheEditorOnTheChosenOne() throws Exception {
		SelectFrameActivity activity = Robolectric
				.buildActivity(SelectFrameActivity.class, new Intent("android.intent.action.KID_SELECT_FRAME"))
				.setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gridview);
		ListAdapter adapter = grid.getAdapter();
		assertEquals(64, adapter.getCount());
		for (int i = 0; i < 64; i++) {
			assertEquals(R.drawable.class.getField("frm" + (i + 1)).getInt(null), adapter.getItemId(i));
			// a 300x500 frame decodes at 60x100; its longer side is fitted to 130
			ImageView thumb = (ImageView) adapter.getView(i, null, grid).findViewById(R.id.frame_image);
			Bitmap bitmap = ((BitmapDrawable) thumb.getDrawable()).getBitmap();
			// 60x100 is scaled so its height becomes 130, a factor of 1.3, which makes the width
			// 60 × 1.3 = 78.
			assertEquals(78, bitmap.getWidth());
			assertEquals(130, bitmap.getHeight());
		}

		// Position 9 is the tenth item, frm10.
		grid.performItemClick(null, 9, adapter.getItemId(9));
		// The picker finishes from a worker thread, so the test waits for it.
		Intent started = TestSupport.awaitFinished(activity);

		assertTrue(activity.isFinishing());
		assertEquals(R.drawable.frm10, TestSupport.app().getFrameId());
		assertEquals("android.intent.action.KID_EDIT_IMAGE", started.getAction());
		assertEquals(EditImageActivity.class.getName(), TestSupport.resolve(started));
	}
}
