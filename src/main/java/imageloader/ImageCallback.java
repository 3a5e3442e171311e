package imageloader;

/**
 * Callback reporting that an image operation finished or failed with an exception.
 */
public interface ImageCallback {
    void onComplete();
    void onError(Exception e);
}
