// Stand-in for the outside chat SDK: only the members the app calls.
package com.easemob;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
