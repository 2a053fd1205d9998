/*
 * Drives EditImageActivity under Robolectric after putting a 1280x940 photo in the gallery
 * provider and setting the application's image URI, camera flag and frame as the picker would. The
 * tests check decoded sizes, touch and rotation results on the image matrix, colour effects by
 * passing colours through the image's filter, frame reselection, and saving. Saving finishes the
 * activity from a worker thread, so awaitFinished waits before the started intent is read. The
 * helpers build one- or two-finger MotionEvents, pick dialog entries and render single pixels
 * through a filter.
 */
package com.dl.kid.frames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** The editor on Robolectric's 320x470 screen, opened as the frame picker leaves it. */
@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {
	/**
	 * Its channels all differ, so grey and sepia results can be told apart from it.
	 */
	private static final int PHOTO_COLOR = Color.rgb(200, 60, 40);
	private ActivityController<EditImageActivity> controller;
	private EditImageActivity editor;

	@Before
	public void openOnAGalleryPhoto() {
		TestSupport.registerGallery();
		// insertImage writes the JPEG through the registered provider and returns its content URI
		// as a string.
		String photo = MediaStore.Images.Media.insertImage(TestSupport.app().getContentResolver(),
				TestSupport.solid(1280, 940, PHOTO_COLOR), "photo", null);
		open(Uri.parse(photo), false);
	}

	/**
	 * setup() runs the editor's create, start and resume, so the URI, camera flag and frame must
	 * be set before it.
	 */
	private void open(Uri photo, boolean fromCamera) {
		TestSupport.app().setSelectedImageUri(photo);
		TestSupport.app().setFromCamera(fromCamera);
		TestSupport.app().setFrameId(R.drawable.frm1);
		controller = Robolectric.buildActivity(EditImageActivity.class,
				new Intent("android.intent.action.KID_EDIT_IMAGE")).setup();
		editor = controller.get();
	}

	@Test
	public void opensThePhotoSampledToTheScreenUnderTheFrameScaledToScreenHeight() throws Exception {
		// 1280x940 is halved twice to fit 320x470's pixel count: sample size 4
		assertEquals(320, shown(R.id.image).getWidth());
		assertEquals(235, shown(R.id.image).getHeight());
		// The 300x500 frame is scaled to the screen height of 470, so its width becomes 300 × 470
		// / 500 = 282.
		assertEquals(282, shown(R.id.frameImage).getWidth());
		assertEquals(470, shown(R.id.frameImage).getHeight());
		// The layout's background is the bg drawable, compared here by its first pixel.
		assertEquals(BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg).getPixel(0, 0),
				((BitmapDrawable) editor.findViewById(R.id.layout).getBackground()).getBitmap().getPixel(0, 0));

		// a camera shot within the screen's pixel count is read whole from its file
		File shot = new File(editor.getExternalFilesDir(null), "shot.jpg");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			TestSupport.solid(400, 300, Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		open(Uri.fromFile(shot), true);
		assertEquals(400, shown(R.id.image).getWidth());
		assertEquals(300, shown(R.id.image).getHeight());
	}

	@Test
	public void oneFingerDragsAndTwoFingersPinchZoom() {
		// A drag from (10, 10) to (30, 50) is a translation of (20, 40).
		touch(MotionEvent.ACTION_DOWN, 10, 10);
		touch(MotionEvent.ACTION_MOVE, 30, 50);
		touch(MotionEvent.ACTION_UP, 30, 50);
		Matrix expected = new Matrix();
		expected.setTranslate(20, 40);
		assertEquals(expected, imageMatrix());

		// fingers 100 px apart, then 200: twice the size about their first midpoint
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100);
		touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100);
		touch(MotionEvent.ACTION_POINTER_UP, 50, 100, 250, 100);
		// The midpoint of 100 and 200 on y = 100 is (150, 100), and the spacing grew from 100 to
		// 200, a factor of 2; the scale is posted after the earlier drag because the matrix
		// accumulates across gestures.
		expected.postScale(2, 2, 150, 100);
		assertEquals(expected, imageMatrix());

		// fingers closer than 10 px stay a drag of the first
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 105, 100);
		touch(MotionEvent.ACTION_MOVE, 110, 100, 200, 100);
		// Only the first finger's move from 100 to 110 counts, a 10 px shift; the second finger's
		// jump to 200 is ignored.
		expected.postTranslate(10, 0);
		assertEquals(expected, imageMatrix());
	}

	@Test
	public void rotateButtonsTurnFiveDegreesAboutTheScreenCentre() {
		editor.findViewById(R.id.leftRotateBtn).performClick();
		Matrix expected = new Matrix();
		// The centre of the 320x470 screen is (160, 235), and the left button turns by -5 degrees.
		expected.setRotate(-5, 160, 235);
		assertEquals(expected, imageMatrix());

		editor.findViewById(R.id.rightRotateBtn).performClick();
		editor.findViewById(R.id.rightRotateBtn).performClick();
		// Two right clicks add +5 twice on top of the earlier -5, a net turn of +5, composed step
		// by step.
		expected.postRotate(5, 160, 235);
		expected.postRotate(5, 160, 235);
		assertEquals(expected, imageMatrix());
	}

	@Test
	public void effectsGreyTintClearAndTurnTheHue() {
		ImageView image = (ImageView) editor.findViewById(R.id.image);
		View bar = editor.findViewById(R.id.effectLayout);
		// Entry 1 gives grey, so all three channels come out equal.
		chooseEffect(1);
		int grey = through(image.getColorFilter(), PHOTO_COLOR);
		assertEquals(Color.red(grey), Color.green(grey));
		assertEquals(Color.green(grey), Color.blue(grey));
		chooseEffect(2);
		int sepia = through(image.getColorFilter(), PHOTO_COLOR);
		// Sepia keeps grey's red channel and then lowers green, and blue further.
		assertEquals(Color.red(grey), Color.red(sepia));
		assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
		// Entry 0 removes the filter, and the hue bar stays hidden.
		chooseEffect(0);
		assertNull(image.getColorFilter());
		assertEquals(View.GONE, bar.getVisibility());

		chooseEffect(3);
		assertEquals(View.VISIBLE, bar.getVisibility());
		SeekBar seekBar = (SeekBar) editor.findViewById(R.id.seekbar);
		// The bar runs from 0 to 510 with 255 as no change, so progress minus 255 is the angle in
		// degrees, from -255 to 255.
		assertEquals(510, seekBar.getMax());
		assertEquals(255, seekBar.getProgress());
		// 120 degrees on: a reddish colour turns greenish, its luminance kept
		int colour = Color.rgb(180, 120, 100);
		seekBar.setProgress(255 + 120);
		int turned = through(image.getColorFilter(), colour);
		assertTrue(Color.green(turned) > Color.red(turned) && Color.green(turned) > Color.blue(turned));
		// The tolerance of 2 allows for rounding the turned colour to 8-bit channels.
		assertEquals(luminance(colour), luminance(turned), 2);
		seekBar.setProgress(255);
		// At 255 the angle is 0, so the colour comes through unchanged.
		assertEquals(colour, through(image.getColorFilter(), colour));

		editor.findViewById(R.id.effectOkBtn).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void selectFrameReopensThePickerAndTheNewFrameShowsOnReturn() throws Exception {
		editor.findViewById(R.id.selectFrameBtn).performClick();
		Intent reselect = shadowOf(editor).getNextStartedActivity();
		assertTrue(reselect.getBooleanExtra("RE_SELECT", false));
		assertEquals(SelectFrameActivity.class.getName(), TestSupport.resolve(reselect));

		// The editor is paused while the picker is open; the new frame has to appear once it
		// resumes, taken from the id the picker stored.
		controller.pause();
		SelectFrameActivity picker = Robolectric.buildActivity(SelectFrameActivity.class, reselect).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gridview);
		// Position 1 holds frm2, since item i is frame i + 1.
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		// with RE_SELECT the picker only closes
		assertNull(TestSupport.awaitFinished(picker));
		assertTrue(picker.isFinishing());
		controller.resume();

		int frm2 = BitmapFactory.decodeResource(editor.getResources(), R.drawable.frm2).getPixel(5, 5);
		assertEquals(frm2, shown(R.id.frameImage).getPixel(5, 5));
	}

	@Test
	public void okSavesThePhotoThroughItsFilterUnderTheFrameAndOpensTheResult() throws Exception {
		chooseEffect(1);
		// The colour that the photo should have in the saved picture after the grey filter.
		int grey = through(((ImageView) editor.findViewById(R.id.image)).getColorFilter(), PHOTO_COLOR);
		// A drag of 100 px downwards, sent without an ACTION_UP.
		touch(MotionEvent.ACTION_DOWN, 0, 0);
		touch(MotionEvent.ACTION_MOVE, 0, 100);
		int frame = shown(R.id.frameImage).getPixel(5, 5);

		editor.findViewById(R.id.okBtn).performClick();
		// Saving runs on a worker thread, so this waits until the editor finishes and then returns
		// the intent it started.
		Intent result = TestSupport.awaitFinished(editor);

		assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
		Bitmap saved;
		try (InputStream in = editor.getContentResolver()
				.openInputStream(Uri.parse(result.getStringExtra("IMAGE_DATA")))) {
			saved = BitmapFactory.decodeStream(in);
		}
		// frame-wide and screen-high; the photo moved 100 px down, 235 high
		assertEquals(282, saved.getWidth());
		assertEquals(470, saved.getHeight());
		// The photo now spans y 100 to 335, so (100, 50) above it and (100, 400) below it are
		// white, while (100, 200) shows the grey photo.
		assertClose(frame, saved.getPixel(5, 5));
		assertClose(Color.WHITE, saved.getPixel(100, 50));
		assertClose(grey, saved.getPixel(100, 200));
		assertClose(Color.WHITE, saved.getPixel(100, 400));
	}

	@Test
	public void aSaveTheGalleryRefusesSaysSoAndClosesTheProgress() throws Exception {
		// no room for the picture: a file stands where the gallery's folder was
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		for (File file : pictures.listFiles()) {
			file.delete();
		}
		// With a plain file standing where the pictures folder was, the gallery cannot create the
		// JPEG file, and the save fails.
		assertTrue(pictures.delete() && pictures.createNewFile());

		editor.findViewById(R.id.okBtn).performClick();
		// awaitFinished gives the worker up to about ten seconds; no activity may have been
		// started.
		assertNull(TestSupport.awaitFinished(editor));
		// progressDialog is read straight from the editor's field.
		assertFalse(editor.progressDialog.isShowing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	private Bitmap shown(int id) {
		return ((BitmapDrawable) ((ImageView) editor.findViewById(id)).getDrawable()).getBitmap();
	}

	private Matrix imageMatrix() {
		return ((ImageView) editor.findViewById(R.id.image)).getImageMatrix();
	}

	/** Sends the photo a touch event with one or two fingers at the given x, y pairs. */
	private void touch(int action, float... xy) {
		// Each finger takes one x, y pair, and the pointer ids are 0 and 1 in order.
		int fingers = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
		for (int i = 0; i < fingers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// For POINTER_DOWN and POINTER_UP, the action must also name the finger that changed:
		// index 1, the second finger, shifted into the pointer-index bits.
		if (fingers > 1 && action != MotionEvent.ACTION_MOVE) {
			action |= 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		}
		// The event is dispatched to the image view itself, so the coordinates are those of the
		// view; the times, meta state, buttons, device, edge flags, source and flags are all 0,
		// and the precision is 1.
		editor.findViewById(R.id.image).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Picks an entry of the effect dialog, as a tap does. */
	private void chooseEffect(int position) {
		editor.findViewById(R.id.effectBtn).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) shadowOf(dialog).getView();
		// Clicks the entry with its own view, position and id; the dialog's handler dismisses the
		// dialog, which the next line checks.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertFalse(dialog.isShowing());
	}

	/** A pixel of the colour drawn through the filter. */
	private static int through(ColorFilter filter, int color) {
		// Draws one opaque pixel of the colour through the filter and reads it back as the
		// filtered colour.
		Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(color);
		paint.setColorFilter(filter);
		new Canvas(pixel).drawPaint(paint);
		return pixel.getPixel(0, 0);
	}

	private static double luminance(int color) {
		// The same weights as EffectUtils's LUM_R, LUM_G and LUM_B.
		return 0.213 * Color.red(color) + 0.715 * Color.green(color) + 0.072 * Color.blue(color);
	}

	/** JPEG keeps colours within a few steps. */
	private static void assertClose(int expected, int actual) {
		String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
		// A tolerance of 12 levels per channel allows for JPEG loss.
		assertEquals(message, Color.red(expected), Color.red(actual), 12);
		assertEquals(message, Color.green(expected), Color.green(actual), 12);
		assertEquals(message, Color.blue(expected), Color.blue(actual), 12);
	}
}
