/* Stand-in for the Easemob chat SDK's EMConnectionListener: told when the in-memory chat stand-in
 * connects (a login succeeds). */
package com.easemob;

public interface EMConnectionListener {

    void onConnected();

    /**
     * @param error why the connection ended (the app knows -1023 removed account, -1014 logged in
     *              elsewhere)
     */
    void onDisconnected(int error);
}
