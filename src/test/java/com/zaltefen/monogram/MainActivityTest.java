/*
 * Tests the home screen. Launching must create App, place the banner, initialise the image loader
 * and record the display size, and each button must start its own screen. brandAlertDialog must
 * colour a dialog's title and leave a dialog without a title showing.
 */
package com.zaltefen.monogram;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.bribedor.monogrammaker.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;

public class MainActivityTest extends AppTestBase {
	@Test
	public void startShowsBannerAndOpensEachScreen() throws Exception {
		Activity home = launch();
		assertTrue(home instanceof MainActivity);
		App app = (App) home.getApplication();
		// The banner's parent being layadd shows that loadAd ran once App had made the view.
		assertEquals(home.findViewById(R.id.layadd), app.adView.getParent());
		assertTrue(ImageLoader.getInstance().isInited());
		DisplayMetrics dm = home.getResources().getDisplayMetrics();
		// size must equal the display metrics, in pixels.
		assertArrayEquals(new int[] { dm.widthPixels, dm.heightPixels }, MainActivity.size);

		home.findViewById(R.id.btnnew).performClick();
		// next checks the class and consumes the intent, so each click is matched only to the
		// intent it started.
		next(home, NewMonogram.class);
		home.findViewById(R.id.btnselect).performClick();
		next(home, SelectMono.class);
		home.findViewById(R.id.btnmymono).performClick();
		next(home, MyMono.class);
	}

	@Test
	public void brandAlertDialogColoursTitleAndLeavesUntitledDialog() throws Exception {
		Activity home = launch();
		AlertDialog dialog = new AlertDialog.Builder(home).setTitle("Title").setMessage("Text").show();
		MainActivity.brandAlertDialog(dialog);
		TextView title = (TextView) dialog.findViewById(
				home.getResources().getIdentifier("alertTitle", "id", "android"));
		assertEquals(home.getResources().getColor(R.color.brand), title.getCurrentTextColor());

		// For the untitled dialog, the test only requires that brandAlertDialog doesn't throw and
		// the dialog stays shown.
		AlertDialog untitled = new AlertDialog.Builder(home).setMessage("Text").show();
		MainActivity.brandAlertDialog(untitled);
		assertTrue(untitled.isShowing());
	}
}
