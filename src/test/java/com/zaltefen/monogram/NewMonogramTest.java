/*
 * Tests the new-monogram flow. Camera is picked in the chooser dialog, the camera's output is
 * cropped at the screen's ratio by ImageCropActivity, and the result is handed to MonogramEditor.
 * The tests also cover recreation while the camera runs, the cropper giving up on an empty photo,
 * the toast for Ok without a choice, and CropImageView's window on its own. halves gives a picture
 * whose red and blue halves show where a crop was taken from.
 */
package com.zaltefen.monogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;

import com.bribedor.monogrammaker.R;
import com.bravedex.cropper.CropImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

public class NewMonogramTest extends AppTestBase {
	/** 200x100, red left of x 100 and blue from there. */
	static Bitmap halves() {
		Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		Canvas canvas = new Canvas(bitmap);
		// Clipping to the right half makes drawColor paint only x 100 to 199 blue.
		canvas.clipRect(100, 0, 200, 100);
		canvas.drawColor(Color.BLUE);
		return bitmap;
	}

	NewMonogram openNewMonogram() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.btnnew).performClick();
		return next(home, NewMonogram.class);
	}

	/** The chooser, "Camera", Ok: returns what went to the camera app. */
	static Intent chooseCamera(NewMonogram newMono) {
		newMono.findViewById(R.id.btncamgal).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 is "Camera". The choice is made before Ok, and only Ok starts the capture.
		shadowOf(chooser).clickOnItem(0);
		chooser.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the Ok handler finish before the started intent is read.
		ShadowLooper.idleMainLooper();
		return shadowOf(newMono).getNextStartedActivity();
	}

	@Test
	public void cameraPhotoIsCroppedAndOpensEditor() throws Exception {
		NewMonogram newMono = openNewMonogram();
		Intent capture = chooseCamera(newMono);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		// The camera app writes its photo into EXTRA_OUTPUT and returns no data.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream photo = new FileOutputStream(output.getPath());
		halves().compress(Bitmap.CompressFormat.PNG, 100, photo);
		photo.close();
		// A null data intent is what the camera returns after writing to EXTRA_OUTPUT.
		shadowOf(newMono).receiveResult(capture, Activity.RESULT_OK, null);

		// peek leaves the crop request queued for next, and the test keeps it to answer later as
		// if the cropper had returned.
		Intent cropRequest = shadowOf(newMono).peekNextStartedActivity();
		ImageCropActivity crop = next(newMono, ImageCropActivity.class);
		CropImageView cropView = (CropImageView) crop.findViewById(R.id.cropImageView);
		// The cropper loads its image in the background, so the test waits for it.
		idleUntil(() -> cropView.getDrawable() != null);
		crop.findViewById(R.id.btndone).performClick();
		// Saving the crop finishes the cropper asynchronously.
		idleUntil(crop::isFinishing);

		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		Intent result = shadowOf(crop).getResultIntent();
		File saved = new File(result.getData().getPath());
		assertEquals(new File(android.os.Environment.getExternalStorageDirectory(), ".Monogram-Maker-Temp"),
				saved.getParentFile());
		// The temp file lies in a hidden folder on external storage, named "Temp-" with digits.
		assertTrue(saved.getName().matches("Temp-\\d+\\.png"));
		// The largest window of the screen's ratio, centred: 100 high, in the photo's own pixels.
		Bitmap cropped = BitmapFactory.decodeFile(saved.getPath());
		// The photo is wider than the screen's ratio, so the height stays at 100 and the width
		// follows the ratio by integer division; a 480x800 display, for example, would give
		// 100*480/800 = 60.
		int width = 100 * MainActivity.size[0] / MainActivity.size[1];
		assertEquals(width, cropped.getWidth());
		assertEquals(100, cropped.getHeight());
		assertEquals(Color.RED, cropped.getPixel(2, 50));
		// The window is centred on x 100, where red meets blue, so the colour changes at its
		// middle. Each check sits 2 or 3 pixels away from the edges and the middle to absorb
		// rounding.
		assertEquals(Color.RED, cropped.getPixel(width / 2 - 2, 50));
		assertEquals(Color.BLUE, cropped.getPixel(width / 2 + 2, 50));
		assertEquals(Color.BLUE, cropped.getPixel(width - 3, 50));

		// Answering the kept crop request with the cropper's own result makes NewMonogram open the
		// editor on the saved file, flagged as a path.
		shadowOf(newMono).receiveResult(cropRequest, Activity.RESULT_OK, result);
		Intent editor = shadowOf(newMono).getNextStartedActivity();
		assertEquals(MonogramEditor.class.getName(), editor.getComponent().getClassName());
		assertEquals(saved.getPath(), editor.getStringExtra("File"));
		assertTrue(editor.getBooleanExtra("isUri", false));
	}

	@Test
	public void cameraResultWithoutDataAfterRecreationCropsTheOutputFile() throws Exception {
		Activity home = launch();
		home.findViewById(R.id.btnnew).performClick();
		ActivityController<NewMonogram> controller = Robolectric.buildActivity(NewMonogram.class,
				shadowOf(home).getNextStartedActivity()).setup();
		Uri output = chooseCamera(controller.get()).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The system rebuilds the screen while the camera runs, and the camera returns an empty intent.
		Thread.sleep(5);
		NewMonogram newMono = controller.recreate().get();
		shadowOf(newMono).callOnActivityResult(0, Activity.RESULT_OK, new Intent());
		// The cropper must get the same uri that the camera was given, even though the screen was
		// rebuilt in between.
		assertEquals(output, shadowOf(newMono).getNextStartedActivity().getData());
	}

	@Test
	public void cropperGivesUpOnEmptyPhotoAndEachShowsItsOwnLoading() throws Exception {
		NewMonogram newMono = openNewMonogram();
		// The camera app returns without writing its photo.
		shadowOf(newMono).receiveResult(chooseCamera(newMono), Activity.RESULT_OK, null);
		ImageCropActivity empty = next(newMono, ImageCropActivity.class);
		// Once the cropper starts, its loading dialog is the latest dialog.
		Dialog loading = ShadowDialog.getLatestDialog();
		// Done while the cropper has no image calls the save off.
		empty.findViewById(R.id.btndone).performClick();
		// Done leaves the button enabled, and the cropper then finishes cancelled, shows a toast
		// and closes its loading dialog.
		assertTrue(empty.findViewById(R.id.btndone).isEnabled());
		idleUntil(empty::isFinishing);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
		assertEquals("Unable to load image.", ShadowToast.getTextOfLatestToast());
		assertFalse(loading.isShowing());

		shadowOf(newMono).receiveResult(chooseCamera(newMono), Activity.RESULT_OK, null);
		ImageCropActivity second = next(newMono, ImageCropActivity.class);
		// The second cropper's loading dialog belongs to it, not to the finished first one; the
		// dialog's context wraps the activity, hence getBaseContext.
		assertEquals(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
	}

	@Test
	public void okWithoutChoiceSaysSo() throws Exception {
		NewMonogram newMono = openNewMonogram();
		newMono.findViewById(R.id.btncamgal).performClick();
		// Ok with no item picked must start nothing and only show a toast.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("You have not selected any option.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(newMono).getNextStartedActivity());
	}

	@Test
	public void cropWindowKeepsRatioAndStaysOnImageWhenMoved() {
		// Built directly with null attrs and laid out by hand at 400x200, twice the 200x100
		// bitmap, so one image pixel is two view pixels.
		CropImageView view = new CropImageView(RuntimeEnvironment.getApplication(), null);
		view.setImageBitmap(halves());
		view.setFixedAspectRatio(true);
		// At 1:1 on 200x100, the window starts at (50,0)-(150,100).
		view.setAspectRatio(1, 1);
		view.layout(0, 0, 400, 200);
		long time = SystemClock.uptimeMillis();
		// The down only records the start point.
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 200, 100, 0));
		// 60 view pixels are 30 image pixels: the window moves from x 50 to 20.
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 140, 100, 0));
		// A layout pass sets the same ratio again and keeps the window where it is.
		view.setAspectRatio(1, 1);
		Bitmap moved = view.getCroppedImage();
		// After the move the window covers x 20 to 120, so bitmap x 100 falls at crop x 80: red up
		// to 79 and blue from 80.
		assertEquals(100, moved.getWidth());
		assertEquals(100, moved.getHeight());
		assertEquals(Color.RED, moved.getPixel(79, 50));
		assertEquals(Color.BLUE, moved.getPixel(80, 50));
		// Far past the right edge, the window stops at it.
		view.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 2000, 100, 0));
		Bitmap edge = view.getCroppedImage();
		assertEquals(Color.BLUE, edge.getPixel(0, 50));
		// Pixel 99 is not transparent, so the window ends on the image and not past it.
		assertFalse(edge.getPixel(99, 50) == 0);
	}
}
