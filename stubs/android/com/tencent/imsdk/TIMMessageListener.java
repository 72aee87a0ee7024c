/*
 * Stand-in for Tencent's IM messaging SDK (imsdk), a messaging service served only with native
 * libraries the JVM can't load: what a logged-in user hears of new messages.
 */
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> messages);
}
