/*
 * Forwards rewarded-video listener events across a Binder. Each method obtains a parcel, writes
 * the ObjectWrapper first and then any extra arguments, and calls transact with a fixed code. The
 * codes are: loaded 1, opened 3, closed 4, video started 5, video completed 6, rewarded 7, left
 * application 8, failed to load 9, impression 11. They and the argument order must match the
 * receiving side's numbering and reading order, or calls reach the wrong handler.
 */
package ads.internal.mediation;

import android.os.IBinder;
import android.os.Parcel;

import wrapper.ObjectWrapper;

public final class RewardedVideoListenerProxy extends AdServiceProxyBase implements RewardedVideoListener {
    RewardedVideoListenerProxy(IBinder iBinder) {
        // This descriptor string identifies the remote interface and must equal the one the
        // receiving stub checks.
        super(iBinder, "com.google.android.gms.ads.internal.reward.mediation.client.IMediationRewardedVideoAdListener");
    }

    @Override
    public final void onAdFailedToLoad(ObjectWrapper component1, int i) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        // The error code is written after the wrapper, so the receiver must read the wrapper first
        // and then the int.
        obtainParcel.writeInt(i);
        transact(9, obtainParcel);
    }

    @Override
    public final void onAdOpened(ObjectWrapper component1) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        transact(3, obtainParcel);
    }

    @Override
    public final void onAdLoaded(ObjectWrapper component1) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        transact(1, obtainParcel);
    }

    @Override
    public final void onAdLeftApplication(ObjectWrapper component1) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        transact(8, obtainParcel);
    }

    @Override
    public final void onVideoStarted(ObjectWrapper component1) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        transact(5, obtainParcel);
    }

    @Override
    public final void onVideoCompleted(ObjectWrapper component1) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        transact(6, obtainParcel);
    }

    @Override
    public final void onAdImpression(ObjectWrapper component1) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        transact(11, obtainParcel);
    }

    @Override
    public final void onRewarded(ObjectWrapper component1, RewardedVideoEvent rewardedVideoEvent) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        // The reward event is written as a Parcelable after the wrapper, in the same order the
        // receiver reads them.
        ParcelUtil.writeParcelable(obtainParcel, rewardedVideoEvent);
        transact(7, obtainParcel);
    }

    @Override
    public final void onAdClosed(ObjectWrapper component1) {
        Parcel obtainParcel = obtainParcel();
        ParcelUtil.writeWrapper(obtainParcel, component1);
        transact(4, obtainParcel);
    }
}
