// Plain stand-in for the Google Mobile Ads SDK (not rebuilt, no registry serves it here): only the
// members this app calls. A load reports that no ad came; nothing is shown.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
