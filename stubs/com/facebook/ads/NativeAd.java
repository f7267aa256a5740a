// Stand-in for the Facebook Audience Network ad SDK: the ad network is not rebuilt. A native ad;
// this stand-in never has one to give.
package com.facebook.ads;

public class NativeAd {
}
