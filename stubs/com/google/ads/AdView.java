// Stand-in for the old Google ads SDK (an ad service), which no registry serves: a banner that shows as
// a plain solid bar, fetches nothing, and reports each load to its listener as a received ad.
package com.google.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View implements Ad {
	private AdListener mListener;

	public AdView(Context iContext, AttributeSet iAttrs) {
		super(iContext, iAttrs);
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

	public void setAdListener(AdListener iListener) {
		mListener = iListener;
	}

	public void loadAd(AdRequest iRequest) {
		if (mListener != null) {
			mListener.onReceiveAd(this);
		}
	}
}
