/*
 * Connects a Google+ client whose callbacks are the given activity, which must implement both Play
 * services listener types or the casts in init throw. The activity forwards those callbacks here,
 * and each outcome goes to Unity's GooglePlusManager. A failure that carries a resolution launches
 * it under REQUEST_CODE_RESOLVE_ERR, and onActivityResult reconnects on RESULT_OK.
 */
package jp.valdefen.sukimaduel;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.unity3d.player.UnityPlayer;

public class GooglePlusHelper {
	static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private Activity act;
	private PlusClient mPlusClient;

	public void init(Activity iActivity) {
		act = iActivity;
		mPlusClient = new PlusClient(iActivity, (GooglePlayServicesClient.ConnectionCallbacks) iActivity,
				(GooglePlayServicesClient.OnConnectionFailedListener) iActivity);
		mPlusClient.connect();
	}

	public void onConnected() {
		UnityPlayer.UnitySendMessage("GooglePlusManager", "onConnected", "");
	}

	public void onDisconnected() {
		UnityPlayer.UnitySendMessage("GooglePlusManager", "onDisconnected", "");
	}

	/** 解決できる失敗はユーザーに解決してもらい、それ以外はUnityに伝える */
	public void onConnectionFailed(ConnectionResult iResult) {
		if (iResult.hasResolution()) {
			try {
				iResult.startResolutionForResult(act, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				// A resolution that cannot be launched falls back to a fresh connect instead of
				// reporting failure.
				mPlusClient.connect();
			}
		} else {
			UnityPlayer.UnitySendMessage("GooglePlusManager", "onConnectionFailed", String.valueOf(iResult.getErrorCode()));
		}
	}

	public void onActivityResult(int iRequestCode, int iResultCode, Intent iData) {
		if (iResultCode == Activity.RESULT_OK) {
			mPlusClient.connect();
		} else {
			// The activity result code is sent, not a Play services error code; RESULT_CANCELED
			// arrives as 0.
			UnityPlayer.UnitySendMessage("GooglePlusManager", "onConnectionFailed", String.valueOf(iResultCode));
		}
	}
}
