/*
 * Shows a grid of the images in the "monogrambgs" asset folder; tapping one opens MonogramEditor
 * with that asset's path. onCreate wires the views and starts BindGrid. BindGrid lists the assets
 * and sets the adapter on the UI thread behind a non-cancelable progress dialog. It then waits on
 * a worker thread for the adapter's areAllItemsEnabled to turn true before dismissing the dialog.
 * The shared ad view held by App is moved into this screen's layout on create and on every resume.
 */
package com.zaltefen.monogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bribedor.monogrammaker.R;
import com.bravedex.adapter.SelectmonoAdapter;

public class SelectMono extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	SelectmonoAdapter adapter;
	GridView gridMono;

	ImageButton btnBack;
	String basiclist[];

	Activity context;
	Intent iNext;
	ProgressDialog progressDialog;
	App app;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectmono);
		app = ((App) getApplication());
		context = this;
		// An OutOfMemoryError during setup shows a toast and closes the screen. Any other
		// exception is caught with no action.
		try {
			
			iNext = null;
			progressDialog = new ProgressDialog(this);
			btnBack = (ImageButton) findViewById(R.id.btnback);
			gridMono = (GridView) findViewById(R.id.gridlist);			
			new BindGrid().execute();
			
			btnBack.setOnClickListener(this);			
			gridMono.setOnItemClickListener(this);
			loadAd();

		} catch (OutOfMemoryError ex) {
			Toast.makeText(context, "Low Memory, Restart App.",
					Toast.LENGTH_SHORT).show();
			finish();
		} catch (Exception e) {

		}

	}
	/**
	 * A view can have only one parent, so the shared ad view is detached from whichever layout
	 * holds it before it is added to layadd.
	 */
	void loadAd() {
		if (app.adView.getParent() != null) {
			((ViewGroup) app.adView.getParent()).removeView(app.adView);
		}
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.layadd);		
		adLayout.addView(app.adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		adLayout.invalidate();
	}

	private class BindGrid extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setTitle("Please Wait..");
			progressDialog.setMessage("Streaming Monogram...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			MainActivity.brandAlertDialog(progressDialog);
			// Listing assets and setting the adapter happen here, on the UI thread, because
			// setAdapter changes the GridView.
			try {
				System.gc();				
				AssetManager mngr = getAssets();					
				basiclist = mngr.list("monogrambgs");					
				adapter = new SelectmonoAdapter(context, basiclist,"monogrambgs/");
				gridMono.setAdapter(adapter);
				
			} catch (Exception exception) {
				
			}
		}

		/**
		 * Runs on a worker thread, so the progress dialog stays on screen while the loop spins
		 * until the adapter reports every item enabled.
		 */
		@Override
		protected Void doInBackground(Void... arg0) {
			// Wait until the adapter reports all items ready
			while (!adapter.areAllItemsEnabled()) {
				
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Called on the UI thread once the wait has ended, so dismissing the dialog here is
			// the final step of BindGrid.
			progressDialog.dismiss();			
		}
	}

	@Override
	public void onClick(View view) {
		if (view == btnBack) {
			finish();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Toast.makeText(this, "Low Memory", Toast.LENGTH_LONG).show();
	}

	

	
	@Override
	protected void onResume() {
		super.onResume();		
		// Clears the last launch intent each time the screen returns to the foreground.
		iNext = null;	
		loadAd();
	}

	

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The file name comes from the tag of the tapped cell's imgsub1 ImageView and is prefixed
		// with this folder. For example, tag "a.png" sends "monogrambgs/a.png" with isUri false.
		final String dir = "monogrambgs/";
		
		FrameLayout lay = (FrameLayout) view;
		ImageView imgFooter = (ImageView) lay.findViewById(R.id.imgsub1);
		String fileName = imgFooter.getTag().toString();
		iNext = new Intent(context, MonogramEditor.class);
		iNext.putExtra("File", dir + fileName);
		iNext.putExtra("isUri", false);
		startActivity(iNext);

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Each window focus change makes the adapter rebind the visible grid cells.
		adapter.notifyDataSetChanged();
	}

}
