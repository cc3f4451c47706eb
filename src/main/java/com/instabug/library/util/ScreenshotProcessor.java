/*
 * Captures the current activity's window as a PNG file on external storage, drawing its top dialog
 * over it when one is showing. onPreExecute runs on the UI thread: it measures the display and the
 * status bar and renders the decor views into mainBitmap. doInBackground then only crops the
 * status bar off that bitmap and writes the file. onPostExecute drops the references to the
 * activity, dialog and views once the file is written.
 */
package com.instabug.library.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ScreenshotProcessor extends AsyncTask<Void, Void, File> {

    private Activity mActivity;
    private Dialog mDialog;
    private View mainView;
    private View dialogView;
    private Bitmap mainBitmap;
    private Bitmap dialogBitmap;
    private Bitmap bitmap3;
    private int height;
    private int width;
    private int statusBarHeight;
    private int[] dialogLocation;
    private View mapView;

    public ScreenshotProcessor(Activity topActivity, Dialog topDialog) {
        mActivity = topActivity;
        mDialog = topDialog;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mainView = mActivity.getWindow().getDecorView();
        // The dialog is captured only when it is non-null and showing. Otherwise dialogView stays
        // null and the overlay step below is skipped.
        if (mDialog != null && mDialog.isShowing()) {
            dialogView = mDialog.getWindow().getDecorView();
            dialogLocation = new int[2];
            dialogView.getLocationOnScreen(dialogLocation);
        }

        Point size = new Point();
        WindowManager w = mActivity.getWindowManager();

        // Display.getSize exists from API 13; older versions use getWidth and getHeight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Display d = w.getDefaultDisplay();
            d.getSize(size);
        } else {
            Display d = w.getDefaultDisplay();
            size.x = d.getWidth();
            size.y = d.getHeight();
        }
        width = size.x;
        height = size.y;
        statusBarHeight = 0;
        boolean fullScreen = (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        boolean forceNotFullScreen = (mActivity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN) != 0;

        // The status bar is cropped unless the window is fullscreen without the
        // force-not-fullscreen flag. It is also kept at 0 on tablets or when the system dimension
        // is not found.
        if (!fullScreen || forceNotFullScreen) {

            int resourceId = mActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0 && !InstabugUtils.isTablet(mActivity)) {
                statusBarHeight = mActivity.getResources().getDimensionPixelSize(resourceId);
            }
        }
        // This is the bitmap of the activities window holding all of its views
        // which is the main content´s bitmap
        mainBitmap = Bitmap.createBitmap(mainView.getWidth(), mainView.getHeight(), Bitmap.Config.RGB_565);
        // Drawing the decor view into this canvas fills mainBitmap. RGB_565 has no alpha channel,
        // so transparent areas come out opaque.
        Canvas canvas = new Canvas(mainBitmap);
        mainView.draw(canvas);


        if (dialogView != null) {
            // This is the bitmap of the activity´s toppest dialog
            dialogBitmap = Bitmap.createBitmap(dialogView.getWidth(), dialogView.getHeight(), Bitmap.Config.RGB_565);
            Canvas dialogCanvas = new Canvas(dialogBitmap);
            dialogView.draw(dialogCanvas);
            // Pastes the dialog at its screen coordinates from getLocationOnScreen. For example, a
            // dialog at (60, 400) lands at x 60, y 400 in mainBitmap.
            canvas.drawBitmap(dialogBitmap, dialogLocation[0], dialogLocation[1], new Paint());
        }
    }

    /**
     * The crop uses the display size, or the view size where the window is smaller. For example, a
     * 1920-row display with a 75-pixel status bar gives rows 75 to 1919, 1845 in all.
     */
    @Override
    protected File doInBackground(Void... params) {
        // Get rid of status bar
        Bitmap finalBitmap = Bitmap.createBitmap(mainBitmap, 0, statusBarHeight, Math.min(width, mainBitmap.getWidth()),
                Math.min(height, mainBitmap.getHeight()) - statusBarHeight);

        return saveSnapshotToDisk(finalBitmap);
    }

    private File saveSnapshotToDisk(Bitmap bitmap) {
        // mkdirs creates the instabug folder under external storage when it is absent and leaves
        // an existing one as it is.
        File path = new File(Environment.getExternalStorageDirectory() + "/instabug/");
        path.mkdirs();
        // The name joins the current milliseconds and the activity's local class name, for example
        // bug_<millis>_MainActivity.png.
        File screenShotFile = new File(path,
                "bug_" + System.currentTimeMillis() + "_" + mActivity.getLocalClassName() + ".png");
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(screenShotFile);
            LL.d("Image Path", screenShotFile.getAbsolutePath());

            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // The source bitmaps are recycled only after the file has been written. A failure
            // while recycling is swallowed, so the saved file is still returned. On the
            // IOException paths no bitmap is recycled.
            try {
                if (mainBitmap != null && !mainBitmap.isRecycled()) {
                    mainBitmap.recycle();
                }
                if (dialogBitmap != null && !dialogBitmap.isRecycled()) {
                    dialogBitmap.recycle();
                }
                if (bitmap3 != null && !bitmap3.isRecycled()) {
                    bitmap3.recycle();
                }
            } catch (Exception e) {
                // can´t recycle :(
            }

            return screenShotFile;
        } catch (FileNotFoundException e) {
            LL.e("Instabug", "File not found: " + e.getMessage());
        } catch (IOException e) {
            LL.e("Instabug", "Error accessing file: " + e.getMessage());
        }
        // Null is the result when opening or writing the file threw.
        return null;
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        // Clearing these references keeps the finished task from holding the activity and its
        // views.
        mActivity = null;
        mDialog = null;
        mainView = null;
        dialogView = null;
    }

}
