// Stand-in for the ad service SDK, which is not rebuilt here: it serves no ads.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
