// Stand-in for Google Play services' client types (a sign-in service), which no registry serves.
package com.google.android.gms.common;

public interface GooglePlayServicesClient {
	interface ConnectionCallbacks {
		void onConnected();

		void onDisconnected();
	}

	interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult iResult);
	}
}
