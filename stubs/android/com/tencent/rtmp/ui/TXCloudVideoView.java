/*
 * Stand-in for the video view of Tencent's TRTC real-time video SDK (LiteAVSDK_TRTC), which is
 * served only with native libraries the JVM can't load: a plain View that remembers whose picture
 * it is meant to show and renders nothing.
 */
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TXCloudVideoView extends View {

    private String mUserId;

    public TXCloudVideoView(Context context) {
        super(context);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
