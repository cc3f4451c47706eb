/*
 * Tests the saved-monogram screen against PNGs written straight into "Monogram Maker" on external
 * storage. It checks newest-first listing, deletion only after confirming, sharing as a PNG
 * stream, and the toast shown when the folder is missing or can't be listed.
 */
package com.zaltefen.monogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.GridView;

import com.bribedor.monogrammaker.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

public class MyMonoTest extends AppTestBase {
	File folder;

	/**
	 * Writes each name as a 30x40 PNG, then goes from home to MyMono, so the screen reads a folder
	 * that is already filled.
	 */
	MyMono openMyMono(String... names) throws Exception {
		folder = new File(Environment.getExternalStorageDirectory(), "Monogram Maker");
		for (String name : names) {
			// The folder is made only inside the loop, so a call with no names leaves it missing,
			// which the empty-folder test needs.
			folder.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(folder, name));
			Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
		Activity home = launch();
		home.findViewById(R.id.btnmymono).performClick();
		return next(home, MyMono.class);
	}

	@Test
	public void listsNewestFirstAndDeletesOnYes() throws Exception {
		MyMono myMono = openMyMono("Monogram-1000.png", "Monogram-2000.png");
		GridView grid = (GridView) myMono.findViewById(R.id.gridlist);
		// MyMono.files is static and lists names newest first: "Monogram-2000.png" sorts after
		// "Monogram-1000.png" and the reversal brings it to the front.
		assertEquals(Arrays.asList("Monogram-2000.png", "Monogram-1000.png"), MyMono.files);
		// Grid cells fill in asynchronously, so the test waits for both.
		idleUntil(() -> grid.getChildCount() == 2);

		grid.getChildAt(0).findViewById(R.id.btndelete).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dialog's button handler run before the file is checked; the negative
		// answer must keep the file.
		ShadowLooper.idleMainLooper();
		assertTrue(new File(folder, "Monogram-2000.png").exists());

		grid.getChildAt(0).findViewById(R.id.btndelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(folder, "Monogram-2000.png").exists());
		// The positive answer deletes the file and drops it from both the static list and the
		// grid.
		assertEquals(Arrays.asList("Monogram-1000.png"), MyMono.files);
		assertEquals(1, grid.getChildCount());
	}

	@Test
	public void shareSendsThePng() throws Exception {
		MyMono myMono = openMyMono("Monogram-1000.png");
		GridView grid = (GridView) myMono.findViewById(R.id.gridlist);
		idleUntil(() -> grid.getChildCount() == 1);
		grid.getChildAt(0).findViewById(R.id.btnshare).performClick();
		// Sharing starts a chooser that wraps the ACTION_SEND intent as its extra.
		Intent chooser = shadowOf(myMono).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/png", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// Compared as File objects, so the same path matches however the uri spells it.
		assertEquals(new File(folder, "Monogram-1000.png"), new File(stream.getPath()));
	}

	@Test
	public void noFolderOrAnUnlistableOneSaysNoneCreated() throws Exception {
		openMyMono();
		assertEquals("No Monogram Created", ShadowToast.getTextOfLatestToast());
		// A file under the folder's name exists but can't be listed.
		assertTrue(folder.createNewFile());
		MyMono myMono = openMyMono();
		// One toast per opening: the missing folder, then the unlistable one.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(0, ((GridView) myMono.findViewById(R.id.gridlist)).getCount());
	}
}
