// Stand-in for Play services' R class (play-services-basement): only the string id whose
// package names the resource package. Its value stays 0, which no resource has.
package com.google.android.gms.common;

public final class R {
    public static final class string {
        public static int common_google_play_services_unknown_issue;
    }
}
