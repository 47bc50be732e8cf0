// Plain stand-in for the InMobi SDK (not rebuilt, no registry serves it here): only the members
// this app calls. A load reports that no ad came; nothing is shown.
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {NO_FILL}

    private final StatusCode code;

    public InMobiAdRequestStatus(StatusCode code) {
        this.code = code;
    }

    public String getMessage() {
        return "no ad: " + code;
    }
}
