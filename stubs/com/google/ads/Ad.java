// Stand-in for the old Google ads SDK (an ad service), which no registry serves: the type of an ad.
package com.google.ads;

public interface Ad {
}
