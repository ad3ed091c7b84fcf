/*
 * Fakes an OpenGL ES 2.0 device, then starts under Robolectric whichever activity the package's
 * launch intent names. It runs three simulated seconds of main-looper work, prints the visible
 * texts in tree order and draws the decor view into a PNG.
 */
package com.evnonex.photoeffects;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of the start: a device with OpenGL ES 2.0 launches the manifest's launcher
 * activity, lets the stand-ins answer, prints the texts on the screen and writes a screenshot.
 * Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ConfigurationInfo gl = new ConfigurationInfo();
		// The major version sits in the high 16 bits and the minor in the low 16, so 0x20000 reads
		// as 2.0.
		gl.reqGlEsVersion = 0x20000;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
		// This is null when the manifest has no launcher activity, and the next line then throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, so the decor view
		// is attached and laid out.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// The paused looper's clock moves on three seconds and runs every task that falls due,
		// such as the ad loads the stubs post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		View root = activity.getWindow().getDecorView();
		System.out.println("Screen of " + main.getSimpleName() + ":");
		print(root);
		// A root with zero width or height makes createBitmap throw.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		// The path is relative to the working directory, so target must already exist.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/start-screen.png");
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		// Subclasses such as Button and EditText are printed too, but an empty text is skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
