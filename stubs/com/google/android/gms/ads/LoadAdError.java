// Stand-in for the Google Mobile Ads SDK, which cannot be had here: no ad is ever filled.
package com.google.android.gms.ads;

public final class LoadAdError {

    private final int code;
    private final String message;

    LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    // The answer every load gets here.
    static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.");
    }

    @Override
    public String toString() {
        return "Code: " + code + ", Message: " + message;
    }
}
