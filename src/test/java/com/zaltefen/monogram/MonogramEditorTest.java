/*
 * Tests the editor end to end on a fixed 480x800 mdpi screen. The tests reach it from home through
 * New, add shapes from the first asset, tint, save, select and delete with the handles, and rotate
 * and resize a shape. The helpers drive the real dialogs through Robolectric shadows and wait on
 * the image loader with idleUntil before asserting.
 */
package com.zaltefen.monogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.monogrammaker.R;
import com.bravedex.customviews.ClipArt;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A fixed screen makes shape positions and the pixel coordinates read from the saved picture
 * repeatable; at mdpi one dp is one pixel.
 */
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class MonogramEditorTest extends AppTestBase {
	MonogramEditor editor;
	RelativeLayout area;

	/** From the home screen: New, then "add new", which opens the plain background. */
	void openEditor() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.btnnew).performClick();
		NewMonogram newMono = next(home, NewMonogram.class);
		newMono.findViewById(R.id.btnaddnew).performClick();
		editor = next(newMono, MonogramEditor.class);
		// "add new" passes this plain background from assets.
		assertEquals("background/bw67.png", editor.getIntent().getStringExtra("File"));
		area = (RelativeLayout) editor.findViewById(R.id.laybg);
		// The loader sets the background off the main thread, so the test waits until it arrives.
		idleUntil(() -> ((ImageView) editor.findViewById(R.id.imgbg)).getDrawable() != null);
	}

	ClipArt addShape() throws Exception {
		editor.findViewById(R.id.btnshape).performClick();
		// Item 0 is the first name listed in assets/shapes, and the new ClipArt is the area's last
		// child.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ClipArt clipArt = (ClipArt) area.getChildAt(area.getChildCount() - 1);
		ImageView image = (ImageView) clipArt.findViewById(R.id.image);
		// Waits until the shape's image is loaded and carries a colour filter, which the colour
		// assertions rely on.
		idleUntil(() -> image.getDrawable() != null && image.getDrawable().getColorFilter() != null);
		return clipArt;
	}

	static void drag(View handle, int fromX, int fromY, int toX, int toY) {
		long time = SystemClock.uptimeMillis();
		// Sends only a down and one move with the same timestamp, so the handle sees a single step
		// from (fromX, fromY) to (toX, toY).
		handle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, toX, toY, 0));
	}

	void colour(int item) {
		editor.findViewById(R.id.btncolor).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void addColourAndSaveWritesPicture() throws Exception {
		openEditor();
		addShape();
		colour(0);
		editor.findViewById(R.id.btnsave).performClick();

		assertEquals("Monogram Saved", ShadowToast.getTextOfLatestToast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Monogram Maker").listFiles();
		// Exactly one file is expected, because storage starts empty in every test.
		assertEquals(1, saved.length);
		Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
		// The picture has layBg's width because save draws the area at its laid-out size.
		assertEquals(area.getWidth(), picture.getWidth());
		// The shape's centre: its grey (0.33 of #9FA8DA's sum, 180), plus the red tint.
		int shape = picture.getPixel(200, 200);
		assertEquals(255, Color.red(shape));
		assertTrue(Color.green(shape) > 170 && Color.green(shape) < 190);
		// Below the shape, the background.
		assertEquals(0xFFF5F5F5, picture.getPixel(picture.getWidth() / 2, picture.getHeight() - 20));
		// This log line shows that the banner's ad request ran and got no fill in the test
		// environment.
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("onAdFailedToLoad (No fill)")));
	}

	@Test
	public void touchSelectsAreaClickDeselectsAndCloseDeletes() throws Exception {
		openEditor();
		ClipArt first = addShape();
		ClipArt second = addShape();
		long time = SystemClock.uptimeMillis();
		// A touch down on one shape's image selects it and shows only its handles; the other
		// shape's handles are hidden.
		first.findViewById(R.id.image).dispatchTouchEvent(
				MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, first.findViewById(R.id.close).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.close).getVisibility());
		colour(2);
		// The image's tag holds the applied colour: item 2 maps to its colour code, while the
		// untouched shape keeps 0.
		assertEquals(Color.parseColor("#0000FF"), first.findViewById(R.id.image).getTag());
		assertEquals(0, second.findViewById(R.id.image).getTag());

		// Clicking the bare area clears the selection, so the colour button then answers with a
		// toast instead of a dialog.
		area.performClick();
		assertEquals(View.INVISIBLE, first.findViewById(R.id.close).getVisibility());
		editor.findViewById(R.id.btncolor).performClick();
		assertEquals("Select a shape first.", ShadowToast.getTextOfLatestToast());

		first.findViewById(R.id.close).performClick();
		// Closing the first shape removes it, and the second drops from index 2 to 1, one child
		// still ahead of it.
		assertEquals(1, area.indexOfChild(second));
		assertEquals(-1, area.indexOfChild(first));
	}

	@Test
	public void rotatedShapeScalesAlongItsOwnAxes() throws Exception {
		openEditor();
		ClipArt clipArt = addShape();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clipArt.getLayoutParams();
		int width = clipArt.getWidth(), height = clipArt.getHeight(), top = params.topMargin;
		// x, y is the shape's centre in the area, taken from its margins and half its size.
		int x = params.leftMargin + width / 2, y = top + height / 2;
		// A quarter turn clockwise: from right of the centre to below it.
		drag(clipArt.findViewById(R.id.rotate), x + 100, y, x, y + 100);
		assertEquals(90f, clipArt.getRotation(), 0f);
		// A drag to the right now runs against the shape's height, which shrinks by twice the drag.
		drag(clipArt.findViewById(R.id.zoom), 0, 0, 40, 0);
		// The width is unchanged, the height loses 80 = 2 * 40, and the top margin grows by 40, so
		// the shape stays centred on the same vertical point.
		assertEquals(width, params.width);
		assertEquals(height - 80, params.height);
		assertEquals(top + 40, params.topMargin);
	}
}
