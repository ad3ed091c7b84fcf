// Stands in for the multipicker library's gallery image picker: starts a system pick and copies
// the chosen image into the app's pictures folder.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.a.b;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class c {
    static final int PICK_REQUEST = 3111;

    private final Activity activity;
    private b callback;
    private boolean allowMultiple;
    private boolean generateThumbnails;

    public c(Activity activity) {
        this.activity = activity;
    }

    public void b(boolean generateThumbnails) {
        this.generateThumbnails = generateThumbnails;
    }

    public void a(boolean allowMultiple) {
        this.allowMultiple = allowMultiple;
    }

    public void a(b callback) {
        this.callback = callback;
    }

    /** Starts the system image pick; the result comes back to onActivityResult with 3111. */
    public void a() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE);
        try {
            activity.startActivityForResult(intent, PICK_REQUEST);
        } catch (ActivityNotFoundException e) {
            callback.onError("Could not open the gallery (no app can pick images)");
        }
    }

    /** Copies the picked image into the pictures folder and reports the copy. */
    public void a(Intent data) {
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            callback.onError("Could not read the picked image (no image was returned)");
            return;
        }
        File file = null;
        try {
            file = File.createTempFile("IMG_", extension(uri), picturesFolder(activity));
            try (InputStream in = activity.getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(file)) {
                if (in == null) throw new FileNotFoundException("no data at " + uri);
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
        } catch (IOException | SecurityException e) {
            if (file != null) file.delete();
            String message = String.valueOf(e.getMessage()).replace('(', '[').replace(')', ']');
            callback.onError("Could not copy the picked image (" + message + ")");
            return;
        }
        callback.onImagesChosen(Collections.singletonList(new ChosenImage(file.getAbsolutePath())));
    }

    /** The picked file's extension (".jpg"), from its name or else its MIME type; "" if none. */
    private String extension(Uri uri) {
        String name = uri.getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        String ext = dot < 0 ? null : name.substring(dot + 1);
        if (ext == null || !ext.matches("[A-Za-z0-9]{1,8}")) {
            try {
                String type = activity.getContentResolver().getType(uri);
                MimeTypeMap map = MimeTypeMap.getSingleton();
                ext = type == null ? null : map.getExtensionFromMimeType(type);
            } catch (RuntimeException e) { // a provider may refuse or not know the item
                ext = null;
            }
        }
        return ext == null || !ext.matches("[A-Za-z0-9]{1,8}") ? "" : "." + ext;
    }

    /** <external storage>/<app label>/<app label> Pictures, created if missing. */
    static File picturesFolder(Activity activity) throws IOException {
        String label = activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                .toString();
        File folder = new File(Environment.getExternalStorageDirectory(),
                label + "/" + label + " Pictures");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        return folder;
    }
}
