// Stand-in for Play services' precondition checks (obfuscated name).
package com.google.android.gms.common.internal;

public class a_2 {
    public static Object c(Object reference) {
        return null;
    }
}
