/*
 * Shows one cell per entry of names, each cell displaying the asset image at folder + name through
 * Universal Image Loader. getView reuses a recycled cell's ViewHolder, so findViewById runs only
 * when a cell is first inflated, and the loader fills the ImageView later, off the calling thread.
 * Cell size is read from MainActivity.size, which must be set before the first getView. For
 * example, on a 1080-pixel-wide display a cell is 1080*40/100 = 432 wide and 432/3*4 = 576 tall,
 * with the division by 3 done before the multiplication.
 */
package com.bravedex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltefen.monogram.MainActivity;
import com.bribedor.monogrammaker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * Shows the asset images folder + names[position]. Each cell's imgsub1 carries its file name as
 * its tag.
 */
public class SelectmonoAdapter extends BaseAdapter {
	String[] names;
	String folder;
	static class ViewHolder {
		ImageView image;
	}

	private LayoutInflater inflater;

	/**
	 * Memory and disk caching let a cell scrolled back into view show without a new decode.
	 * resetViewBeforeLoading clears a reused cell so it doesn't keep showing its previous image
	 * while the new one loads. RGB_565 with power-of-two sampling keeps each thumbnail's memory
	 * low.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public SelectmonoAdapter(Activity context, String[] names, String folder) {
		this.names = names;
		this.folder = folder;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (vi == null) {
			// Inflated with no parent, so the root's layout attributes that need a parent are not
			// applied.
			vi = inflater.inflate(R.layout.selectmonoitem, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) vi.findViewById(R.id.imgsub1);
			vi.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) vi.getTag();
		// The tag is replaced on every bind, so a recycled cell always names the position it now
		// shows, not the one it was created for.
		holder.image.setTag(names[position]);
		ImageLoader.getInstance().displayImage("assets://" + folder + names[position],
				holder.image, options);
		// Sized like MyMonoAdapter's thumbnails: 40% of the screen width, at 3:4.
		holder.image.setLayoutParams(new FrameLayout.LayoutParams(
				MainActivity.size[0] * 40 / 100, MainActivity.size[0] * 40
						/ 100 / 3 * 4));
		return vi;
	}
}
