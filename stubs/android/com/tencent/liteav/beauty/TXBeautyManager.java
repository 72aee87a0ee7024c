/*
 * Stand-in for the beauty filter of Tencent's TRTC real-time video SDK (LiteAVSDK_TRTC), which is
 * served only with native libraries the JVM can't load: keeps the levels set, filters nothing.
 */
package com.tencent.liteav.beauty;

public class TXBeautyManager {

    private int mBeautyLevel;
    private int mWhitenessLevel;
    private int mRuddyLevel;

    public void setBeautyLevel(int level) {
        mBeautyLevel = level;
    }

    public void setWhitenessLevel(int level) {
        mWhitenessLevel = level;
    }

    public void setRuddyLevel(int level) {
        mRuddyLevel = level;
    }
}
