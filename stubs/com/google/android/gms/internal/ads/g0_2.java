// Stand-in for Google Mobile Ads' internal ad request data (obfuscated name).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class g0_2 {
    public Date a() {
        return null;
    }

    public String b() {
        return null;
    }

    public List c() {
        return null;
    }

    public int d() {
        return 0;
    }

    public Set e() {
        return null;
    }

    public Location f() {
        return null;
    }

    public Bundle g(Class adapterClass) {
        return null;
    }

    public String h() {
        return null;
    }

    public Object i() {
        return null;
    }

    public void j() {
    }

    public boolean k(Context context) {
        return false;
    }

    public Object m() {
        return null;
    }

    public int n() {
        return 0;
    }

    public Object o() {
        return null;
    }

    public Collection p() {
        return null;
    }

    public boolean q() {
        return false;
    }

    public void r() {
    }

    public Object s() {
        return null;
    }

    public int t() {
        return 0;
    }
}
