package com.evnonex.photoeffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

/** Shared set-up of the tests: the device, pictures on storage and a media store. */
public final class TestSupport {

	/** OpenGL ES 2.0 as ImageRemake needs; AsyncTasks run at once, their results on the next idle. */
	public static void setUpDevice() {
		ConfigurationInfo gl = new ConfigurationInfo();
		gl.reqGlEsVersion = 0x20000;
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Runs what is posted on the main looper, animations included. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** A solid JPEG of w x h, with an EXIF orientation unless it is 0. */
	public static File writeJpeg(File file, int w, int h, int color, int exifOrientation) throws Exception {
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		if (exifOrientation != 0) {
			ExifInterface exif = new ExifInterface(file.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
			exif.saveAttributes();
		}
		return file;
	}

	/**
	 * The media store: rows of _id and _data, found by id or by the one column a selection names;
	 * a delete removes the file too, and a scan adds a row.
	 */
	public static class FakeMediaStore extends ContentProvider {
		public final Map<Long, String> rows = new TreeMap<>();

		public static FakeMediaStore install() {
			return Robolectric.buildContentProvider(FakeMediaStore.class).create(MediaStore.AUTHORITY).get();
		}

		public Uri add(String path) {
			long id = rows.size() + 1;
			rows.put(id, path);
			return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		}

		private boolean matches(Uri uri, long id, String selection, String[] args) {
			String last = uri.getLastPathSegment();
			if (last.matches("\\d+")) {
				return id == Long.parseLong(last);
			}
			return selection != null && args[0].equals(selection.startsWith("_id") ? String.valueOf(id) : rows.get(id));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA });
			for (Map.Entry<Long, String> row : rows.entrySet()) {
				if (matches(uri, row.getKey(), selection, args)) {
					cursor.addRow(new Object[] { row.getKey(), row.getValue() });
				}
			}
			return cursor;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			int count = 0;
			for (Long id : rows.keySet().toArray(new Long[0])) {
				if (matches(uri, id, selection, args)) {
					new File(rows.remove(id)).delete();
					count++;
				}
			}
			return count;
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(arg));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
