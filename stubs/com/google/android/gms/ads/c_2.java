// Stand-in for Google Mobile Ads' request configuration (obfuscated name).
package com.google.android.gms.ads;

public class c_2 {
    public String a() {
        return null;
    }

    public int b() {
        return 0;
    }

    public int c() {
        return 0;
    }
}
