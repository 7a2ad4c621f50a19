// Stand-in for the Appnext ad SDK, which can't be had here: ad services are not rebuilt. An empty
// frame where the ad's video or image would play.
package com.appnext.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMute(boolean mute) {
    }

    public void setAutoPLay(boolean autoPlay) {
    }

    public void setClickEnabled(boolean clickEnabled) {
    }
}
