// Plain stand-in for the InMobi SDK (not rebuilt, no registry serves it here): only the members
// this app calls. A load reports that no ad came; nothing is shown.
package com.inmobi.sdk;

import android.content.Context;

public class InMobiSdk {
    public static void init(Context context, String accountId) {
    }
}
