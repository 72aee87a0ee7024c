package art.quanse.yincai.util;

import android.app.Application;

/**
 * The application: sets up Utils and the live-classroom manager.
 */
public class TICSDKDemoApp extends Application {

    private TICManager mTIC;

    @Override
    public void onCreate() {
        super.onCreate();
        Utils.init(this);
        mTIC = TICManager.getInstance();
        mTIC.init(this, Constants.APPID);
    }

    public TICManager getTICManager() {
        return mTIC;
    }
}
