// Stand-in for the outside chat SDK: only the members the app calls. Groups live in memory by id;
// a group named by any id exists once asked for, owned by "admin_<id>", with no members.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final EMGroupManager instance = new EMGroupManager();
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    synchronized void reset() {
        groups.clear();
    }

    /** Whether a group of this id exists (without creating one). */
    synchronized boolean has(String groupId) {
        return groups.containsKey(groupId);
    }

    private synchronized EMGroup group(String groupId) {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId, "admin_" + groupId);
            groups.put(groupId, group);
        }
        return group;
    }

    private String user() throws EaseMobException {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (user == null) {
            throw new EaseMobException("not logged in");
        }
        return user;
    }

    /**
     * The real call returns null for a group it does not hold; here any id gives a group.
     */
    public EMGroup getGroup(String groupId) {
        return group(groupId);
    }

    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        return group(groupId);
    }

    public void joinGroup(String groupId) throws EaseMobException {
        String user = user();
        EMGroup group = group(groupId);
        synchronized (group) {
            if (!group.members.contains(user)) {
                group.members.add(user);
            }
        }
    }

    public void exitFromGroup(String groupId) throws EaseMobException {
        String user = user();
        EMGroup group = group(groupId);
        synchronized (group) {
            group.members.remove(user);
        }
    }

    /**
     * Any signed-in user may delete here; the real SDK lets only the owner dissolve a group.
     */
    public synchronized void exitAndDeleteGroup(String groupId) throws EaseMobException {
        user();
        groups.remove(groupId);
    }

    /** The groups the current user is in. */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> list = new ArrayList<EMGroup>();
        String user = EMChatManager.getInstance().getCurrentUser();
        for (EMGroup group : groups.values()) {
            if (group.has(user)) {
                list.add(group);
            }
        }
        return list;
    }

    public void loadAllGroups() {
    }

    public void getGroupsFromServer() throws EaseMobException {
    }

    /**
     * Ignored: no group change is ever reported.
     */
    public void addGroupChangeListener(GroupChangeListener listener) {
    }

    public void removeGroupChangeListener(GroupChangeListener listener) {
    }
}
