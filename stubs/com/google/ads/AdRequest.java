// Stand-in for the old Google ads SDK (an ad service), which no registry serves: a request for an ad.
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}
}
