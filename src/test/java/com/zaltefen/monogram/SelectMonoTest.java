/*
 * Goes from the home screen's select button to SelectMono, waits for its grid, taps the second
 * background and checks that the editor starts with that asset's path. It then checks that the
 * back button closes the screen.
 */
package com.zaltefen.monogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.bribedor.monogrammaker.R;

import org.junit.Test;

public class SelectMonoTest extends AppTestBase {
	@Test
	public void tappedBackgroundOpensEditor() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.btnselect).performClick();
		SelectMono select = next(home, SelectMono.class);
		GridView grid = (GridView) select.findViewById(R.id.gridlist);
		String[] names = select.getAssets().list("monogrambgs");
		// Waits for one cell per asset, for the progress dialog to close and for the tapped cell's
		// image to be set.
		idleUntil(() -> grid.getChildCount() == names.length && !select.progressDialog.isShowing()
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.imgsub1)).getDrawable() != null);

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent editor = shadowOf(select).getNextStartedActivity();
		assertEquals(MonogramEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals("monogrambgs/" + names[1], editor.getStringExtra("File"));
		// A default of true makes a missing extra fail too.
		assertFalse(editor.getBooleanExtra("isUri", true));

		select.findViewById(R.id.btnback).performClick();
		assertTrue(select.isFinishing());
	}
}
