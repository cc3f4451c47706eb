/*
 * Checks that ScreenshotProcessor saves the activity window, minus the status bar, as one PNG with
 * any open dialog drawn over it. shoot runs the task, waits for it to finish and returns the only
 * file in the instabug folder of external storage. Each test then compares that picture with its
 * own drawing of the window.
 */
package com.zaltefen.monogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
	static File shoot(Activity activity, Dialog dialog) throws Exception {
		// Runs pending main-thread work, such as showing the dialog, before the capture starts.
		ShadowLooper.idleMainLooper();
		ScreenshotProcessor processor = new ScreenshotProcessor(activity, dialog);
		processor.execute();
		idleUntil(() -> processor.getStatus() == AsyncTask.Status.FINISHED);
		File folder = new File(Environment.getExternalStorageDirectory(), "instabug");
		// The folder must hold only this shot, so a second shoot in one test fails here.
		assertEquals(1, folder.list().length);
		return folder.listFiles()[0];
	}

	static int statusBar(Activity activity) {
		return activity.getResources().getDimensionPixelSize(
				activity.getResources().getIdentifier("status_bar_height", "dimen", "android"));
	}

	@Test
	public void writesScreenWithDialogBelowStatusBar() throws Exception {
		Activity home = launch();
		AlertDialog dialog = new AlertDialog.Builder(home).setTitle("Report").setMessage("Text").show();
		File shot = shoot(home, dialog);
		assertTrue(shot.getName().matches("bug_\\d+_com.zaltefen.monogram.MainActivity\\.png"));
		Bitmap bitmap = BitmapFactory.decodeFile(shot.getPath());
		DisplayMetrics dm = home.getResources().getDisplayMetrics();
		int statusBar = statusBar(home);
		assertEquals(dm.widthPixels, bitmap.getWidth());
		assertEquals(dm.heightPixels - statusBar, bitmap.getHeight());
		// Below the dialog the screen shows as it is; down the dialog's middle, the dialog shows.
		View screen = home.getWindow().getDecorView(), over = dialog.getWindow().getDecorView();
		Bitmap alone = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.RGB_565);
		screen.draw(new Canvas(alone));
		int[] at = new int[2];
		over.getLocationOnScreen(at);
		// Picks a column through the dialog's middle and a row 40 pixels below its bottom edge.
		int x = at[0] + over.getWidth() / 2, below = at[1] + over.getHeight() + 40;
		assertEquals(alone.getPixel(x, below), bitmap.getPixel(x, below - statusBar));
		int differing = 0;
		// Screen row y is bitmap row y minus the status bar height: row 500 becomes 476 with a
		// 24-pixel bar. Rows above the bar are not in the shot, hence the max.
		for (int y = Math.max(at[1], statusBar); y < at[1] + over.getHeight(); y++) {
			differing += alone.getPixel(x, y) != bitmap.getPixel(x, y - statusBar) ? 1 : 0;
		}
		assertTrue(differing > over.getHeight() / 2);
	}

	@Test
	public void windowSmallerThanScreenIsCroppedToIt() throws Exception {
		Activity home = launch();
		home.getWindow().setLayout(200, 300);
		Bitmap bitmap = BitmapFactory.decodeFile(shoot(home, null).getPath());
		assertEquals(200, bitmap.getWidth());
		assertEquals(300 - statusBar(home), bitmap.getHeight());
	}
}
