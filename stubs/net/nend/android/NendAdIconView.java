// Stand-in for the ad service SDK, which is not rebuilt here: it serves no ads.
package net.nend.android;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NendAdIconView extends ImageView {
    public NendAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
