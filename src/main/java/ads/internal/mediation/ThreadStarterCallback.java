/*
 * Implements ThreadCallback by creating and starting a new MessageThread for each message passed
 * in.
 */
package ads.internal.mediation;

final class ThreadStarterCallback implements ThreadCallback {
    @Override
    public final void startThread(String message) {
        new MessageThread(this, message).start();
    }

    ThreadStarterCallback(StackTraceUtils utils) {}
}
