/*
 * Builds an AdRequestParcel from a request-info object. It reads the request's getters, works out
 * a calling package name from the current thread's stack trace, and merges the request's privacy
 * tags with the global RequestConfiguration obtained through n0_2. The single shared INSTANCE is
 * the usual entry point.
 */
package ads.internal.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.internal.ads.g0_2;
import com.google.android.gms.internal.ads.n0_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public final class AdRequestBuilder {
    public static final AdRequestBuilder INSTANCE = new AdRequestBuilder();

    protected AdRequestBuilder(){}

    public final AdRequestParcel createRequest(Context context, g0_2 requestInfo) {
        Date birthday = requestInfo.a();
        // A missing birthday is encoded as -1 rather than null, so the parcel always carries a
        // primitive timestamp.
        long dateTime = birthday != null ? birthday.getTime() : -1;
        String contentUrl = requestInfo.b();
        int gender = requestInfo.d();
        Set keywordSet = requestInfo.e();
        // An empty keyword set becomes null, not an empty list; otherwise the set is copied into
        // an unmodifiable list.
        List keywordList = !keywordSet.isEmpty() ? Collections.unmodifiableList(new ArrayList(keywordSet)) : null;
        boolean testSuite = requestInfo.k(context);
        Location location = requestInfo.f();
        Bundle networkExtras = requestInfo.g(AdMobAdapter.class);
        requestInfo.r();
        String publisherProvidedId = requestInfo.h();
        requestInfo.j();
        String packageName = null;
        Context applicationContext = context.getApplicationContext();
        // packageName stays null when there is no application context; otherwise it is whatever
        // filterStackTrace returns for this thread's stack and the app's package name.
        if (applicationContext != null) {
            String name = applicationContext.getPackageName();
            ClientRegistry.getInstance();
            packageName = StackTraceUtils.filterStackTrace(Thread.currentThread().getStackTrace(), name);
        }
        boolean uwv = requestInfo.q();
        RequestConfiguration requestConfig = n0_2.a().getRequestConfiguration();
        // The stricter of the request and global child-directed tags wins, taking the larger value;
        // e.g. 1 and 2 give 2.
        int tagForChildDirectedTreatment = Math.max(requestInfo.n(), requestConfig.getTagForChildDirectedTreatment());
        // Any global value below -1 is raised to -1; for example, -5 gives -1 and 1 stays 1.
        int tagForUnderAgeOfConsent = Math.max(-1, requestConfig.getTagForUnderAgeOfConsent());
        // The result is the larger of null and the global rating, as ordered by
        // StringComparators.NULL_SAFE.
        String maxAdContentRating = Collections.max(Arrays.asList(new String[]{null, requestConfig.getMaxAdContentRating()}), StringComparators.NULL_SAFE);
        List testDevices = requestInfo.c();
        int fingerprintNumber = requestInfo.t();
        // The values returned by p() are copied into a new unmodifiable list, so later changes to
        // the source collection do not reach the parcel.
        return new AdRequestParcel(8, dateTime, networkExtras, gender, keywordList, testSuite, tagForChildDirectedTreatment, false, publisherProvidedId, null, location, contentUrl, requestInfo.m(), requestInfo.o(), Collections.unmodifiableList(new ArrayList(requestInfo.p())), requestInfo.i(), packageName, uwv, null, tagForUnderAgeOfConsent, maxAdContentRating, testDevices, fingerprintNumber, requestInfo.s());
    }
}
