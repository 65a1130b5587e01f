// Stand-in for the ad service SDK, which is not rebuilt here: it serves no ads.
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** A banner view that never gets an ad: every load fails with FAILED_AD_REQUEST. */
public class NendAdView extends FrameLayout {
    public enum NendError {
        AD_SIZE_TOO_LARGE, INVALID_RESPONSE_TYPE, FAILED_AD_REQUEST, FAILED_AD_DOWNLOAD, AD_SIZE_DIFFERENCES
    }

    private NendAdListener listener;
    private NendError error;

    public NendAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        error = NendError.FAILED_AD_REQUEST;
        if (listener != null) {
            listener.onFailedToReceiveAd(this);
        }
    }

    public NendError getNendError() {
        return error;
    }

    public void pause() {
    }

    public void resume() {
    }
}
