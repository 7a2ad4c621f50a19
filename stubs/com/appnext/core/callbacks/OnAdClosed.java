// Stand-in for the Appnext ad SDK, which can't be had here: ad services are not rebuilt.
package com.appnext.core.callbacks;

public interface OnAdClosed {
    void onAdClosed();
}
