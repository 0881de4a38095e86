/*
 * Contract for a host that takes title changes and back actions from its web fragment.
 */
package bridge;

/**
 * Implemented by the activities that host a web fragment.
 */
public interface HostCallback {

    void setTitle(String title);

    void onBack();
}
