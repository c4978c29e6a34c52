// Stand-in for the old Google ads SDK (an ad service), which no registry serves: only the type is used.
package com.google.ads.doubleclick;

import com.google.ads.Ad;

public class DfpInterstitialAd implements Ad {
}
