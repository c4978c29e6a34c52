/*
 * Only stores the given activity in a static field.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;

public class KumaApiHelper {
	static Activity act = null;

	public static void init(Activity iActivity) {
		act = iActivity;
	}
}
