/*
 * Only stores the activity passed to Init in a static field.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;

public class KumaInstallChecker {
	static Activity act = null;

	public static void Init(Activity iActivity) {
		act = iActivity;
	}
}
