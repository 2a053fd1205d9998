// Stand-in for Android's media provider, which Robolectric lacks: registered under
// MediaStore.AUTHORITY by the tests. It keeps each inserted image as a file in the
// public pictures folder, answers the DATA column with that file's path, opens and deletes it.
package com.dl.kid.frames.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;
import java.util.TreeMap;

public class MediaProviderStub extends ContentProvider {
	private final Map<Long, ContentValues> rows = new TreeMap<Long, ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return add(uri, values, new File(dir, nextId + ".jpg"));
	}

	/**
	 * "scan_file", which Intent asks for when a camera is handed a file:// output: the file gets a
	 * row, and the camera its content URI.
	 */
	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM,
				add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues(), new File(arg)));
		return result;
	}

	private Uri add(Uri uri, ContentValues values, File file) {
		long id = nextId++;
		ContentValues row = new ContentValues(values);
		row.put(MediaStore.MediaColumns._ID, id);
		row.put(MediaStore.MediaColumns.DATA, file.getPath());
		rows.put(id, row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only an item URI can be updated and the selection is ignored, whereas Android's media
		// provider would update every row the selection matches.
		ContentValues row = row(uri);
		if (row == null) {
			return 0;
		}
		row.putAll(values);
		return 1;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The selection, its arguments and the sort order are ignored, and a collection URI gives
		// an empty cursor, whereas Android's media provider returns every matching row.
		MatrixCursor cursor = new MatrixCursor(projection);
		ContentValues row = row(uri);
		if (row != null) {
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = file(uri);
		if (file == null) {
			throw new FileNotFoundException(uri.toString());
		}
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		File file = file(uri);
		if (file == null) {
			return 0;
		}
		rows.remove(ContentUris.parseId(uri));
		file.delete();
		return 1;
	}

	@Override
	public String getType(Uri uri) {
		ContentValues row = row(uri);
		return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
	}

	/** The row of an item URI; none for a collection URI. */
	private synchronized ContentValues row(Uri uri) {
		String id = uri.getLastPathSegment();
		return id != null && TextUtils.isDigitsOnly(id) ? rows.get(Long.parseLong(id)) : null;
	}

	private synchronized File file(Uri uri) {
		ContentValues row = row(uri);
		return row == null ? null : new File(row.getAsString(MediaStore.MediaColumns.DATA));
	}
}
