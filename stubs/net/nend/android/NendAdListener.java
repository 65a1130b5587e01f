// Stand-in for the ad service SDK, which is not rebuilt here: it serves no ads.
package net.nend.android;

public interface NendAdListener {
    void onReceiveAd(NendAdView view);

    void onFailedToReceiveAd(NendAdView view);

    void onClick(NendAdView view);

    void onDismissScreen(NendAdView view);
}
