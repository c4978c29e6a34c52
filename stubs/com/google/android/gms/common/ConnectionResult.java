// Stand-in for Google Play services' ConnectionResult (a sign-in service), which no registry serves:
// an error code and, where the user can fix it, the activity that does so.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	private final int mErrorCode;
	private final PendingIntent mResolution;

	public ConnectionResult(int iErrorCode, PendingIntent iResolution) {
		mErrorCode = iErrorCode;
		mResolution = iResolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public boolean hasResolution() {
		return mResolution != null;
	}

	public void startResolutionForResult(Activity iActivity, int iRequestCode) throws IntentSender.SendIntentException {
		iActivity.startIntentSenderForResult(mResolution.getIntentSender(), iRequestCode, null, 0, 0, 0);
	}
}
