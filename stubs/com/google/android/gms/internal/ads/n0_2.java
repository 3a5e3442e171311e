// Stand-in for Google Mobile Ads' internal client singleton (obfuscated name).
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.RequestConfiguration;

public class n0_2 {
    public static n0_2 a() {
        return null;
    }

    public RequestConfiguration getRequestConfiguration() {
        return null;
    }
}
