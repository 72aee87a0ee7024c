/*
 * Stand-in for the Tencent identity-check SDK (com.tencent.authsdk), a vendor AAR not served on
 * Maven Central. Receives the result of a check.
 */
package com.tencent.authsdk.callback;

import android.content.Intent;

public interface IdentityCallback {

    void onIdentityResult(Intent data);
}
