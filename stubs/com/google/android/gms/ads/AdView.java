// Stand-in for Google Mobile Ads' banner view: no ad server exists here, so it loads nothing and
// shows a plain grey bar with the word "Ad".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdView extends TextView {
	public AdView(Context context) {
		super(context);
		setText("Ad");
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void setAdSize(AdSize size) {
	}

	public void setAdUnitId(String id) {
	}

	public void loadAd(AdRequest request) {
	}

	/**
	 * The listener is dropped, so no callback ever fires, unlike the real view.
	 */
	public void setAdListener(AdListener listener) {
	}
}
