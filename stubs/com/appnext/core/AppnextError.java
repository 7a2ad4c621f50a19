// Stand-in for the Appnext ad SDK, which can't be had here: ad services are not rebuilt.
package com.appnext.core;

public class AppnextError {
    private final String message;

    public AppnextError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
