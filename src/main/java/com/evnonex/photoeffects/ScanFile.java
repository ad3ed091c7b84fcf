package com.evnonex.photoeffects;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

/**
 * Has the gallery drop a file that was deleted from storage.
 */
public class ScanFile {

	public void refreshGallery(Context context, String path, int apiVersion) {
		// From API 19 on only the scanner may be asked; a scan of a missing file removes its entry.
		if (apiVersion >= 19) {
			MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		}
	}
}
