/*
 * Draws the launched activity's window into an ARGB bitmap, saves it as a lossless PNG and prints
 * its path.
 */
package com.zaltefen.monogram;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in Robolectric, its host, and writes a picture of the first screen to
 * target/start.png. It asserts nothing, so the test run leaves it out: mvn -q test -Dtest=Start
 */
public class Start extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity activity = launch();
		View screen = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view; a zero size would make createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream throws if target
		// does not exist.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println(file.getAbsolutePath());
	}
}
