/*
 * Stand-in for the Tencent push SDK (com.tencent.android.tpush), which is not served on Maven
 * Central. Only records the settings the app makes; there is no push service here.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

    static boolean otherPush;
    static boolean debug;

    /** Vendor push channels (phone makers' services); recorded only, none exists here. */
    public static void enableOtherPush(Context context, boolean enable) {
        otherPush = enable;
    }

    /** When on, registration is logged. */
    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }
}
