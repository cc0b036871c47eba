// Stand-in for the outside chat SDK: only the members the app calls.
package com.easemob.chat;

public class EMContact {
    protected String username;

    public String getUsername() {
        return username;
    }
}
