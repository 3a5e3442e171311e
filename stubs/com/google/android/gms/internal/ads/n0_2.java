// Stand-in for Google Mobile Ads' internal client singleton (obfuscated name).
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.c_2;

public class n0_2 {
    public static n0_2 a() {
        return null;
    }

    public c_2 e() {
        return null;
    }
}
