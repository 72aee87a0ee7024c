/*
 * Stand-in for Tencent's IM messaging SDK (imsdk), a messaging service served only with native
 * libraries the JVM can't load: the service itself, for the users of this process. It keeps who
 * is logged in (one login per user id: a second login of the same id ends the first, which hears
 * onForceOffline) and the groups (type, owner, members), and hands each group message to every
 * other logged-in member, posted to the main thread. Calls answer at once with an error code
 * (0 for success) that describe() puts into words; the codes are the service's own.
 */
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TIMManager {

    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_PARAMETERS = 6017;
    public static final int ERR_NO_PERMISSION = 10007;
    public static final int ERR_ALREADY_MEMBER = 10013;
    public static final int ERR_GROUP_NOT_FOUND = 10015;
    public static final int ERR_GROUP_ID_IN_USE = 10021;
    public static final int ERR_GROUP_ID_IN_USE_BY_SELF = 10025;

    private static final TIMManager INSTANCE = new TIMManager();

    private static class Session {
        final TIMMessageListener messageListener;
        final TIMUserStatusListener statusListener;

        Session(TIMMessageListener messageListener, TIMUserStatusListener statusListener) {
            this.messageListener = messageListener;
            this.statusListener = statusListener;
        }
    }

    private static class Group {
        final String type;
        final String owner;
        final Set<String> members = new LinkedHashSet<>();

        Group(String type, String owner) {
            this.type = type;
            this.owner = owner;
        }
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Session> mSessions = new HashMap<>();
    private final Map<String, Group> mGroups = new HashMap<>();

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    public static String describe(int code) {
        switch (code) {
            case 0:
                return "OK";
            case ERR_SDK_NOT_LOGGED_IN:
                return "not logged in";
            case ERR_INVALID_PARAMETERS:
                return "invalid parameters";
            case ERR_NO_PERMISSION:
                return "no permission (not the owner, or not a member)";
            case ERR_ALREADY_MEMBER:
                return "already a member of the group";
            case ERR_GROUP_NOT_FOUND:
                return "group id is invalid: no such group";
            case ERR_GROUP_ID_IN_USE:
                return "group id has been used by another user";
            case ERR_GROUP_ID_IN_USE_BY_SELF:
                return "group id has been used by yourself";
            default:
                return "error " + code;
        }
    }

    /** Logs userId in with these listeners; another login of the same id is ended. */
    public synchronized int login(String userId, TIMMessageListener messageListener, TIMUserStatusListener statusListener) {
        if (userId == null || userId.length() == 0 || messageListener == null) {
            return ERR_INVALID_PARAMETERS;
        }
        final Session old = mSessions.put(userId, new Session(messageListener, statusListener));
        if (old != null && old.messageListener != messageListener && old.statusListener != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    old.statusListener.onForceOffline();
                }
            });
        }
        return 0;
    }

    /** Ends userId's login if it is the one made with this listener. */
    public synchronized void logout(String userId, TIMMessageListener messageListener) {
        Session session = mSessions.get(userId);
        if (session != null && session.messageListener == messageListener) {
            mSessions.remove(userId);
        }
    }

    public synchronized int createGroup(String groupId, String type, String ownerId) {
        if (!mSessions.containsKey(ownerId)) {
            return ERR_SDK_NOT_LOGGED_IN;
        }
        if (groupId == null || groupId.length() == 0) {
            return ERR_INVALID_PARAMETERS;
        }
        Group group = mGroups.get(groupId);
        if (group != null) {
            return group.owner.equals(ownerId) ? ERR_GROUP_ID_IN_USE_BY_SELF : ERR_GROUP_ID_IN_USE;
        }
        group = new Group(type, ownerId);
        group.members.add(ownerId);
        mGroups.put(groupId, group);
        return 0;
    }

    /** The group's type, or null if there is no such group. */
    public synchronized String getGroupType(String groupId) {
        Group group = mGroups.get(groupId);
        return group == null ? null : group.type;
    }

    public synchronized int joinGroup(String groupId, String userId) {
        if (!mSessions.containsKey(userId)) {
            return ERR_SDK_NOT_LOGGED_IN;
        }
        Group group = mGroups.get(groupId);
        if (group == null) {
            return ERR_GROUP_NOT_FOUND;
        }
        return group.members.add(userId) ? 0 : ERR_ALREADY_MEMBER;
    }

    public synchronized int quitGroup(String groupId, String userId) {
        Group group = mGroups.get(groupId);
        if (group == null) {
            return ERR_GROUP_NOT_FOUND;
        }
        return group.members.remove(userId) ? 0 : ERR_NO_PERMISSION;
    }

    /** The owner deletes the group; every other member logged in hears of it. */
    public synchronized int deleteGroup(String groupId, String userId) {
        if (!mSessions.containsKey(userId)) {
            return ERR_SDK_NOT_LOGGED_IN;
        }
        Group group = mGroups.get(groupId);
        if (group == null) {
            return ERR_GROUP_NOT_FOUND;
        }
        if (!group.owner.equals(userId)) {
            return ERR_NO_PERMISSION;
        }
        mGroups.remove(groupId);
        deliver(groupId, group, userId, TIMMessage.newGroupDeletedMessage());
        return 0;
    }

    /** A member sends to the group: every other member logged in gets the message. */
    public synchronized int sendGroupMessage(String groupId, String senderId, TIMMessage message) {
        if (!mSessions.containsKey(senderId)) {
            return ERR_SDK_NOT_LOGGED_IN;
        }
        if (message == null) {
            return ERR_INVALID_PARAMETERS;
        }
        Group group = mGroups.get(groupId);
        if (group == null) {
            return ERR_GROUP_NOT_FOUND;
        }
        if (!group.members.contains(senderId)) {
            return ERR_NO_PERMISSION;
        }
        deliver(groupId, group, senderId, message);
        return 0;
    }

    private void deliver(String groupId, Group group, String senderId, final TIMMessage message) {
        message.stamp(senderId, groupId);
        for (final String member : new ArrayList<>(group.members)) {
            final Session session = mSessions.get(member);
            if (session == null || member.equals(senderId)) {
                continue;
            }
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (TIMManager.this) {
                        if (mSessions.get(member) != session) {
                            return;
                        }
                    }
                    List<TIMMessage> messages = Collections.singletonList(message);
                    session.messageListener.onNewMessages(new ArrayList<>(messages));
                }
            });
        }
    }
}
