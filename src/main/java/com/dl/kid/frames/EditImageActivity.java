/*
 * Shows the chosen photo under a frame scaled to full screen height, lets the user drag,
 * pinch-zoom, rotate and tint the photo, then draws both into one bitmap and saves it. The photo
 * URI, its camera flag and the frame resource id come from the shared application object. The
 * photo loads once in onCreate, while the frame reloads on every onResume, so a frame picked in
 * the selection screen appears on return. Touch handling and the rotate buttons all edit one
 * imageMatrix, and the OK button reuses that same matrix and colorFilter on a worker thread to
 * build the saved picture.
 */
package com.dl.kid.frames;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dl.kid.frames.utils.CommonUtils;
import com.dl.kid.frames.utils.EffectUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class EditImageActivity extends Activity {
	private Uri imageUri;
	ImageView imageView;
	ImageView frameImageView;
	Button selectFrameButton;
	Button leftRotateButton;
	Button rightRotateButton;
	Button okButton;
	Button effectButton;

	LinearLayout effectLayout;
	SeekBar effectSeekBar;
	Button effectOkButton;

	private int screenWidth;
	private int screenHeight;
	ProgressDialog progressDialog;
	boolean fromCamera;

	Bitmap frameBitmap;
	Bitmap photoBitmap;
	ColorFilter colorFilter;
	int frameId;

	KidFramesApplication app;

	/**
	 * imageMatrix is the live transform of the photo view and is reused unchanged for the saved
	 * composite, so the output matches what is on screen; savedMatrix is the snapshot each gesture
	 * starts from.
	 */
	Matrix imageMatrix = new Matrix();
	Matrix savedMatrix = new Matrix();
	// We can be in one of these 3 states
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	/**
	 * Becomes DRAG on the first finger down and ZOOM only when a second finger lands more than 10
	 * px from the first; any finger lifting resets it to NONE.
	 */
	int touchMode = NONE;

	// Remember some things for zooming
	PointF startPoint = new PointF();
	PointF midPoint = new PointF();
	/**
	 * Finger distance when zoom began; every later zoom step scales by the new distance divided by
	 * this one.
	 */
	float oldSpacing = 1f;

	// effects
	Dialog effectDialog;
	/**
	 * Set to 3 by showHueBar and not reset elsewhere here, so the seek bar only ever drives the
	 * hue filter.
	 */
	private int effectType = 0;
	private EffectAdapter effectAdapter;
	/**
	 * Seek bar position from 0 to 510, where 255 means no hue shift; it is restored when the bar
	 * reopens and reset to 255 by the other effects.
	 */
	private int hueProgress = 255;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window renders 32-bit RGBA with dithering turned on.
		getWindow().setFormat(PixelFormat.RGBA_8888);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

		app = (KidFramesApplication) getApplication();
		// Read before loadPhoto, which relies on fromCamera to decide how the URI becomes a file
		// path.
		imageUri = app.getSelectedImageUri();
		fromCamera = app.isFromCamera();

		setContentView(R.layout.edit_image);

		// load background
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bmBg = BitmapFactory.decodeResource(getResources(), R.drawable.bg, opt);
		findViewById(R.id.layout).setBackgroundDrawable(new BitmapDrawable(bmBg));

		imageView = (ImageView) findViewById(R.id.image);
		frameImageView = (ImageView) findViewById(R.id.frameImage);
		selectFrameButton = (Button) findViewById(R.id.selectFrameBtn);
		leftRotateButton = (Button) findViewById(R.id.leftRotateBtn);
		rightRotateButton = (Button) findViewById(R.id.rightRotateBtn);
		okButton = (Button) findViewById(R.id.okBtn);
		effectButton = (Button) findViewById(R.id.effectBtn);

		effectLayout = (LinearLayout) findViewById(R.id.effectLayout);
		effectSeekBar = (SeekBar) findViewById(R.id.seekbar);
		effectOkButton = (Button) findViewById(R.id.effectOkBtn);
		effectLayout.setVisibility(View.GONE);

		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// 显示屏的高度
		screenHeight = displayMetrics.heightPixels;

		// screenHeight later fixes both the frame's scaled height and the height of the saved
		// bitmap.
		screenWidth = displayMetrics.widthPixels;

		// loadPhoto may call finish when the photo can't be decoded; onCreate still goes on to
		// wire the listeners.
		loadPhoto();

		effectAdapter = new EffectAdapter(getApplicationContext());

		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				ImageView view = (ImageView) v;
				// Handle touch events here...
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// Moves rebuild the matrix from this snapshot plus the total offset since
					// down, so small errors don't build up; a down at (100,200) and a move to
					// (130,180) gives a translation of (30,-20) from the snapshot.
					savedMatrix.set(imageMatrix);
					startPoint.set(event.getX(), event.getY());
					touchMode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					oldSpacing = calcSpacing(event);
					// A second finger closer than 10 px is ignored because the ratio would swing
					// wildly; spacing 200 at start and 300 later gives a scale of 1.5 about the
					// midpoint.
					if (oldSpacing > 10f) {
						savedMatrix.set(imageMatrix);
						setMidPoint(midPoint, event);
						touchMode = ZOOM;
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
					touchMode = NONE;
					break;
				case MotionEvent.ACTION_MOVE:
					if (touchMode == DRAG) {
						imageMatrix.set(savedMatrix);
						imageMatrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
					} else if (touchMode == ZOOM) {
						float newSpacing = calcSpacing(event);
						if (newSpacing > 10f) {
							imageMatrix.set(savedMatrix);
							float scale = newSpacing / oldSpacing;
							imageMatrix.postScale(scale, scale, midPoint.x, midPoint.y);
						}
					}
					break;
				}
				// The matrix is reapplied after every event, including finger up.
				view.setImageMatrix(imageMatrix);
				return true;
			}
		});

		selectFrameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens frame selection with RE_SELECT set; the new frame is picked up when
				// onResume calls loadFrame.
				Intent i = new Intent("android.intent.action.KID_SELECT_FRAME");
				i.putExtra("RE_SELECT", true);
				startActivity(i);
			}
		});

		// left rotate button
		leftRotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap turns the photo 5 degrees counterclockwise about the screen center, not
				// the photo's center; on a 480x800 screen the pivot is (240,400).
				imageMatrix.postRotate(-5, screenWidth / 2, screenHeight / 2);
				imageView.setImageMatrix(imageMatrix);
			}
		});

		// right rotate button
		rightRotateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageMatrix.postRotate(5, screenWidth / 2, screenHeight / 2);
				imageView.setImageMatrix(imageMatrix);

			}
		});

		// ok button
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The indeterminate dialog is shown on the UI thread before the work moves to a
				// background thread.
				progressDialog = ProgressDialog.show(EditImageActivity.this, "", "Processing...", true);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Width comes from the scaled frame and height from the screen,
							// matching loadFrame's sizing, so the frame drawn at the origin fills
							// the bitmap exactly. Photo pixels outside it are clipped, and the
							// white fill shows wherever the photo doesn't reach.
							Bitmap resultBitmap = Bitmap.createBitmap(frameBitmap.getWidth(), screenHeight,
									Bitmap.Config.ARGB_8888);
							Canvas composeCanvas = new Canvas(resultBitmap);
							composeCanvas.drawColor(Color.WHITE);

							// draw image
							Paint paint = new Paint();
							paint.setFilterBitmap(true);
							// colorFilter is null when no effect is chosen, and then the photo is
							// drawn unfiltered.
							paint.setColorFilter(colorFilter);
							composeCanvas.drawBitmap(photoBitmap, imageMatrix, paint);

							// draw frame
							Paint framePaint = new Paint();
							framePaint.setFilterBitmap(true);
							// The frame is drawn after the photo so its opaque parts cover it; the
							// identity matrix places it at the top-left.
							composeCanvas.drawBitmap(frameBitmap, new Matrix(), framePaint);

							// The timestamp has one-second resolution in the pattern
							// yyyyMMdd_HHmmss.
							String filename = "LoveFrames_"
									+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
							String imageSaveUrl = CommonUtils.saveToGallery(resultBitmap, filename,
									getContentResolver());

							// The result screen receives whatever string saveToGallery returned,
							// under the IMAGE_DATA key.
							Intent i = new Intent(EditImageActivity.this, ResultActivity.class);
							i.putExtra("IMAGE_DATA", imageSaveUrl);
							startActivity(i);
							progressDialog.dismiss();

							// On the UI thread, which alone may touch views, they drop their
							// bitmaps before both are recycled; the activity finishes meanwhile.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									imageView.setImageBitmap(null);
									frameImageView.setImageBitmap(null);
									frameBitmap.recycle();
									photoBitmap.recycle();
								}
							});
							finish();
						} catch (Exception ex) {
							// A failed compose or save closes the progress and says so, with no
							// result screen.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(EditImageActivity.this, "Could not save the picture",
											Toast.LENGTH_LONG).show();
								}
							});
							finish();
						}

					}
				}).start();
			}
		});

		// effect button
		effectButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tap builds a new dialog and ListView around the one shared adapter;
				// effectDialog holds the current dialog so the item click can dismiss it.
				AlertDialog.Builder effectSelectBuilder = new AlertDialog.Builder(EditImageActivity.this);
				effectSelectBuilder.setTitle("Select Effect");
				ListView list = new ListView(EditImageActivity.this);
				list.setCacheColorHint(Color.TRANSPARENT);
				list.setDrawSelectorOnTop(true);
				list.setAdapter(effectAdapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						effectDialog.dismiss();
						// The clicked row position is passed straight through as the effect code.
						applyEffect(position);
					}
				});
				effectSelectBuilder.setView(list);
				effectDialog = effectSelectBuilder.create();
				effectDialog.show();
			}
		});

		// effect seekbar
		effectSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Progress 0 to 510 shifted by -255 gives an adjustment of -255 to 255, so the
				// middle of the bar is zero; progress 300 gives 45.
				switch (effectType) {
				case 3:
					hueProgress = progress;
					colorFilter = EffectUtils.adjustHue(progress - 255);
					// The filter goes on the view for preview and is stored for the composite.
					imageView.setColorFilter(colorFilter);
					break;
				}
			}
		});

		// effect ok button
		effectOkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only hides the controls; the current filter stays in place.
				effectLayout.setVisibility(View.GONE);
			}
		});
	}

	private void applyEffect(final int position) {
		// Code 0 clears the filter, codes 1 and 2 replace it, and all three hide the hue bar and
		// reset hueProgress so it reopens neutral; code 3 shows the bar and keeps the current
		// filter until the bar moves.
		System.gc();
		switch (position) {
		case 0:
			imageView.setColorFilter(null);
			hueProgress = 255;
			effectLayout.setVisibility(View.GONE);
			colorFilter = null;
			break;
		case 1:
			applyGrayscale();
			hueProgress = 255;
			effectLayout.setVisibility(View.GONE);
			break;
		case 2:
			applySepia();
			hueProgress = 255;
			effectLayout.setVisibility(View.GONE);
			break;
		case 3:
			showHueBar();
			break;
		default:
			System.gc();
			break;
		}
	}

	private void showHueBar() {
		effectLayout.setVisibility(View.VISIBLE);
		// The max is set before the progress so a stored value such as 255 isn't clamped to the
		// bar's previous maximum.
		effectSeekBar.setMax(510);
		effectSeekBar.setProgress(hueProgress);
		effectType = 3;
	}

	// applySepia
	private void applySepia() {
		// Desaturates first, then scales the channels by 1, 0.95 and 0.82, so a gray of 200
		// becomes about (200,190,164).
		ColorMatrix colorMatrix_Sepia = new ColorMatrix();
		colorMatrix_Sepia.setSaturation(0);
		ColorMatrix colorMatrix_Scale = new ColorMatrix();
		colorMatrix_Scale.setScale(1, .95f, .82f, 1);
		colorMatrix_Sepia.setConcat(colorMatrix_Scale, colorMatrix_Sepia);
		colorFilter = new ColorMatrixColorFilter(colorMatrix_Sepia);
		imageView.setColorFilter(colorFilter);
	}

	// applyGrayscale
	private void applyGrayscale() {
		// Zero saturation maps every pixel to a gray of its luminance.
		ColorMatrix matrix = new ColorMatrix();
		matrix.setSaturation(0);
		colorFilter = new ColorMatrixColorFilter(matrix);
		imageView.setColorFilter(colorFilter);
	}

	/**
	 * A bounds-only decode comes first. The sample size then doubles until the halved dimensions
	 * fit within the screen's pixel count: a 3264x2448 photo on a 480x800 screen (384000 px)
	 * passes through 1632x1224 and 816x612 to 408x306, giving sampleSize 8.
	 */
	private void loadPhoto() {
		try {
			System.gc();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// Gallery picks are content URIs resolved through getPath; camera URIs are file URIs
			// whose path is used directly.
			if (!fromCamera) {
				BitmapFactory.decodeFile(getPath(imageUri), options);
			} else {
				BitmapFactory.decodeFile(imageUri.getPath(), options);
			}

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int sampleSize = 1;

			int w = options.outWidth;
			int h = options.outHeight;

			int devicePixels = metrics.widthPixels * metrics.heightPixels;

			// When the bounds pass fails, outWidth and outHeight are -1, the product is 1, and the
			// loop leaves sampleSize at 1.
			while ((w * h) > devicePixels) {
				sampleSize *= 2;
				w /= 2;
				h /= 2;
			}

			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;

			if (!fromCamera) {
				photoBitmap = BitmapFactory.decodeFile(getPath(imageUri), options);
			} else {
				photoBitmap = BitmapFactory.decodeFile(imageUri.getPath(), options);
			}

			imageView.setImageBitmap(photoBitmap);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A photo that can't be found or decoded is told to the user, and the editor closes.
		if (photoBitmap == null) {
			Toast.makeText(this, "Could not open the photo", Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Scales the frame to screen height, keeping its aspect ratio: a 600x1000 frame on an 800
	 * px-tall screen becomes 480x800.
	 */
	private void loadFrame() {
		System.gc();
		Bitmap bmTmp = BitmapFactory.decodeResource(getResources(), frameId);
		frameBitmap = Bitmap.createScaledBitmap(bmTmp, screenHeight * bmTmp.getWidth() / bmTmp.getHeight(),
				screenHeight, false);

		frameImageView.setImageBitmap(frameBitmap);
		bmTmp.recycle();
	}

	/**
	 * Returns the DATA column of the first row for this content URI, or null when there is no row;
	 * managedQuery ties the cursor to the activity lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor == null || cursor.getCount() == 0) {
			return null;
		}
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Determine the space between the first two fingers
	 */
	private float calcSpacing(MotionEvent event) {
		// This is reached only while at least two pointers are down: on a second finger down, or
		// on moves in ZOOM, which any finger lifting ends.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * Calculate the mid point of the first two fingers
	 */
	private void setMidPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first resume as well as on every return, so coming back from frame selection
		// swaps in the newly stored frame.
		frameId = (int) app.getFrameId();
		loadFrame();
	}

	/**
	 * Four rows whose positions are the codes applyEffect switches on, so the names, the icons and
	 * the switch cases must stay in the same order.
	 */
	public class EffectAdapter extends BaseAdapter {
		private String[] effectNames = { "Clear effect", "Grayscale", "Sepia", "Color Effect" };

		private int[] effectIcons = { R.drawable.clear_effect, R.drawable.black_white, R.drawable.sepia,
				R.drawable.hue };
		private Context context;

		public EffectAdapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return effectNames.length;
		}

		@Override
		public Object getItem(int position) {
			// Rows carry no item objects; clicks are handled by position alone.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused; a new row is inflated without a parent.
				convertView = LayoutInflater.from(context).inflate(R.layout.effect_item, null);
			}

			ImageView imageView = (ImageView) convertView.findViewById(R.id.effectIcon);
			TextView textView = (TextView) convertView.findViewById(R.id.effectName);
			imageView.setImageResource(effectIcons[position]);
			textView.setText(effectNames[position]);
			return convertView;
		}
	}
}
