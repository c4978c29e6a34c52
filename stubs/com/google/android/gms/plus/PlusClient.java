// Stand-in for Google Play services' PlusClient (a sign-in service), which no registry serves:
// connecting always succeeds and is reported to the callbacks.
package com.google.android.gms.plus;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesClient;

public class PlusClient implements GooglePlayServicesClient {
	private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;

	public PlusClient(Context iContext, GooglePlayServicesClient.ConnectionCallbacks iCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener iFailedListener) {
		mCallbacks = iCallbacks;
	}

	public void connect() {
		mCallbacks.onConnected();
	}
}
