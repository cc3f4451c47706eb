package com.zaltefen.monogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;

import com.instabug.library.util.ScreenshotProcessor;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

public class ScreenshotProcessorTest extends AppTestBase {
	@Test
	public void writesScreenWithDialogBelowStatusBar() throws Exception {
		Activity home = launch();
		AlertDialog dialog = new AlertDialog.Builder(home).setTitle("Report").setMessage("Text").show();
		ShadowLooper.idleMainLooper();
		ScreenshotProcessor processor = new ScreenshotProcessor(home, dialog);
		processor.execute();
		idleUntil(() -> processor.getStatus() == AsyncTask.Status.FINISHED);
		File folder = new File(Environment.getExternalStorageDirectory(), "instabug");
		assertEquals(1, folder.list().length);

		File shot = folder.listFiles()[0];
		assertTrue(shot.getName().matches("bug_\\d+_com.zaltefen.monogram.MainActivity\\.png"));
		Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
		DisplayMetrics dm = home.getResources().getDisplayMetrics();
		int statusBar = home.getResources().getDimensionPixelSize(
				home.getResources().getIdentifier("status_bar_height", "dimen", "android"));
		assertEquals(dm.widthPixels, bitmap.getWidth());
		assertEquals(dm.heightPixels - statusBar, bitmap.getHeight());
		// Below the dialog the screen shows as it is; down the dialog's middle, the dialog shows.
		View screen = home.getWindow().getDecorView(), over = dialog.getWindow().getDecorView();
		Bitmap alone = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.RGB_565);
		screen.draw(new Canvas(alone));
		int[] at = new int[2];
		over.getLocationOnScreen(at);
		int x = at[0] + over.getWidth() / 2, below = at[1] + over.getHeight() + 40;
		assertEquals(alone.getPixel(x, below), bitmap.getPixel(x, below - statusBar));
		int differing = 0;
		for (int y = Math.max(at[1], statusBar); y < at[1] + over.getHeight(); y++) {
			differing += alone.getPixel(x, y) != bitmap.getPixel(x, y - statusBar) ? 1 : 0;
		}
		assertTrue(differing > over.getHeight() / 2);
	}
}
