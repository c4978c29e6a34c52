/*
 * Queues page names in a static list and writes each to the Android log, in tracked order, only
 * when dispatch runs.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

public class AnalyticsHelper {
	private static final String TAG = "AnalyticsHelper";
	static Activity act = null;
	private static final ArrayList<String> pageViews = new ArrayList<String>();

	public static void init(Activity iActivity) {
		act = iActivity;
	}

	public static void trackPageView(String iPage) {
		pageViews.add(iPage);
	}

	/** 溜まったページビューを送る */
	public static void dispatch() {
		for (String aPage : pageViews) {
			Log.i(TAG, "pageView " + aPage);
		}
		// Clearing after the loop means no page is logged again by a later dispatch.
		pageViews.clear();
	}
}
