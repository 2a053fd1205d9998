/*
 * Takes the URI string passed as IMAGE_DATA and shows that image. Its buttons send it as a JPEG
 * stream, open it in a viewer, or delete it through the content resolver and close the screen.
 */
package com.dl.kid.frames;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the picture saved to the gallery (its URI comes as IMAGE_DATA) and shares, views or
 * deletes it.
 */
public class ResultActivity extends Activity {
	private Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.result);
		// The extra must be present, because Uri.parse throws on a null string.
		imageUri = Uri.parse(getIntent().getStringExtra("IMAGE_DATA"));
		((ImageView) findViewById(R.id.imageLayout)).setImageURI(imageUri);

		findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				intent.putExtra(Intent.EXTRA_STREAM, imageUri);
				startActivity(intent);
			}
		});

		findViewById(R.id.viewBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Intent.ACTION_VIEW, imageUri));
			}
		});

		findViewById(R.id.deleteBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The delete goes through the provider that owns the URI, and the screen then
				// closes because nothing is left to show.
				getContentResolver().delete(imageUri, null, null);
				finish();
			}
		});
	}
}
