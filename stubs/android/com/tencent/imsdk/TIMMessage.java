/*
 * Stand-in for Tencent's IM messaging SDK (imsdk), a messaging service served only with native
 * libraries the JVM can't load: one message of a group (its sender, text or custom bytes, time),
 * or the notice that a group was deleted. TIMManager stamps the sender, group and time on sending.
 */
package com.tencent.imsdk;

public class TIMMessage {

    public static final int TYPE_TEXT = 1;
    public static final int TYPE_CUSTOM = 2;
    public static final int TYPE_GROUP_DELETED = 3;

    private final int mType;
    private final String mText;
    private final byte[] mData;
    private String mSender;
    private String mGroupId;
    private long mTimestamp;

    private TIMMessage(int type, String text, byte[] data) {
        mType = type;
        mText = text;
        mData = data;
    }

    public static TIMMessage newTextMessage(String text) {
        return new TIMMessage(TYPE_TEXT, text, null);
    }

    public static TIMMessage newCustomMessage(byte[] data) {
        return new TIMMessage(TYPE_CUSTOM, null, data == null ? null : data.clone());
    }

    static TIMMessage newGroupDeletedMessage() {
        return new TIMMessage(TYPE_GROUP_DELETED, null, null);
    }

    void stamp(String sender, String groupId) {
        mSender = sender;
        mGroupId = groupId;
        mTimestamp = System.currentTimeMillis() / 1000;
    }

    public int getType() {
        return mType;
    }

    public String getText() {
        return mText;
    }

    public byte[] getCustomData() {
        return mData == null ? null : mData.clone();
    }

    public String getSender() {
        return mSender;
    }

    public String getGroupId() {
        return mGroupId;
    }

    /** Seconds since the epoch at which it was sent. */
    public long timestamp() {
        return mTimestamp;
    }
}
