/*
 * Shows a grid of frames with an ad banner, and reacts to a tap by recording the chosen frame on
 * the shared application object. A worker thread then clears the loading dialog, opens the image
 * editor unless the screen was opened for reselection, and closes this activity.
 */
package com.dl.kid.frames;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class SelectFrameActivity extends Activity {
	ProgressDialog progressDialog;
	KidFramesApplication application;
	boolean reSelect = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frames);
		application = (KidFramesApplication) getApplication();
		
		// Read once at creation; it decides whether a tap leads to the editor or just returns.
		reSelect = getIntent().getBooleanExtra("RE_SELECT", false);

		GridView gridview = (GridView) findViewById(R.id.gridview);
		gridview.setAdapter(new ImageAdapter(this));

		AdView adView = (AdView) this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest());
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				progressDialog = ProgressDialog.show(SelectFrameActivity.this, "", "Loading...", true);
				// Stores the adapter's item id, not the grid position, on the application object,
				// where it outlives this activity.
				application.setFrameId(id);
				new Thread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
						// With RE_SELECT set, no new screen starts; finish alone closes the grid.
						if(!reSelect){
							Intent intent = new Intent("android.intent.action.KID_EDIT_IMAGE");
							startActivity(intent);
						}
						finish();
					}
				}).start();
			}
		});
	}
}
