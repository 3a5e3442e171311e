/*
 * Declares the Binder-facing contract of a mediation ad object. Because it extends IInterface, it
 * can be exposed across processes. It covers lifecycle (pause, resume, destroy), loading and
 * showing, and a setter for each kind of listener, callback and configuration object the ad can
 * hold.
 */
package ads.internal.mediation;

import android.os.Bundle;
import android.os.IInterface;

import wrapper.ObjectWrapper;

public interface MediationAdService extends IInterface {
    void destroy();

    String getMediationAdapterClassName();

    boolean isLoaded();

    boolean isReady();

    void pause();

    void resume();

    void setAdListener(AdListener adListener);

    AdListener getAdListener();

    void setAdWrapper(AdWrapper wrapper);

    void setImmersiveMode(boolean immersiveMode);

    void setNativeListener(NativeListener nativeListener);

    void setEnabled(boolean enabled);

    void setAdCallback(AdCallback adCallback);

    void setListener(ListenerHolder listenerHolder);

    void setOnCustomListener(CustomListener customListener);

    void setPlacementListener(PlacementListener placementListener);

    void setVideoController(VideoControllerHolder vid);

    void setVideoListener(VideoEventListener videoListener);

    void show();

    ObjectWrapper getWrapper();

    String getAdUnitId();

    Bundle getExtras();

    void onEvent(AdEventType adEvent, String msg);

    /**
     * Takes the same AdRequestParcel type that AdRequestBuilder.createRequest produces, as loadAd
     * does.
     */
    boolean canLoadAd(AdRequestParcel request);

    AdapterInfo getAdapter();

    void loadAd(AdRequestParcel request, AdLoadCallback adLoadCallback);

    String getVersion();

    void setAdInfo(AdInfo adData);

    AdInfo getAdInfo();

    void setAdUnitId(String adUnitId);

    void setInterstitialListener(AdapterInfo adListener);

    void recycle();

    VideoControllerInfo getVideoController();

    VideoController getNativeAdController();

    void setAdConfig(AdConfig config);

    void setNativeCenterAd(ViewAdUrls viewAdUrls);

    /**
     * The context arrives as an ObjectWrapper rather than a Context, matching how getWrapper
     * returns its object.
     */
    void setContext(ObjectWrapper context);

    void setDelegate(AdDelegate adDelegate);

    void setPlacement(String placementName);

    void setSettings(AdSettings adSettings);
}
