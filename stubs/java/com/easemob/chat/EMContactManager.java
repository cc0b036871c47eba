// Stand-in for the outside chat SDK: only the members the app calls.
package com.easemob.chat;

public class EMContactManager {
    private static final EMContactManager instance = new EMContactManager();

    public static EMContactManager getInstance() {
        return instance;
    }

    /**
     * Ignored: no contact event is ever reported.
     */
    public void setContactListener(EMContactListener listener) {
    }

    public void removeContactListener() {
    }
}
