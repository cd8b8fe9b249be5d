/*
 * Runs the app once to be looked at rather than asserted: it seeds Relay, starts LoadingActivity
 * from the launcher intent, moves the clock three seconds, builds whatever the splash started as
 * MainActivity, prints every shown non-empty text depth-first and saves the drawn screen as a PNG.
 */
package com.prisavan.viewer.camera;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import standin.Relay;

/**
 * The host of the app: Robolectric plays the phone. It starts the stand-in server and points the
 * app's server bases at it, seeds one camera in the relay stand-in, starts the app from its launcher, lets the splash pass, prints the texts of the screen it
 * reaches and writes a picture of it to target/main-screen.png.
 * Run it with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		Relay.addCamera(10001L, "admin", "admin123", "Front door");
		Application app = RuntimeEnvironment.getApplication();
		AppTestSupport.pointAtStandInServer();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(LoadingActivity.class, launcher).setup().get();
		// Moves the main looper's clock three seconds so the splash's timed work runs.
		AppTestSupport.idleFor(3);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// The splash's intent is built as MainActivity without checking which class it names.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
		AppTestSupport.idleFor(1);

		View decor = main.get().getWindow().getDecorView();
		System.out.println("Screen: " + main.get().getClass().getSimpleName());
		printTexts(decor);
		// Sized from the decor view after setup and a second of looper time; a zero width or
		// height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/main-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Picture: " + png.getAbsolutePath());
	}

	private static void printTexts(View view) {
		// A hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
