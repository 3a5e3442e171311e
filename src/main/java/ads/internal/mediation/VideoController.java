/*
 * Binder-facing interface for controlling an ad's video. It covers playback (play, pause, stop,
 * mute), reading aspect ratio, current time, duration and playback state, and registering video
 * lifecycle callbacks.
 */
package ads.internal.mediation;

import android.os.IInterface;

public interface VideoController extends IInterface {
    float getAspectRatio();

    float getCurrentTime();

    float getDuration();

    int getPlaybackState();

    VideoLifecycleCallbacks getVideoLifecycleCallbacks();

    boolean hasVideoContent();

    boolean isCustomControlsEnabled();

    boolean isMuted();

    void pause();

    void play();

    void stop();

    void setMuted(boolean muted);

    void setVideoLifecycleCallbacks(VideoLifecycleCallbacks videoLifecycleCallbacks);
}
