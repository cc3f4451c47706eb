/*
 * Starts a new monogram, either from a photo or from a built-in background. For a photo, a
 * Camera/Gallery chooser prepares an intent and a temp file named from date. Ok launches that
 * intent with request code 0 or 1, and the returned image goes to ImageCropActivity with request
 * code 2. A successful crop opens MonogramEditor with the cropped file's path and isUri set to
 * true, while the add-new button opens it directly on background/bw67.png with isUri set to false.
 */
package com.zaltefen.monogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bribedor.monogrammaker.R;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;

public class NewMonogram extends Activity implements View.OnClickListener,
DialogInterface.OnClickListener {
	ImageButton btnBack, btnCamGal, btnAddNew;

	App app;
	Activity context;
	/**
	 * Set when a chooser item is clicked and launched by Ok; null means nothing has been chosen
	 * yet, which Ok reports with a toast.
	 */
	Intent iNext;

	String[] basiclist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_mono);
		// date names the temp file. It is refreshed each time the chooser opens, and getTempUri
		// must see the same value later in onActivityResult, also when the screen is rebuilt.
		date = savedInstanceState == null ? Calendar.getInstance().getTimeInMillis()
				: savedInstanceState.getLong("date");
		app = (App) getApplication();
		context = this;

		btnBack = (ImageButton) findViewById(R.id.btnback);
		btnCamGal = (ImageButton) findViewById(R.id.btncamgal);
		btnAddNew = (ImageButton) findViewById(R.id.btnaddnew);

		btnBack.setOnClickListener(this);
		btnCamGal.setOnClickListener(this);
		btnAddNew.setOnClickListener(this);

		loadAd();
	}

	void loadAd() {
		if(app.adView.getParent()!=null) {
			((ViewGroup)app.adView.getParent()).removeView(app.adView);
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.layadd);
		adLayout.addView(app.adView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

		adLayout.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("date", date);
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();

		} else if (v == btnCamGal) {
			// A new timestamp each time the chooser opens gives each capture its own temp file
			// name.
			date = Calendar.getInstance().getTimeInMillis();
			iNext = null;
			AlertDialog.Builder ab = new AlertDialog.Builder(this);
			ab.setTitle("Select Any");
			ab.setSingleChoiceItems(new String[] { "Camera", "Gallery" }, -1,
					this);
			ab.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (iNext != null) {
						// Mode, set by the last item picked, doubles as the request code that
						// onActivityResult switches on.
						startActivityForResult(iNext, Mode);
					} else {
						Toast.makeText(context,
								"You have not selected any option.",
								Toast.LENGTH_LONG).show();
					}
				}
			});
			ab.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					iNext = null;
				}});
			AlertDialog dialog = ab.create();
			dialog.show();
			MainActivity.brandAlertDialog(dialog);
		}
		if (v == btnAddNew) {
			// This path skips the cropper and starts the editor without waiting for a result.
			iNext = new Intent(this, MonogramEditor.class);
			iNext.putExtra("File", "background/bw67.png");
			iNext.putExtra("isUri", false);
			startActivity(iNext);
		}
	}

	/**
	 * 0 for camera and 1 for gallery; the same value is used as the request code.
	 */
	int Mode;
	Long date;

	@Override
	public void onClick(DialogInterface dialog, int which) {

		// Picking an item does not close the dialog. Each pick rebuilds iNext and Mode, so the
		// last pick before Ok wins, and each pick creates the temp file through getTempUri.
		if (which == 0) {
			iNext = new Intent("android.media.action.IMAGE_CAPTURE");
			iNext.putExtra("return-data", true);
			// The camera writes its photo to this file, which onActivityResult finds again from
			// the same date.
			iNext.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			Mode = 0;
		}

		if (which == 1) {
			iNext = new Intent(
					Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			iNext.setType("image/*");
			iNext.putExtra("return-data", true);
			iNext.putExtra(MediaStore.EXTRA_OUTPUT, getTempUri());
			Mode = 1;
		}
	}

	private Uri getTempUri() {
		File file = getTempFile();
		// Null when external storage isn't mounted; EXTRA_OUTPUT is then null, and
		// onActivityResult logs that no image was found.
		return file == null ? null : Uri.fromFile(file);
	}

	private File getTempFile() {
		File file;
		if (isSDCARDMounted()) {

			file = new File(Environment.getExternalStorageDirectory(), "temp_"
					+ date + ".png");
			try {
				// createNewFile returns false when the file already exists, as on repeated calls
				// for the same date, and the existing file is returned unchanged.
				if (file.createNewFile()) {
					Log.e("MainActivity", "File created succesfully...");
				}
			} catch (IOException e) {
				Toast.makeText(this, "File I/O issue occured",
						Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(this, "SD card not found...", Toast.LENGTH_SHORT)
					.show();
			file = null;
		}
		return file;

	}

	@SuppressWarnings("deprecation")
	private boolean isSDCARDMounted() {

		String status = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		return false;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri;
		switch (requestCode) {
		case 0:
			
			// Send the captured image to the cropper
			if (resultCode == RESULT_OK) {
				// A URI returned in the result intent takes priority over the temp file.
				if (data != null && data.getData() != null) {
					uri = data.getData();
					performCrop(uri);
					Log.e("OnActivityRes Cam", "No data");							
				} else {							
					// Without a data URI, falls back to the EXTRA_OUTPUT file, whose path is rebuilt
					// from date.
					if (getTempUri() != null) {
						uri = getTempUri();
						performCrop(uri);
					} else {
						Log.e("New Mono", "No Image Found");
					}
				}
			} else {
				Log.e("MainActivity",
						"OnActivityResult:PIC_PICTURE: result code != RESULT_OK");
			}
			break;

		case 1:
			
			// Send the picked image to the cropper
			if (resultCode == RESULT_OK) {
				if (data != null && data.getData() != null) {
					uri = data.getData();
					performCrop(uri);
					Log.e("OnActivityRes Cal", "No data");							
				} else {							
					if (getTempUri() != null) {
						uri = getTempUri();
						performCrop(uri);
					} else {
						Log.e("New Mono", "No Image Found");
					}
				}
			} else {
				Log.e("MainActivity",
						"OnActivityResult:PIC_PICTURE: result code != RESULT_OK");
			}
			break;
		case 2:
			// ImageCropActivity returns RESULT_OK only with a non-null file URI, so getData is set
			// here and its encoded path is the saved PNG's path.
			if (resultCode == RESULT_OK) {
			iNext = new Intent(this, MonogramEditor.class);
			iNext.putExtra("File", data.getData().getEncodedPath()+"");
			iNext.putExtra("isUri", true);
			startActivity(iNext);
			}
			break;
		default:
			break;
		}
	}

	private void performCrop(Uri imagePath) {
		// The crop screen receives MainActivity.size as explicit extras, the same values it would
		// fall back to without them.
		Intent cropIntent = new Intent(context, ImageCropActivity.class);
		cropIntent.setData(imagePath);
		cropIntent.putExtra("aspectX", MainActivity.size[0]);
		cropIntent.putExtra("aspectY", MainActivity.size[1]);
		startActivityForResult(cropIntent, 2);
	}
}
