/*
 * Editor screen. It loads the background into imgBg through the image loader, lets the user stack
 * ClipArt shapes inside layBg, tints the selected shape from a colour list, and renders all of
 * layBg to a PNG. The selected field holds the shape that colour choices go to: it is set when a
 * shape is added or clicked and cleared when the bare area is clicked. Every click comes through
 * the single onClick, including clicks from each added ClipArt. Saving first hides all handles so
 * they are left out of the picture.
 */
package com.zaltefen.monogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bribedor.monogrammaker.R;
import com.bravedex.adapter.SelectmonoAdapter;
import com.bravedex.customviews.ClipArt;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Edits a monogram on the background named by the "File" extra: an asset path when "isUri" is
 * false, a file path otherwise. Shapes from assets/shapes are added as ClipArt views, and the
 * editing area is saved as a PNG into "Monogram Maker" on external storage.
 */
public class MonogramEditor extends Activity implements View.OnClickListener {
	ImageButton btnBack, btnShape, btnColor, btnSave;
	RelativeLayout layBg;
	ImageView imgBg;
	ClipArt selected;
	App app;
	/**
	 * Kept for the anonymous dialog listeners, inside which "this" is the listener rather than the
	 * activity.
	 */
	Activity context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monogram_editor);
		app = (App) getApplication();
		context = this;

		btnBack = (ImageButton) findViewById(R.id.btnback);
		btnShape = (ImageButton) findViewById(R.id.btnshape);
		btnColor = (ImageButton) findViewById(R.id.btncolor);
		btnSave = (ImageButton) findViewById(R.id.btnsave);
		layBg = (RelativeLayout) findViewById(R.id.laybg);
		imgBg = (ImageView) findViewById(R.id.imgbg);

		btnBack.setOnClickListener(this);
		btnShape.setOnClickListener(this);
		btnColor.setOnClickListener(this);
		btnSave.setOnClickListener(this);
		layBg.setOnClickListener(this);

		String file = getIntent().getStringExtra("File");
		boolean isUri = getIntent().getBooleanExtra("isUri", false);
		ImageLoader.getInstance().displayImage((isUri ? "file://" : "assets://") + file, imgBg);

		loadAd();
	}

	/**
	 * Moves the banner the same way as the home screen does: the one shared adView is taken from
	 * its old parent first. It runs from both onCreate and onResume.
	 */
	void loadAd() {
		if (app.adView.getParent() != null) {
			((ViewGroup) app.adView.getParent()).removeView(app.adView);
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.layadd);
		adLayout.addView(app.adView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		adLayout.invalidate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		loadAd();
	}

	/** Hides the handles of every shape in the editing area. */
	void disableAll() {
		// Only ClipArt children are touched; other children of layBg are skipped.
		for (int i = 0; i < layBg.getChildCount(); i++) {
			if (layBg.getChildAt(i) instanceof ClipArt) {
				((ClipArt) layBg.getChildAt(i)).disableAll();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof ClipArt) {
			// A touched shape clicks itself, then shows its own handles again.
			selected = (ClipArt) v;
			disableAll();
		} else if (v == layBg) {
			selected = null;
			disableAll();
		} else if (v == btnBack) {
			finish();
		} else if (v == btnShape) {
			addShape();
		} else if (v == btnColor) {
			chooseColor();
		} else if (v == btnSave) {
			save();
		}
	}

	void addShape() {
		try {
			// The listing holds bare file names without the folder, so the adapter is given
			// "shapes/" to build each path. An IOException from the listing is only logged, and no
			// dialog opens.
			final String[] shapes = getAssets().list("shapes");
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("Select Shape")
					.setAdapter(new SelectmonoAdapter(this, shapes, "shapes/"),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// which indexes the same shapes array that the adapter shows,
									// so the tapped cell and the added shape always match.
									ClipArt clipArt = new ClipArt(context);
									clipArt.setImage(shapes[which]);
									clipArt.setOnClickListener(MonogramEditor.this);
									// disableAll runs before addView, so it leaves the new shape,
									// which becomes selected, untouched.
									disableAll();
									layBg.addView(clipArt);
									selected = clipArt;
								}
							}).show();
			MainActivity.brandAlertDialog(dialog);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void chooseColor() {
		// With no selected shape there is nothing to tint, so no dialog opens.
		if (selected == null) {
			Toast.makeText(this, "Select a shape first.", Toast.LENGTH_SHORT).show();
			return;
		}
		// color_names and color_codes are read as parallel arrays: the tapped name's index picks
		// the code at the same index, which Color.parseColor turns into an int. The two arrays
		// must keep the same length and order.
		final String[] codes = getResources().getStringArray(R.array.color_codes);
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("Select Colour")
				.setItems(R.array.color_names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						selected.setColor(Color.parseColor(codes[which]));
					}
				}).show();
		MainActivity.brandAlertDialog(dialog);
	}

	void save() {
		disableAll();
		// The bitmap matches layBg's laid-out size, and draw renders layBg with all its children,
		// so the file holds exactly what the area shows.
		Bitmap bm = Bitmap.createBitmap(layBg.getWidth(), layBg.getHeight(), Bitmap.Config.ARGB_8888);
		layBg.draw(new Canvas(bm));
		File myDir = new File(Environment.getExternalStorageDirectory() + "/Monogram Maker");
		// The result of mkdirs is not checked; if the folder can't be made, FileOutputStream
		// throws and the "not saved" toast shows.
		myDir.mkdirs();
		// Equal-length millisecond names sort oldest first; MyMono reverses them.
		File file = new File(myDir, "Monogram-" + Calendar.getInstance().getTimeInMillis() + ".png");
		try {
			FileOutputStream out = new FileOutputStream(file);
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			Toast.makeText(this, "Monogram Saved", Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, "Monogram not saved", Toast.LENGTH_SHORT).show();
		}
		// Recycled on both paths, since the bitmap is needed only for compress.
		bm.recycle();
		app.loadInterstitial();
	}
}
