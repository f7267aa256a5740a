// Stand-in for the Facebook Audience Network ad SDK: the ad network is not rebuilt. An AdError
// tells why no ad came; this stand-in only ever reports that none is available (NO_FILL).
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
