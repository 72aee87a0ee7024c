package art.quanse.yincai;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * WeChat on the phone as the real WeChat SDK (wechat-sdk-android) finds it: the package
 * com.tencent.mm signed with the certificate the SDK checks, announcing the SDK's own level (so it
 * takes auth, mini-program cards and pay requests) and the screen pay requests go to, and the SDK's
 * provider, to which a mini-program launch is sent (lastLaunch keeps what it carried). Requests the
 * SDK sends as an activity (auth, messages, pay) land among the application's started activities;
 * nothing answers them, so WeChat pay never completes. Robolectric clears the package manager and the providers before every test: a test
 * that wants WeChat installs it, the others run on a phone without it.
 */
public class FakeWeChat extends ContentProvider {

    /** The screen of WeChat that takes pay requests, as WeChat's package metadata names it. */
    static final String PAY_ENTRY = "com.tencent.mm.PayEntry";

    /** The arguments of the last mini-program launch, or null. */
    static String[] lastLaunch;

    static void install() {
        lastLaunch = null;
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        wx.signatures = new Signature[] {new Signature(weChatCertificate())};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = "com.tencent.mm";
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        wx.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", PAY_ENTRY);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
        Robolectric.setupContentProvider(FakeWeChat.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** The next pay request the app hands to WeChat's pay screen; fails when none comes in time. */
    static PayReq nextPay() {
        PayReq[] pay = new PayReq[1];
        AppTest.waitFor("the pay request at WeChat", () -> (pay[0] = sentPay()) != null);
        return pay[0];
    }

    private static PayReq sentPay() {
        Intent sent;
        while ((sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (PAY_ENTRY.equals(sent.getComponent().getClassName())) {
                PayReq pay = new PayReq();
                pay.fromBundle(sent.getExtras());
                return pay;
            }
        }
        return null;
    }

    /** The certificate the SDK's WXApiImplComm.validateAppSignature accepts. */
    private static String weChatCertificate() {
        try {
            java.lang.reflect.Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                    .getDeclaredField("WX_APP_SIGNATURE");
            cert.setAccessible(true);
            return (String) cert.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.getPath().endsWith("launchWXMiniprogram")) {
            lastLaunch = args;
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
