// Stand-in for Facebook's Session (a sign-in service): there is always an active session that is not
// opened, so no login is ever pending; results handed to it are logged.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Session {
	private static final Session activeSession = new Session();

	public static Session getActiveSession() {
		return activeSession;
	}

	public boolean onActivityResult(Activity iActivity, int iRequestCode, int iResultCode, Intent iData) {
		Log.i("Session", "onActivityResult " + iRequestCode + " " + iResultCode);
		return false;
	}
}
