// Stand-in for Google Mobile Ads' internal message thread.
package ads.internal.mediation;

public class MessageThread extends Thread {
    MessageThread(ThreadStarterCallback callback, String message) {
    }
}
