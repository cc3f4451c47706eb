/*
 * Home screen activity. On creation it measures the default display into the static size array,
 * shows three buttons, and moves the shared banner from App into its layadd layout. Each button
 * starts one screen through the single onClick. brandAlertDialog is a static helper that other
 * screens call on their dialogs after show().
 */
package com.zaltefen.monogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribedor.monogrammaker.R;

/**
 * The home screen. It opens NewMonogram, SelectMono and MyMono, and records the screen size that
 * the other screens read.
 */
public class MainActivity extends Activity implements View.OnClickListener {
	/** The display's width and height in pixels. */
	public static int[] size;
	ImageButton btnNew, btnSelect, btnMyMono;
	App app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Point point = new Point();
		getWindowManager().getDefaultDisplay().getSize(point);
		// The static array is set before setContentView and before any other screen opens, because
		// adapters read it directly. It is replaced on every onCreate, for example after a
		// rotation.
		size = new int[] { point.x, point.y };
		setContentView(R.layout.main);
		app = (App) getApplication();

		btnNew = (ImageButton) findViewById(R.id.btnnew);
		btnSelect = (ImageButton) findViewById(R.id.btnselect);
		btnMyMono = (ImageButton) findViewById(R.id.btnmymono);

		btnNew.setOnClickListener(this);
		btnSelect.setOnClickListener(this);
		btnMyMono.setOnClickListener(this);

		loadAd();
	}

	/**
	 * App holds one adView for every screen, and a view can have only one parent, so it is
	 * detached from the layout that showed it last before being added here.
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
		// Runs again when returning from another screen, which had taken the banner into its own
		// layout.
		loadAd();
	}

	@Override
	public void onClick(View v) {
		if (v == btnNew) {
			startActivity(new Intent(this, NewMonogram.class));
		} else if (v == btnSelect) {
			startActivity(new Intent(this, SelectMono.class));
		} else if (v == btnMyMono) {
			startActivity(new Intent(this, MyMono.class));
		}
	}

	/**
	 * Gives a shown dialog's title, and its title divider where the theme has one, the brand
	 * colour.
	 */
	public static void brandAlertDialog(AlertDialog dialog) {
		// getIdentifier looks up the platform's own view ids by name, and the null and instanceof
		// checks below skip a dialog that lacks the title or divider view, such as a dialog
		// without a title. The views exist only once the dialog has been shown.
		int color = dialog.getContext().getResources().getColor(R.color.brand);
		View title = dialog.findViewById(dialog.getContext().getResources()
				.getIdentifier("alertTitle", "id", "android"));
		if (title instanceof TextView) {
			((TextView) title).setTextColor(color);
		}
		View divider = dialog.findViewById(dialog.getContext().getResources()
				.getIdentifier("titleDivider", "id", "android"));
		if (divider != null) {
			divider.setBackgroundColor(color);
		}
	}
}
