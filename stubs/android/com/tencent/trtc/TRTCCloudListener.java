/*
 * Stand-in for Tencent's TRTC real-time video SDK (LiteAVSDK_TRTC), which is served only with
 * native libraries the JVM can't load: the room events a TRTCCloud reports, all empty by default.
 */
package com.tencent.trtc;

public abstract class TRTCCloudListener {

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVideoAvailable(String userId, boolean available) {
    }

    public void onUserAudioAvailable(String userId, boolean available) {
    }
}
