/*
 * Callback for anything that can ask for the call permission before dialing a given number.
 */
package help.tdh.com.tdh.util;

public interface AndroidPermissionRequestReceiver {
    void requestPermissionForCall(String callNumber);
}
