package com.fenmenix.phoneclassroom;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fenmenix.phoneclassroom.activitys.SplashActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start command's runner (not a test): the host's part. It starts the server stand-in, launches the
 *  app at its launcher activity from a clean state, lets it run its own start-up, then prints the
 *  activity it rests on with its visible text and saves a picture of the screen to target/start.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void run() throws Exception {
		AppHarness.start();
		try {
			Activity a = AppHarness.rest(AppHarness.launch(SplashActivity.class, new Intent()), 5000, 60000);
			View screen = a.getWindow().getDecorView();
			System.out.println("== Resting on " + a.getClass().getName() + "\n" + AppHarness.visibleText(screen) + "==");
			Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screen saved to target/start.png");
		} finally {
			AppHarness.stopServer();
		}
	}
}
