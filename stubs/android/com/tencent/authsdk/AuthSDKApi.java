/*
 * Stand-in for the Tencent identity-check SDK (com.tencent.authsdk), a vendor AAR not served on
 * Maven Central. The face check itself is a remote service that is not here: a check started with
 * a ticket from the backend passes, and the callback gets the extras a passed check carries
 * ("extra_identity_status" true and "extra_idcard_info"). A check without a ticket fails.
 */
package com.tencent.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.authsdk.callback.IdentityCallback;

public class AuthSDKApi {

    public static final String EXTRA_IDENTITY_STATUS = "extra_identity_status";
    public static final String EXTRA_IDCARD_INFO = "extra_idcard_info";

    /** Answers the callback on the main thread, after this call returns. */
    public static void startMainPage(Activity activity, AuthConfig config, final IdentityCallback callback) {
        final Intent result = new Intent();
        if (config != null && !TextUtils.isEmpty(config.bizToken)) {
            result.putExtra(EXTRA_IDENTITY_STATUS, true);
            result.putExtra(EXTRA_IDCARD_INFO, new IDCardInfo(config.bizToken));
        } else {
            result.putExtra(EXTRA_IDENTITY_STATUS, false);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onIdentityResult(result);
            }
        });
    }
}
