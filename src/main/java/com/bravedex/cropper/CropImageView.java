/*
 * Displays a bitmap stretched over the whole view with a white outline of a crop rectangle that is
 * held in bitmap pixels. A drag moves the rectangle, and getCroppedImage copies the pixels under
 * it. cropWindow builds the rectangle lazily, so setImageBitmap, setFixedAspectRatio and a changed
 * setAspectRatio only null it, and the next draw, touch or crop rebuilds it from the current
 * bitmap and ratio. onDraw scales the rectangle to view pixels per axis, and onTouchEvent scales
 * finger moves the other way.
 */
package com.bravedex.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Shows its bitmap filling the view with a crop window over it. The window is kept in the
 * bitmap's own pixels; with a fixed ratio it keeps aspectX:aspectY and starts as the largest such
 * window centred on the image. A finger moves it, never past the image's edges.
 */
public class CropImageView extends ImageView {
	Bitmap bitmap;
	boolean fixedAspectRatio;
	int aspectX = 1, aspectY = 1;
	RectF window;
	float lastX, lastY;
	Paint paint = new Paint();

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// FIT_XY stretches the bitmap over the whole view, so view and bitmap pixels convert with
		// one plain factor per axis, as onDraw and onTouchEvent assume.
		setScaleType(ScaleType.FIT_XY);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		paint.setColor(Color.WHITE);
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		bitmap = bm;
		window = null;
		super.setImageBitmap(bm);
	}

	public void setFixedAspectRatio(boolean fixed) {
		fixedAspectRatio = fixed;
		window = null;
		invalidate();
	}

	/** Called on every layout pass: only a new ratio resets the window. */
	public void setAspectRatio(int x, int y) {
		if (x != aspectX || y != aspectY) {
			aspectX = x;
			aspectY = y;
			window = null;
			invalidate();
		}
	}

	/**
	 * Returns null only while no bitmap is set. Without a fixed ratio the window covers the whole
	 * bitmap. Example: a 200x100 bitmap at 1:1 has 200*1 > 100*1, so w becomes 100, and the
	 * centred window is (50,0)-(150,100).
	 */
	RectF cropWindow() {
		if (window == null && bitmap != null) {
			int w = bitmap.getWidth(), h = bitmap.getHeight();
			if (fixedAspectRatio) {
				// The sides are compared by cross-multiplying in long so large sizes times ratios
				// can't overflow int, and the side that is too long for the ratio is cut down.
				if ((long) w * aspectY > (long) h * aspectX) {
					w = (int) ((long) h * aspectX / aspectY);
				} else {
					h = (int) ((long) w * aspectY / aspectX);
				}
			}
			int left = (bitmap.getWidth() - w) / 2, top = (bitmap.getHeight() - h) / 2;
			window = new RectF(left, top, left + w, top + h);
		}
		return window;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (cropWindow() != null) {
			// bitmap is non-null here because cropWindow returned a window. A 200x100 bitmap in a
			// 400x200 view gives factors of 2 on both axes.
			float sx = getWidth() * 1f / bitmap.getWidth(), sy = getHeight() * 1f / bitmap.getHeight();
			canvas.drawRect(window.left * sx, window.top * sy, window.right * sx,
					window.bottom * sy, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a bitmap the view doesn't take the touch.
		if (cropWindow() == null) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The finger's move in view pixels, turned into bitmap pixels and kept on the image.
			float dx = (event.getX() - lastX) * bitmap.getWidth() / getWidth();
			float dy = (event.getY() - lastY) * bitmap.getHeight() / getHeight();
			// Each delta is clamped to the range from -left to the room on the right, so the
			// window stops at the image edge and keeps its size. For example, with right at 150 on
			// a 200-wide bitmap, at most 50 is allowed rightwards.
			dx = Math.max(-window.left, Math.min(bitmap.getWidth() - window.right, dx));
			dy = Math.max(-window.top, Math.min(bitmap.getHeight() - window.bottom, dy));
			window.offset(dx, dy);
			invalidate();
		}
		// The position is stored on every action, so ACTION_DOWN sets the start point and the
		// first move is measured from it.
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}

	/** The part of the bitmap under the window, in the bitmap's own pixels. */
	public Bitmap getCroppedImage() {
		if (cropWindow() == null) {
			return null;
		}
		Rect r = new Rect();
		// The window is rounded to whole pixels, and the output has the window's size, so the crop
		// keeps the bitmap's resolution whatever the view's size.
		window.round(r);
		Bitmap cropped = Bitmap.createBitmap(r.width(), r.height(), Bitmap.Config.ARGB_8888);
		new Canvas(cropped).drawBitmap(bitmap, r, new Rect(0, 0, r.width(), r.height()), null);
		return cropped;
	}
}
