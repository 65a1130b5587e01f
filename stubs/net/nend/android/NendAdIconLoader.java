// Stand-in for the ad service SDK, which is not rebuilt here: it serves no ads.
package net.nend.android;

import android.content.Context;

/** An icon loader that never gets an ad: every load reports a failure. */
public class NendAdIconLoader {
    public interface OnReceiveListner {
        void onReceiveAd(NendAdIconView view);
    }

    public interface OnClickListner {
        void onClick(NendAdIconView view);
    }

    public interface OnFailedListner {
        void onFailedToReceiveAd(NendIconError error);
    }

    private OnFailedListner failedListner;

    public NendAdIconLoader(Context context, int spotId, String apiKey) {
    }

    public void addIconView(NendAdIconView view) {
    }

    public void setOnReceiveLisner(OnReceiveListner listner) {
    }

    public void setOnClickListner(OnClickListner listner) {
    }

    public void setOnFailedListner(OnFailedListner listner) {
        this.failedListner = listner;
    }

    public void loadAd() {
        if (failedListner != null) {
            failedListner.onFailedToReceiveAd(new NendIconError());
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
