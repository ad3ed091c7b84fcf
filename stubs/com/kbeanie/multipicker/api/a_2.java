// Stands in for the multipicker library's camera image picker: the camera writes straight into a
// new file in the app's pictures folder.
package com.kbeanie.multipicker.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.kbeanie.multipicker.api.a.b;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

public class a_2 {
    static final int CAMERA_REQUEST = 4222;

    private final Activity activity;
    private b callback;
    private String path;
    private int quality;
    private boolean generateThumbnails;
    private boolean generatePreview;
    private boolean keepMetadata;

    public a_2(Activity activity) {
        this.activity = activity;
    }

    public void c(boolean keepMetadata) {
        this.keepMetadata = keepMetadata;
    }

    public void a(int quality) {
        this.quality = quality;
    }

    public void b(boolean generatePreview) {
        this.generatePreview = generatePreview;
    }

    public void a(boolean generateThumbnails) {
        this.generateThumbnails = generateThumbnails;
    }

    public void a(b callback) {
        this.callback = callback;
    }

    /** Takes back the output path returned by a() after the activity was recreated. */
    public void a(String path) {
        this.path = path;
    }

    /** Creates an empty .jpg for the camera to fill, starts the camera (4222), returns the path. */
    public String a() {
        try {
            File file = File.createTempFile("IMG_", ".jpg", c.picturesFolder(activity));
            path = file.getAbsolutePath();
            Uri output = Uri.fromFile(file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    .putExtra(MediaStore.EXTRA_OUTPUT, output);
            activity.startActivityForResult(intent, CAMERA_REQUEST);
        } catch (IOException e) {
            callback.onError("Could not prepare the camera file (" + e.getMessage() + ")");
        } catch (ActivityNotFoundException e) {
            callback.onError("Could not open the camera (no camera app found)");
        }
        return path;
    }

    /** Reports the photo the camera saved at the output path; the Intent itself carries nothing. */
    public void a(Intent data) {
        File file = path == null ? null : new File(path);
        if (file != null && file.isFile() && file.length() > 0) {
            callback.onImagesChosen(Collections.singletonList(new ChosenImage(path)));
            return;
        }
        if (file != null) file.delete();
        callback.onError("Camera photo missing (no photo was saved)");
    }
}
