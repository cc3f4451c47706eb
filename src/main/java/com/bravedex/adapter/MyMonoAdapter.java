/*
 * Lists the saved monogram images from a folder on external storage, showing each as a thumbnail
 * with share and delete buttons. The item count and file names come from the static list
 * MyMono.files. getView reuses rows through a ViewHolder kept in the view tag and loads each image
 * in the background with Universal Image Loader, showing a progress bar while it loads. The delete
 * handler removes the file, rebuilds MyMono.files from a new folder listing and calls
 * notifyDataSetChanged so the list redraws with the new contents.
 */
package com.bravedex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.zaltefen.monogram.MainActivity;
import com.zaltefen.monogram.MyMono;
import com.bribedor.monogrammaker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MyMonoAdapter extends BaseAdapter {
	static int width, height;
	/**
	 * Folder path ending in a slash, so a file name from MyMono.files can be appended directly.
	 */
	String path;
	Activity context;
	static class ViewHolder {
		ImageView image;
		Button btnShare, btnDelete;
		ProgressBar progressBar;
	}

	private LayoutInflater inflater;

	/**
	 * Resetting before load stops a recycled row from briefly showing the previous thumbnail, and
	 * RGB_565 with power-of-two subsampling keeps each decoded bitmap small.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public MyMonoAdapter(Activity context) {
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		path = Environment.getExternalStorageDirectory().toString()
				+ "/Monogram Maker/";
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list instead of failing.
		return MyMono.files == null ? 0 : MyMono.files.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Copied into a final local so the click listeners created below can capture this row's
		// position.
		final int index = position;
		View vi = convertView;
		// Inflate and look up the child views only for a new row; recycled rows keep their holder
		// in the tag.
		if (vi == null) {
			vi = inflater.inflate(R.layout.mymonoitem, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.imgsub1);
			holder.btnShare = (Button) vi.findViewById(R.id.btnshare);
			holder.btnDelete = (Button) vi.findViewById(R.id.btndelete);
			holder.progressBar = (ProgressBar) vi
					.findViewById(R.id.progressLoading);
			vi.setTag(holder);
		}
		final ViewHolder holder = (ViewHolder) vi.getTag();
		try {
			Log.e("Saved Image", path + MyMono.files.get(position));
			// The progress bar is shown when loading starts and hidden on each of the three end
			// states: failed, complete and cancelled.
			ImageLoader.getInstance().displayImage(
					"file:///" + path + MyMono.files.get(position),
					holder.image, options, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							holder.progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							holder.progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							holder.progressBar.setVisibility(View.GONE);
						}
					});
			// The width is 40% of MainActivity.size[0] and the height is 4/3 of that, using
			// integer steps from left to right: for example, 1080 gives a width of 432 and a
			// height of 432/3*4 = 576.
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(
					MainActivity.size[0] * 40 / 100, MainActivity.size[0] * 40
							/ 100 / 3 * 4));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Listeners are reassigned on every call because a recycled row may have belonged to
		// another position.
		holder.btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(Environment
						.getExternalStorageDirectory().toString()
						+ "/Monogram Maker/" + MyMono.files.get(index));
				// Sends the file as a PNG stream through the system chooser, so the user picks the
				// target app.
				Intent shareIntent = new Intent(
						android.content.Intent.ACTION_SEND);
				shareIntent.setType("image/png");

				shareIntent.putExtra(
						android.content.Intent.EXTRA_STREAM,
						Uri.parse("file:///" + file.getAbsolutePath()));
				context.startActivity(Intent.createChooser(shareIntent,
						"Share Monogram"));
			}
		});
		holder.btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is deleted only from the positive button of the confirmation dialog.
				AlertDialog alertDialog = new AlertDialog.Builder(context)
						.setTitle("Delete Monogram!")
						.setMessage("Are you sure you want to delete the monogram?")
						.setPositiveButton(android.R.string.yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										File myFile;
										myFile = new File(Environment
												.getExternalStorageDirectory()
												.toString()
												+ "/Monogram Maker/"
												+ MyMono.files.get(index));
										if (myFile.exists()) {
											myFile.delete();
										}
										// Reload the saved files, newest first
										File f = new File(Environment
												.getExternalStorageDirectory()
												.toString()
												+ "/Monogram Maker");
										// The order is by file name string, descending: for
										// example, "a", "c", "b" becomes "c", "b", "a".
										MyMono.files = null;
										MyMono.files = new ArrayList<String>(
												Arrays.asList(f.list()));
										Collections.sort(MyMono.files);
										Collections.reverse(MyMono.files);
										// Makes the view call getCount and getView again against
										// the rebuilt list.
										notifyDataSetChanged();
									}
								})
						.setNegativeButton(android.R.string.no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setIcon(android.R.drawable.ic_dialog_alert).show();
				MainActivity.brandAlertDialog(alertDialog);
			}
		});
		return vi;
	}
}
