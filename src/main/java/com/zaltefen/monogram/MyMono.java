/*
 * Shows the saved monograms in a grid. On each resume it lists the "Monogram Maker" folder on
 * external storage into the static files list, sorts it in reverse name order and sets a new
 * MyMonoAdapter on the grid. A toast appears when the folder is missing or empty. The app's shared
 * banner is moved into this screen's layout on create and on every resume.
 */
package com.zaltefen.monogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bribedor.monogrammaker.R;
import com.bravedex.adapter.MyMonoAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MyMono extends Activity implements View.OnClickListener {
	/**
	 * Static, so it outlives this activity instance. It is replaced with a new list on each resume
	 * when the folder exists, and left unchanged when it doesn't.
	 */
	public static ArrayList<String> files;
	ImageButton btnBack;
	GridView gridMono;
	MyMonoAdapter adapter;
	App app;
	Activity context;
	Intent iNext;

	String[] basiclist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymono);
		app = (App) getApplication();
		context = this;
		try {
			iNext = null;
			// Created once here and reused by every onResume.
			progressDialog = new ProgressDialog(this);
			btnBack = (ImageButton) findViewById(R.id.btnback);
			gridMono = (GridView) findViewById(R.id.gridlist);
			btnBack.setOnClickListener(this);
			loadAd();
		} catch (OutOfMemoryError p) {
			Toast.makeText(context, "Low Memory, Restart App.", Toast.LENGTH_SHORT)
					.show();
			finish();
		} catch (Exception e) {

		}
	}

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
	public void onLowMemory() {
		super.onLowMemory();
		Toast.makeText(this, "Low Memory", Toast.LENGTH_LONG).show();

	}

	@Override
	protected void onResume() {
		super.onResume();
		System.gc();
		// Listing the folder on each resume means monograms saved on another screen appear when
		// the user returns here.
		File myDir = new File(Environment.getExternalStorageDirectory()
				.toString() + "/Monogram Maker");
		if (!myDir.exists()) {
			Toast.makeText(this, "No Monogram Created", Toast.LENGTH_LONG)
					.show();
		} else {
			files = new ArrayList<String>();
			// list() is null when the folder can't be read, which then counts as empty.
			String[] names = myDir.list();
			if (names != null)
				files.addAll(Arrays.asList(names));
			if (files.isEmpty()) {
				Toast.makeText(this, "No Monogram Created", Toast.LENGTH_LONG)
						.show();
			}

			// Newest first
			Collections.sort(files);
			// Sorting ascending and then reversing gives descending name order; for example, a, c,
			// b becomes c, b, a.
			Collections.reverse(files);

			progressDialog.setTitle("Please Wait..");
			progressDialog.setMessage("Streaming Monogram...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			MainActivity.brandAlertDialog(progressDialog);

			// Built only after files has been filled and sorted.
			adapter = new MyMonoAdapter(context);

			gridMono.setAdapter(adapter);
			progressDialog.dismiss();
		}

		loadAd();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
	}

	ProgressDialog progressDialog;

}
