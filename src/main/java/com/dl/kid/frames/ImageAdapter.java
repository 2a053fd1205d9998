/*
 * Supplies thumbnails for the frame picker: 64 frame drawables, each decoded at reduced size and
 * then scaled so its longer side fits a 150x130 box. Each row's item id is the drawable's resource
 * id, matching the long frame id that the application object stores. Thumbnails are decoded again
 * every time a row is bound.
 */
package com.dl.kid.frames;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
	private static int thumbWidth = 150;
	private static int thumbHeight = 130;
	private Integer[] frameIds = { R.drawable.frm1, R.drawable.frm2, 
							R.drawable.frm3, R.drawable.frm4, 
							R.drawable.frm5, R.drawable.frm6,
							R.drawable.frm7, R.drawable.frm8,
							R.drawable.frm9, R.drawable.frm10,
							R.drawable.frm11, R.drawable.frm12,
							R.drawable.frm13, R.drawable.frm14,
							R.drawable.frm15, R.drawable.frm16,
							R.drawable.frm17, R.drawable.frm18,
							R.drawable.frm19, R.drawable.frm20,
							R.drawable.frm21, R.drawable.frm22,
							R.drawable.frm23, R.drawable.frm24,
							R.drawable.frm25, R.drawable.frm26,
							R.drawable.frm27, R.drawable.frm28,
							R.drawable.frm29, R.drawable.frm30,
							R.drawable.frm31, R.drawable.frm32,
							R.drawable.frm33, R.drawable.frm34,
							R.drawable.frm35, R.drawable.frm36,
							R.drawable.frm37, R.drawable.frm38,
							R.drawable.frm39, R.drawable.frm40,
							R.drawable.frm41, R.drawable.frm42,
							R.drawable.frm43, R.drawable.frm44,
							R.drawable.frm45, R.drawable.frm46,
							R.drawable.frm47, R.drawable.frm48,
							R.drawable.frm49, R.drawable.frm50,
							R.drawable.frm51, R.drawable.frm52,
							R.drawable.frm53, R.drawable.frm54,
							R.drawable.frm55, R.drawable.frm56,
							R.drawable.frm57, R.drawable.frm58,
							R.drawable.frm59, R.drawable.frm60,
							R.drawable.frm61, R.drawable.frm62,
							R.drawable.frm63, R.drawable.frm64};

	private Context context;

	public ImageAdapter(Context c) {
		context = c;
	}

	public int getCount() {
		return frameIds.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		// Returns the resource id rather than the position, so the id names the drawable to load
		// directly; EditImageActivity casts the stored long back to int.
		return frameIds[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate( R.layout.frame_item,null);
		}
		
		ImageView imageView = (ImageView) convertView.findViewById(R.id.frame_image);
		
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Decodes at a fraction of full size to keep thumbnail memory small before the final
		// scaling.
		opt.inSampleSize = 5;
		Bitmap frameBitmap = BitmapFactory.decodeResource(context.getResources(), frameIds[position], opt);
		int bitmapWidth = 0 , bitmapHeight = 0;
		// Portrait frames get height 130 and a proportional width, so 120x200 becomes 78x130;
		// landscape or square frames get width 150, so 200x120 becomes 150x90. Integer division
		// truncates.
		if(frameBitmap.getHeight() > frameBitmap.getWidth()) {
			bitmapHeight = thumbHeight;
			bitmapWidth = (thumbHeight * frameBitmap.getWidth()) / frameBitmap.getHeight();
		} else {
			bitmapWidth = thumbWidth;
			bitmapHeight = (thumbWidth * frameBitmap.getHeight()) / frameBitmap.getWidth();
		}
		
		frameBitmap = Bitmap.createScaledBitmap(frameBitmap, bitmapWidth, bitmapHeight, false);
		
		imageView.setImageBitmap(frameBitmap);
		
		return convertView;
	}
}
