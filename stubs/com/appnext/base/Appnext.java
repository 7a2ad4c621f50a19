// Stand-in for the Appnext ad SDK, which can't be had here: ad services are not rebuilt.
package com.appnext.base;

import android.content.Context;

public class Appnext {
    /** The real SDK sets itself up here; the stand-in has nothing to set up. */
    public static void init(Context context) {
    }
}
