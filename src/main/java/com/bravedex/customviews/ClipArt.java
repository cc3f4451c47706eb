/*
 * A sticker overlay that the user can drag, resize and rotate. It inflates R.layout.clipart into
 * itself and then wires touch handlers on the image, the zoom button and the rotate button, plus a
 * click handler that removes the view from its parent. The int fields are shared scratch state:
 * each gesture fills them on ACTION_DOWN and reads them on ACTION_MOVE, so a move depends on its
 * own down event. setColor tints the image and stores the color in the image tag, and setImage
 * reapplies that stored color once a new shape asset finishes loading. The parent is cast to
 * RelativeLayout.
 */
package com.bravedex.customviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bribedor.monogrammaker.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

@SuppressWarnings("deprecation")
@SuppressLint("ViewConstructor")
public class ClipArt extends RelativeLayout {
	Activity cntx;
	/**
	 * basex/basey hold the gesture's starting reference: the finger offset for a drag, the start
	 * point for a scale, or the vector from the pivot for a rotation. basew/baseh and margl/margt
	 * store the size and margins when a scale starts.
	 */
	int basex, basey, pivx, pivy, basew, baseh, margl, margt;
	/**
	 * layGroup is this view itself, and layBg is its parent, looked up on drag start and on
	 * delete.
	 */
	RelativeLayout layGroup, layBg;
	public LayoutInflater mInflater;
	ImageView image;
	Button btndel, btnrot, btnscl, imgring;
	float startDegree;

	/**
	 * ARGB_8888 keeps the alpha channel of the shape images.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.resetViewBeforeLoading(true).cacheInMemory(true)
			.cacheOnDisk(true).considerExifParams(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.ARGB_8888).build();

	public ClipArt(Activity context) {
		super(context);
		cntx = context;
		layGroup = ClipArt.this;
		basex = 0;
		basey = 0;
		pivx = 0;
		pivy = 0;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.clipart, this, true);
		// Each clip art starts at 400x400 pixels.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				400, 400);
		layGroup.setLayoutParams(layoutParams);
		image = (ImageView) findViewById(R.id.image);
		// The tag always holds the current tint color as an Integer; setImage parses it back after
		// loading.
		image.setTag(Integer.valueOf(0));
		btndel = (Button) findViewById(R.id.close);
		btnrot = (Button) findViewById(R.id.rotate);
		btnscl = (Button) findViewById(R.id.zoom);
		imgring = (Button) findViewById(R.id.outring);

		image.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				final LayoutParams layoutParams = (LayoutParams) layGroup
						.getLayoutParams();

				switch (event.getAction() & MotionEvent.ACTION_MASK) {

				case MotionEvent.ACTION_DOWN:
					// layBg is set only here, and the ACTION_MOVE branch reads it.
					layBg = (RelativeLayout) getParent();
					layGroup.performClick();
					btndel.setVisibility(View.VISIBLE);
					btnrot.setVisibility(View.VISIBLE);
					btnscl.setVisibility(View.VISIBLE);
					imgring.setVisibility(View.VISIBLE);
					layGroup.bringToFront();
					// Stores the finger's offset from the top-left margins so the same point of
					// the image stays under the finger while dragging.
					basex = (int) (event.getRawX() - layoutParams.leftMargin);
					basey = (int) (event.getRawY() - layoutParams.topMargin);
					break;

				case MotionEvent.ACTION_MOVE:
					int x_cord = (int) event.getRawX();
					int y_cord = (int) event.getRawY();
					// Left margin is kept between -2/3 of the width and the parent width minus 1/3
					// of the width, so at least a third stays inside: for a width of 300 in a
					// parent of 1000, it stays between -200 and 900 (exclusive). An axis that goes
					// out of range is left unchanged while the other axis still moves.
					if ((x_cord - basex) > -(layGroup.getWidth() * 2 / 3)
							&& (x_cord - basex) < (layBg.getWidth() - layGroup
									.getWidth() / 3))
						layoutParams.leftMargin = x_cord - basex;
					if ((y_cord - basey) > -(layGroup.getHeight() * 2 / 3)
							&& (y_cord - basey) < (layBg.getHeight() - layGroup
									.getHeight() / 3))
						layoutParams.topMargin = y_cord - basey;
					// Large negative right and bottom margins keep RelativeLayout from shrinking
					// the view when it extends past the parent's right or bottom edge.
					layoutParams.rightMargin = -1000;
					layoutParams.bottomMargin = -1000;

					layGroup.setLayoutParams(layoutParams);

					break;
				}
				layGroup.invalidate();

				// Consuming the down event is what makes the later move events come to this
				// listener.
				return true;
			}
		});

		btnscl.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				int x_cord = (int) event.getRawX();
				int y_cord = (int) event.getRawY();

				final LayoutParams layoutParams = (LayoutParams) layGroup
						.getLayoutParams();
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					basex = x_cord;
					basey = y_cord;
					basew = layGroup.getWidth();
					baseh = layGroup.getHeight();
					int[] location = new int[2];

					// Get the x, y location and store it in the location[]
					// array
					// location[0] = x, location[1] = y.
					layGroup.getLocationOnScreen(location);

					margl = layoutParams.leftMargin;
					margt = layoutParams.topMargin;

					break;
				case MotionEvent.ACTION_MOVE:

					// scale, relative to the current rotation
					int currx = x_cord;
					int curry = y_cord;
					// Direction of the drag vector in degrees, normalized to the range 0 to 360.
					float angle = (float) Math.toDegrees(Math.atan2(curry
							- basey, currx - basex));
					if (angle < 0)
						angle += 360;
					int changesW = currx - basex;
					int changesH = curry - basey;
					double length = Math.sqrt(changesW * changesW + changesH
							* changesH);

					// Projects the drag onto the view's rotated axes: with a rotation of 90, a 50
					// px drag straight down gives an angle of 90-90=0, so the width grows by 50
					// and the height by 0.
					changesW = (int) (length * Math.cos(Math
							.toRadians(angle - layGroup.getRotation())));

					changesH = (int) (length * Math.sin(Math
							.toRadians(angle - layGroup.getRotation())));

					// Both the size and the margin change by the same amount, so the view grows
					// evenly about its center: a base width of 400 with changesW 30 gives 460 and
					// shifts left by 30. Sizes of 150 or less are ignored per axis.
					int bsw = changesW * 2 + basew;
					int bsh = changesH * 2 + baseh;
					if (bsw > 150) {
						layoutParams.width = bsw;
						layoutParams.leftMargin = margl - changesW;
					}
					if (bsh > 150) {
						layoutParams.height = bsh;
						layoutParams.topMargin = margt - changesH;
					}
					layGroup.setLayoutParams(layoutParams);

					break;
				}
				layGroup.invalidate();

				return true;
			}
		});

		btnrot.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				LayoutParams layoutParams = (LayoutParams) layGroup
						.getLayoutParams();
				int x_cord = (int) event.getRawX();
				int y_cord = (int) event.getRawY();

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					startDegree = layGroup.getRotation();

					// The pivot is the view's center taken from its margins, and y is flipped so
					// atan2 measures counterclockwise angles.
					pivx = layoutParams.leftMargin + (getWidth() / 2);
					pivy = layoutParams.topMargin + (getHeight() / 2);
					basex = x_cord - pivx;
					basey = (pivy - y_cord);
					break;
				case MotionEvent.ACTION_MOVE:

					int currx = x_cord - pivx;
					int curry = (pivy - y_cord);
					// The start angle minus the current angle is positive for clockwise finger
					// motion, which matches setRotation: a start vector (100,0) moved to (0,-100)
					// gives 0-(-90) = 90.
					int degrees = (int) (Math.toDegrees(Math.atan2(basey,
							basex)) - Math.toDegrees(Math.atan2(curry, currx)));
					if (degrees < 0)
						degrees += 360;

					layGroup.setLayerType(View.LAYER_TYPE_HARDWARE, null);
					// The modulo keeps the accumulated rotation below 360.
					layGroup.setRotation((startDegree + degrees) % 360);
					Log.d("rot", "D : " + layGroup.getRotation());
					break;
				}
				layGroup.invalidate();

				return true;
			}
		});

		btndel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The parent's click is performed before this view removes itself from it.
				layBg = (RelativeLayout) getParent();
				layBg.performClick();
				layBg.removeView(layGroup);
			}
		});
	}

	/**
	 * Hides the four controls and leaves only the image visible; INVISIBLE keeps their layout
	 * space.
	 */
	public void disableAll() {
		btndel.setVisibility(View.INVISIBLE);
		btnrot.setVisibility(View.INVISIBLE);
		btnscl.setVisibility(View.INVISIBLE);
		imgring.setVisibility(View.INVISIBLE);
	}

	/**
	 * Each output color channel becomes 0.33*(R+G+B) plus that channel of the color, and alpha is
	 * kept: a pixel (90,120,150) with color (100,0,50) gives about (219,119,169), and results are
	 * clamped at 255.
	 */
	public void setColor(int color) {
		image.getDrawable().setColorFilter(null);

		// Grayscale the image and add the given color
		float[] colorMatrix = {
				0.33f,
				0.33f,
				0.33f,
				0f,
				Color.red(color),
				0.33f,
				0.33f,
				0.33f,
				0f,
				Color.green(color),
				0.33f,
				0.33f,
				0.33f,
				0f,
				Color.blue(color),
				0f,
				0f,
				0f,
				1f,
				0f
		};

		ColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
		image.getDrawable().setColorFilter(colorFilter);

		// Stored so setImage can reapply the same tint to a newly loaded drawable.
		image.setTag(Integer.valueOf(color));
	}

	public void setImage(String path) {
		// Loads from assets/shapes/. The new drawable arrives without a filter, so the tint is
		// applied again on completion.
		ImageLoader.getInstance().displayImage("assets://shapes/" + path,
				image, options, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// Reads back the color stored by setColor, or the initial 0.
						int color = Integer.parseInt(image.getTag() + "");
						float[] colorMatrix = {
								0.33f,
								0.33f,
								0.33f,
								0f,
								Color.red(color),
								0.33f,
								0.33f,
								0.33f,
								0f,
								Color.green(color),
								0.33f,
								0.33f,
								0.33f,
								0f,
								Color.blue(color),
								0f,
								0f,
								0f,
								1f,
								0f
						};

						ColorFilter colorFilter = new ColorMatrixColorFilter(
								colorMatrix);
						image.getDrawable().setColorFilter(colorFilter);
						image.setTag(Integer.valueOf(color));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
	}

}
