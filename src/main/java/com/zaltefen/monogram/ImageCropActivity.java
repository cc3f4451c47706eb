/*
 * Lets the user crop one image to a fixed aspect ratio and returns the result to the caller. The
 * image URI arrives as the intent's data and is loaded through the shared image loader into
 * dummyIV. Once it is decoded, the bitmap goes into the CropImageView and both views are resized
 * to fit it. The ratio comes from the aspectX and aspectY extras and is reapplied on every layout
 * pass. Tapping done runs SaveMonogram, which writes the crop as a PNG on external storage and
 * returns its file URI with RESULT_OK, or RESULT_CANCELED if writing failed.
 */
package com.zaltefen.monogram;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bribedor.monogrammaker.R;
import com.bravedex.adapter.MyMonoAdapter;
import com.bravedex.cropper.CropImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

public class ImageCropActivity extends Activity implements View.OnClickListener {
	ImageButton btnBack, btnDone;
	CropImageView cropImageView;
	MyMonoAdapter adapter;
	App app;
	Activity context;
	ImageView dummyIV;

	Uri fileUri; // generic object url of file..
	/**
	 * Counts failed loads; it lives on the activity so the count carries across the recursive
	 * loadImage calls.
	 */
	int retries;
	

	@Override
	protected void onCreate(  Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_crop);
		
		
		app = (App) getApplication();
		context = this;
		try {
			btnBack = (ImageButton) findViewById(R.id.btnback);
			btnDone = (ImageButton) findViewById(R.id.btndone);
			cropImageView= (CropImageView) findViewById(R.id.cropImageView);
			dummyIV = (ImageView) findViewById(R.id.dummy_iv);
			
			fileUri = getIntent().getData();
			
			
			loadImage(fileUri);
			
			btnBack.setOnClickListener(this);
			btnDone.setOnClickListener(this);
			
			
			
			// The ratio is applied on every layout change rather than once, so it is set again
			// after each relayout, including the one caused by resizing the view in
			// onLoadingComplete.
			cropImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener(){

				@Override
				public void onLayoutChange(View v, int left, int top,
						int right, int bottom, int oldLeft, int oldTop,
						int oldRight, int oldBottom) {
					// The caller's extras take precedence; MainActivity.size is used only when an
					// extra is missing.
					int xA = getIntent().getIntExtra("aspectX",MainActivity.size[0]);
					int yA  = getIntent().getIntExtra("aspectY",MainActivity.size[1]);
					// The log shows the reduced ratio: for example, 4 and 6 share a gcd of 2 and
					// print as x2 y3. The cropper still gets the raw 4 and 6.
					Log.e("Image Crop",fileUri + " at x" + xA/gcd(xA, yA) + " y" + yA/gcd(xA, yA));
					cropImageView.setAspectRatio(xA,yA);
				}});

			loadAd();
			
			
		} catch (OutOfMemoryError p){
			Toast.makeText(context, "Low Memory, Restart App.", Toast.LENGTH_SHORT).show();
			p.printStackTrace();
			finish();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	int gcd(int a, int b) {
	    // Euclid's algorithm: gcd(4, 6) calls gcd(6, 4), then gcd(4, 2), then gcd(2, 0), which
	    // returns 2.
	    return b == 0 ? a : gcd(b, a % b);
	}
	
	@Override
	public void onBackPressed() {
		// The back key reports RESULT_CANCELED explicitly. The back button in onClick only
		// finishes, which Android also reports as RESULT_CANCELED because no result was set.
		setResult(RESULT_CANCELED);
		finish();
	}
	/**
	 * IN_SAMPLE_INT decodes with an integer subsample factor, so large photos shrink toward the
	 * target view's size. considerExifParams applies the photo's EXIF orientation.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
	.resetViewBeforeLoading(true)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.considerExifParams(true)
	.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
	.bitmapConfig(Bitmap.Config.ARGB_8888)
	.build();

	void loadImage(final Uri uri) {
		// The URI is passed as a string because the loader takes string URIs. The callbacks use
		// the activity's progressDialog field, not the one inside SaveMonogram.
		ImageLoader.getInstance().displayImage(uri+"", dummyIV,options, new ImageLoadingListener(){

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Each screen creates its dialog once, then reuses it across loads.
				if(progressDialog == null){
					progressDialog = ProgressDialog.show(context, "Please Wait!", "Loading Image", true, false);
				}
				MainActivity.brandAlertDialog(progressDialog);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				// Retries the same URI up to three times, then gives up and closes.
				if (retries++ < 3) {
					loadImage(uri);
				} else {
					progressDialog.dismiss();
					Toast.makeText(context, "Unable to load image.", Toast.LENGTH_SHORT).show();
					finish();
				}
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				// The layout work is posted to the view so it runs on the UI thread with the
				// view's measured size. The dialog is dismissed right after posting, without
				// waiting for the runnable.
				cropImageView.post(new Runnable(){

					@Override
					public void run() {
						cropImageView.setImageBitmap(loadedImage);
						cropImageView.setFixedAspectRatio(true);
						// Fit the image into the view while keeping its aspect ratio
						float bmpRet = loadedImage.getWidth() * 1.0f / loadedImage.getHeight();
						float imgRet = cropImageView.getWidth() * 1.0f / cropImageView.getHeight();
						
						int w , h;
						if(bmpRet > imgRet)
						{
							w = cropImageView.getWidth();
							h = (loadedImage.getHeight()*w)/loadedImage.getWidth();
						}
						else if(bmpRet < imgRet)
						{
							h = cropImageView.getHeight();
							w = (loadedImage.getWidth()*h)/loadedImage.getHeight();
						}
						else
						{
							w = cropImageView.getWidth();
							h = cropImageView.getHeight();
						} 
						// The same centered size goes to dummyIV and the cropper, so both cover
						// exactly the scaled image area.
						FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(w,h);
						fp.gravity = Gravity.CENTER;
						dummyIV.setLayoutParams(fp);
						cropImageView.setLayoutParams(fp);
						cropImageView.invalidate();
						Log.e("Image Loader", "Loading Completed at W:"+w+" H:"+h);
					}
				});
				
				progressDialog.dismiss();

			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load starts over with the same URI and does not change retries.
				loadImage(uri);
			}});
	}



	void loadAd() {
		// The single AdView from App can have only one parent, so it is removed from whichever
		// screen last held it before being added here. This runs in onCreate and again on every
		// resume.
		if(app.adView.getParent()!=null) {
			((ViewGroup)app.adView.getParent()).removeView(app.adView);
		}

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.layadd);
		adLayout.addView(app.adView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));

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
		loadAd();
	}

	@Override
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
		if(v == btnDone) {
			// Disabled so a second tap cannot start another save. It is re-enabled only when the
			// cropper has no image yet, since otherwise the task finishes the activity.
			btnDone.setEnabled(false);
			SaveMonogram save = new SaveMonogram();
			save.execute();

		}

	}

	ProgressDialog progressDialog;

	/**
	 * Reads the crop on the UI thread in onPreExecute, writes it to a file in doInBackground and
	 * returns the result in onPostExecute. A new instance is made for each tap on done.
	 */
	private class SaveMonogram extends AsyncTask<Void, Void, Void>
	{ Bitmap bm = null;
	/**
	 * This shadows the progressDialog of the outer class.
	 */
	ProgressDialog progressDialog;
	Uri contentUri;
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = ProgressDialog.show(ImageCropActivity.this.context, "Please Wait..", "Saving Croped Image...", false);
		MainActivity.brandAlertDialog(progressDialog);
		if(bm!=null) {
			bm.recycle();
			bm = null;
		}
		// The cropper returns null while it has no image, and the save is then called off.
		bm = cropImageView.getCroppedImage();
		if(bm==null) {
			progressDialog.dismiss();
			btnDone.setEnabled(true);
			// A task cancelled before doInBackground gets onCancelled instead of onPostExecute, so
			// the activity stays open for another try.
			cancel(false);
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		String root = Environment.getExternalStorageDirectory().toString();
		// The leading dot names a hidden folder. mkdirs returns false when the folder already
		// exists, and that is the value logged then.
		File myDir = new File(root + "/.Monogram-Maker-Temp");    
		Log.e("Creating Dir", myDir.mkdirs()+"");
		// Millisecond timestamp names keep successive saves apart, as in Temp-<millis>.png; an
		// existing file with that name is deleted first.
		String fname = "Temp-"+ Calendar.getInstance().getTimeInMillis() +".png";
		File file = new File(myDir, fname);
		if (file.exists ()) file.delete (); 
		try {
			FileOutputStream out = new FileOutputStream(file);	            	          		
			// PNG is lossless, so the quality value of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);	            
			out.flush();
			out.close();
			// contentUri is set only after the write succeeds; any exception leaves it null, which
			// onPostExecute turns into RESULT_CANCELED.
			contentUri  = Uri.fromFile(file);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null; 
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		cropImageView.setVisibility(View.GONE);

		if(progressDialog.isShowing())
			progressDialog.dismiss();

		Intent data = new Intent();
		data.setData(contentUri);
		// The intent is sent in both cases; with RESULT_CANCELED its data is null.
		setResult(contentUri == null ? RESULT_CANCELED : RESULT_OK,data);
		// The bitmap is recycled once the PNG holds the crop and the activity is about to close.
		bm.recycle();
		bm = null;
		finish();
	}
	}


}
