// Stand-in for the old Google ads SDK (an ad service), which no registry serves: an ad's events.
package com.google.ads;

public interface AdListener {
	void onReceiveAd(Ad iAd);

	void onFailedToReceiveAd(Ad iAd, AdRequest.ErrorCode iErrorCode);

	void onPresentScreen(Ad iAd);

	void onDismissScreen(Ad iAd);

	void onLeaveApplication(Ad iAd);
}
