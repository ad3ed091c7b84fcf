// Stand-in for the share kit's Photoshare screen: hands the image Uri it was started with to the
// system share chooser and finishes (the kit's own share UI and ads are not rebuilt).
package com.photo.sharekit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class Photoshare extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri != null) {
            Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                    .putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(send, "Share"));
        }
        finish();
    }
}
