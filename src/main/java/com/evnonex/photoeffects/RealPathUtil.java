package com.evnonex.photoeffects;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves a Uri to a filesystem path by reading the MediaStore DATA column, with one method per
 * API range.
 */
public class RealPathUtil {

	@SuppressLint("NewApi")
	public static String getRealPathFromURI_API19(Context context, Uri uri){
		String filePath = "";

		if (DocumentsContract.isDocumentUri(context, uri)) {

			String wholeID = DocumentsContract.getDocumentId(uri);

			// Only an id that splits into exactly two parts is looked up, using the part after ":"
			// as the _ID in the table of the type before it (video, audio, else images); any other
			// shape returns "".
			String[] idParts = wholeID.split(":");

			if (idParts.length == 2) {

				String id = idParts[1];

				String[] column = { MediaStore.Images.Media.DATA };     

				String sel = MediaStore.Images.Media._ID + "=?";

				Uri table = "video".equals(idParts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(idParts[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
						: MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				Cursor cursor = context.getContentResolver().
						query(table, 
								column, sel, new String[]{ id }, null);

				int columnIndex = cursor.getColumnIndex(column[0]);

				if (cursor.moveToFirst()) {
					filePath = cursor.getString(columnIndex);
				}
				cursor.close();
			}
		}
		else{
			// A Uri that is not a document Uri returns its own path component.
			filePath = uri.getPath();
		}

		return filePath;
	}

	@SuppressLint("NewApi")
	public static String getRealPathFromURI_API11to18(Context context, Uri contentUri){
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = null;

		try{
			cursor = context.getContentResolver().query(contentUri, 
					proj, null, null, null);

			if(cursor == null){
				// With no cursor, the Uri's own path is returned instead.
				return contentUri.getPath();
			}
			int column_index = 
					cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// No row, as for a deleted item, gives null.
			if(!cursor.moveToFirst()){
				return null;
			}
			return cursor.getString(column_index);
		}
		finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}    

	public static String getRealPathFromURI_BelowAPI11(Context context, 
			Uri contentUri){
		Cursor cursor = context.getContentResolver().query(contentUri, 
				null, null, null, null);

		if(cursor != null){
			String path = null;
			if(cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0){
				// Null is returned when the query matches no row or has no DATA column.
				path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			}
			cursor.close();
			return path;
		}
		else{
			return contentUri.getPath();
		}
	}
}
