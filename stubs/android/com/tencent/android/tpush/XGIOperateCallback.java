/*
 * Stand-in for the Tencent push SDK (com.tencent.android.tpush), which is not served on Maven
 * Central. Callback for push registration.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {

    /** data is the device token; flag is 0. */
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
