/*
 * Hosts the main screen: four pages in a pager that cannot be swiped, switched by four bottom
 * buttons that mark the active tab as selected and raised. On creation it may open the
 * account-cancellation confirmation screen and asks for any missing camera, microphone and storage
 * permissions. It also registers as an IM status listener on the application's TICManager and
 * registers for push messages, uploading the device token to the server. The listener is removed
 * again in onDestroy. A second back press within two seconds logs out of TICManager and shuts down
 * the whole app.
 */
package art.quanse.yincai.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.HomeViewPagerAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.NoScrollViewPager;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.AdaptScreenUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeActivity extends AppCompatActivity implements TICManager.TICIMStatusListener {
    @BindView(R.id.homePager)
    NoScrollViewPager homePager;
    @BindView(R.id.btnCurriculum)
    Button btnCurriculum;
    @BindView(R.id.btnTask)
    Button btnTask;
    @BindView(R.id.btnClass)
    Button btnClass;
    @BindView(R.id.btnPersonal)
    Button btnPersonal;
    @BindView(R.id.v_red)
    View vRed;
    @BindView(R.id.rl_personal)
    RelativeLayout rlPersonal;
    /**
     * 第一屏 课程
     **/
    public static final int PAGER_ONE = 0;
    /**
     * 第二屏 任务
     **/
    public static final int PAGER_TWO = 1;
    /**
     * 第三屏 班级
     **/
    public static final int PAGER_THREE = 2;
    /**
     * 第四屏 个人中心
     **/
    public static final int PAGER_FOUR = 3;

    private HomeViewPagerAdapter homeViewPagerAdapter;
    protected TICManager mTicManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // Stores this instance in the static field behind getInstance, so other code can reach the
        // home screen once it is created.
        sInstance = this;

        String message = SPUtils.share().getString("message");
        // Any of three stored cancellation-status messages opens the confirmation screen on top.
        // Setup below still continues, so the home screen sits underneath it.
        if (message != null && (message.equals("用户注销申请审核中") || message.equals("后台同意但未超过15天") || message.equals("后台同意并且已超过15天"))) {
            Intent intent = new Intent(this, CancellationConfirmActivity.class);
            intent.putExtra("message", message);
            startActivity(intent);
        }

        checkCameraAndMicPermission();

        // The cast needs the application object to be a TICSDKDemoApp. The listener added here is
        // paired with the removal in onDestroy.
        mTicManager = ((TICSDKDemoApp) getApplication()).getTICManager();
        mTicManager.addIMStatusListener(this);

        //实例化Fragment适配器
        homeViewPagerAdapter = new HomeViewPagerAdapter(getSupportFragmentManager());
        //禁止ViewPager左右滑动
        homePager.setScanScroll(false);
        // Clears every tab first, then selects and raises the course tab to match the pager's
        // starting page 0.
        setSelectedAll();
        btnCurriculum.setSelected(true);
        btnCurriculum.setTranslationZ(4);
        //设置默认条目缓存数量
        homePager.setOffscreenPageLimit(4);
        // With an offscreen limit of 4 and only four pages, every page stays alive once created,
        // so switching tabs does not rebuild it.
        homePager.setAdapter(homeViewPagerAdapter);

        // 注册推送，并把设备token上报服务器
        XGPushManager.registerPush(this, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.e("TPush", "注册成功，设备token为：" + data);
                // The token object is turned into text by string concatenation and sent with the
                // platform name. A non-zero errcode shows the server message, while exceptions and
                // network failures are ignored.
                HttpUtils.create(HomeActivity.this).create(UserApi.class).token(data + "", "android")
                        .enqueue(new Callback<Hs>() {
                            @Override
                            public void onResponse(Call<Hs> call, Response<Hs> response) {
                                try {
                                    if (response.body().getErrcode() != 0) {
                                        Toast.makeText(HomeActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {

                                }
                            }

                            @Override
                            public void onFailure(Call<Hs> call, Throwable t) {

                            }
                        });
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                // A registration failure is only logged; nothing else here reacts to it.
                Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mTicManager != null) {
            mTicManager.removeIMStatusListener(this);
        }
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Every resource lookup goes through AdaptScreenUtils, so sizes are scaled against a
        // design height of 360 units.
        Resources resources = AdaptScreenUtils.adaptHeight(super.getResources(), 360);
        return resources;
    }

    @OnClick({R.id.btnCurriculum, R.id.btnTask, R.id.btnClass, R.id.btnPersonal})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnCurriculum:
                // Each tab click first clears the selection and elevation of all four tabs, then
                // selects the clicked view and raises its tab by 4 pixels of translationZ.
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_ONE);
                btnCurriculum.setTranslationZ(4);
                break;
            case R.id.btnTask:
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_TWO);
                btnTask.setTranslationZ(4);
                break;
            case R.id.btnClass:
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_THREE);
                btnClass.setTranslationZ(4);
                break;
            case R.id.btnPersonal:
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_FOUR);
                // The personal tab raises its container rlPersonal rather than the button,
                // matching what setSelectedAll resets.
                rlPersonal.setTranslationZ(4);
                break;
        }
    }

    private void setSelectedAll() {
        btnCurriculum.setSelected(false);
        btnTask.setSelected(false);
        btnClass.setSelected(false);
        btnPersonal.setSelected(false);
        btnCurriculum.setTranslationZ(0);
        btnTask.setTranslationZ(0);
        btnClass.setTranslationZ(0);
        rlPersonal.setTranslationZ(0);
    }

    //判断点了两次退出
    private long firstTime = 0;

    //点了俩次退出应用程序
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // firstTime starts at 0, so the first press always shows the hint. For example, a
            // press at t sets firstTime to t. A second press at t+1500 ms exits, while one at
            // t+2500 ms only shows the hint again and restarts the two-second window.
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                // Logout is started without waiting for its result: both callbacks are empty and
                // the process ends right after.
                mTicManager.logout(new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {

                    }
                });

                // Shutdown runs in three steps: finish the activities in this task, remove each of
                // the app's tasks, then stop the process.
                finishAffinity();
                exitAPP();
                System.exit(0);
            }
            // Back presses are consumed here instead of reaching the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void exitAPP() {
        // Listing app tasks needs API 21, hence the TargetApi mark. Each task found for this app
        // is finished and removed from recents.
        ActivityManager manager = (ActivityManager) Utils.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = manager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }

    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    private static HomeActivity sInstance;

    /**
     * Returns the instance stored by the latest onCreate, or null if none has run yet.
     */
    public static HomeActivity getInstance() {
        return sInstance;
    }

    @Override
    public void onTICForceOffline() {
    }


    @Override
    public void onTICUserSigExpired() {
        // An expired user signature only produces a toast; no re-login happens here.
        postToast("用户签名已过期！", true);
    }

    private static final int REQUEST_CODE = 1;

    protected void postToast(String msg, boolean toast) {
        // Shows nothing when toast is false.
        if (toast) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 检测权限
     */
    protected void checkCameraAndMicPermission() {
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        // Below API 23 permissions are granted at install time, so there is nothing to request.
        if (currentapiVersion < 23) {
            return;
        }

        List<String> permissionNeeded = new ArrayList<>();
        if (!checkPermissionAudioRecorder())
            permissionNeeded.add(Manifest.permission.RECORD_AUDIO);
        if (!checkPermissionCamera())
            permissionNeeded.add(Manifest.permission.CAMERA);
        if (!checkPermissionStorage())
            permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Only missing permissions are requested, all in a single call, and no request is made
        // when all three are already granted.
        if (permissionNeeded.size() < 1) return;

        String[] permissions = permissionNeeded.toArray(new String[0]);

        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);
    }

    private boolean checkPermissionAudioRecorder() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionCamera() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionStorage() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
}
