/*
 * Stand-in for Tencent's IM messaging SDK (imsdk), a messaging service served only with native
 * libraries the JVM can't load: told when the same user logs in elsewhere and this login ends.
 */
package com.tencent.imsdk;

public interface TIMUserStatusListener {

    void onForceOffline();
}
