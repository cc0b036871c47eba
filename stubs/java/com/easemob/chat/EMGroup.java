// Stand-in for the outside chat SDK: only the members the app calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMGroup extends EMContact {
    private final String owner;
    final List<String> members = new ArrayList<String>();

    EMGroup(String groupId, String owner) {
        this.username = groupId;
        this.owner = owner;
    }

    public String getGroupId() {
        return username;
    }

    /**
     * The id stands in for the name; the real group keeps its own name.
     */
    public String getGroupName() {
        return username;
    }

    public String getOwner() {
        return owner;
    }

    /** Whether the user is a member or the owner. */
    synchronized boolean has(String user) {
        return members.contains(user) || owner.equals(user);
    }

    /** A copy of the member ids. */
    public synchronized List<String> getMembers() {
        return new ArrayList<String>(members);
    }
}
