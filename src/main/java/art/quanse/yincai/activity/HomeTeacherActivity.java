/*
 * Runs a seven-tab home screen. Each tab button resets all tabs through setSelectedAll, selects
 * itself, raises a view and switches the pager to a PAGER_ index. onCreate may open
 * CancellationConfirmActivity for three stored cancellation statuses, asks for missing microphone,
 * camera and storage permissions, registers as an IM status listener on the application's
 * TICManager and registers for push. onResume hides the recharge tab when a non-zero "orgId" is
 * stored, and onDestroy unregisters the listener. Pressing back twice within two seconds starts a
 * logout and ends the app.
 */
package art.quanse.yincai.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import art.quanse.yincai.adapter.TeacherHomeViewPagerAdapter;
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

/**
 * The TICManager reports status through this listener, which is added in onCreate and removed in
 * onDestroy.
 */
public class HomeTeacherActivity extends AppCompatActivity implements TICManager.TICIMStatusListener {
    private static final int REQUEST_CODE = 1;

    /**
     * Pager indices: curriculum 0, task 1, class 2, student 3, recharge 4, new 5, personal 6.
     */
    public static final int PAGER_ONE = 0;
    public static final int PAGER_TWO = 1;
    public static final int PAGER_THREE = 2;
    public static final int PAGER_FOUR = 3;
    public static final int PAGER_FIVE = 4;
    public static final int PAGER_SIX= 5;
    public static final int PAGER_SEVEN = 6;


    @BindView(R.id.btnPersonal)
    Button btnPersonal;
    @BindView(R.id.btnCurriculum)
    Button btnCurriculum;
    @BindView(R.id.v_red)
    View vRed;
    @BindView(R.id.btnTask)
    Button btnTask;
    @BindView(R.id.btnClass)
    Button btnClass;
    @BindView(R.id.btnStudent)
    Button btnStudent;
    @BindView(R.id.btnRecharge)
    Button btnRecharge;
    @BindView(R.id.btnNew)
    Button btnNew;
    @BindView(R.id.rl_personal)
    RelativeLayout rlPersonal;
    @BindView(R.id.homePager)
    NoScrollViewPager homePager;
    protected TICManager mTicManager;

    private TeacherHomeViewPagerAdapter teacherHomeViewPagerAdapter;


    /**
     * Assigned in onCreate and never cleared, so getInstance is null before the first onCreate and
     * otherwise returns the latest instance.
     */
    private static HomeTeacherActivity sInstance;
    public static HomeTeacherActivity getInstance() {
        return sInstance;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_teacher);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        sInstance = this;

        String message = SPUtils.share().getString("message");

        // A null preference skips the redirect. Only the three listed statuses start the
        // confirmation screen, with the status as the "message" extra, and setup here still
        // continues.
        if (message != null) {
            if (message.equals("用户注销申请审核中") || message.equals("后台同意但未超过15天") || message.equals("后台同意并且已超过15天")) {
                Intent intent = new Intent(HomeTeacherActivity.this, CancellationConfirmActivity.class);
                intent.putExtra("message",message);
                startActivity(intent);
            }
        }

        // The permission request is asynchronous, so the rest of onCreate runs without waiting for
        // the user's answer.
        checkCameraAndMicPermission();
        mTicManager = ((TICSDKDemoApp) this.getApplication()).getTICManager();
        // Pairs with removeIMStatusListener in onDestroy.
        mTicManager.addIMStatusListener(this);

        teacherHomeViewPagerAdapter = new TeacherHomeViewPagerAdapter(getSupportFragmentManager());

        homePager.setScanScroll(false);
        setSelectedAll();
        btnCurriculum.setSelected(true);
        btnCurriculum.setTranslationZ(4);
        // A limit of 7 reaches every other index from any of 0–6, so created pages are kept while
        // switching tabs.
        homePager.setOffscreenPageLimit(7);
        homePager.setAdapter(teacherHomeViewPagerAdapter);



        // On success, ""+data converts the token to a string and it is sent with platform
        // "android". A non-zero errcode shows errmsg, exceptions such as a null body are
        // swallowed, and network failure is ignored; registration failure is only logged.
        XGPushManager.registerPush(this,
        new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.e("TPush", "注册成功，设备token为：" + data);

                // 保存token

                HttpUtils.create(HomeTeacherActivity.this).create(UserApi.class).token(""+data,"android").enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() != 0) {
                                Toast.makeText(HomeTeacherActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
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
                Log.e("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
            }
        });



    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a changed orgId takes effect on return: non-zero hides the
        // recharge tab and 0 shows it. Hiding does not change the page, so if recharge was
        // selected, index 4 stays shown.
        if (SPUtils.share().getLong("orgId") != 0){
            btnRecharge.setVisibility(View.GONE);
        }else {
            btnRecharge.setVisibility(View.VISIBLE);
        }

        getIntent().getIntExtra("id", 0);

    }

    @Override
    protected void onDestroy() {
        // mTicManager is only set in onCreate; the check covers a destroy before that assignment.
        if (mTicManager != null) {
            mTicManager.removeIMStatusListener(this);
        }
        super.onDestroy();
    }

    @Override
    public Resources getResources() {
        // Sizes scale against a 360-unit design height for everything this activity inflates.
        return AdaptScreenUtils.adaptHeight(super.getResources(), 360);
    }

    /**
     * Each case clears every tab, selects the clicked button, moves the pager and raises a view to
     * translationZ 4. btnPersonal goes to PAGER_SEVEN (index 6) and raises rlPersonal rather than
     * itself.
     */
    @OnClick({R.id.btnCurriculum,R.id.btnTask, R.id.btnClass, R.id.btnStudent, R.id.btnPersonal, R.id.btnRecharge, R.id.btnNew})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnPersonal:
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_SEVEN);
                rlPersonal.setTranslationZ(4);
                break;

            case R.id.btnCurriculum:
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

            case R.id.btnStudent:
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_FOUR);
                btnStudent.setTranslationZ(4);
                break;

            case R.id.btnRecharge:
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_FIVE);
                btnRecharge.setTranslationZ(4);
                break;

            case R.id.btnNew:
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_SIX);
                btnNew.setTranslationZ(4);
                break;
        }
    }

    /**
     * Unselects all seven buttons and resets elevation on six buttons plus rlPersonal.
     * btnPersonal's own translationZ is never raised, so it needs no reset.
     */
    private void setSelectedAll() {
        btnCurriculum.setSelected(false);
        btnStudent.setSelected(false);
        btnTask.setSelected(false);
        btnClass.setSelected(false);
        btnRecharge.setSelected(false);
        btnNew.setSelected(false);
        btnPersonal.setSelected(false);
        btnCurriculum.setTranslationZ(0);
        btnStudent.setTranslationZ(0);
        btnTask.setTranslationZ(0);
        btnClass.setTranslationZ(0);
        btnRecharge.setTranslationZ(0);
        btnNew.setTranslationZ(0);
        rlPersonal.setTranslationZ(0);

    }

    /**
     * Starts at 0, so the first back press always shows the hint.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: the hint shows at 20000 ms. A press at 21000 (1000 ms later) exits, while
            // one at 23000 (3000 ms later) shows the hint again and restarts the window.
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                // Logout is only started here. Both callbacks are empty, and the exit steps below
                // run immediately without waiting for its result.
                mTicManager.logout(new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                    }
                });
                // Finishes this task's activities, then exitAPP removes every app task, and
                // System.exit(0) ends the process last.
                finishAffinity();
                exitAPP();
                System.exit(0);
            }
            // Back key downs are consumed in both branches, so default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void exitAPP() {
        ActivityManager am = (ActivityManager) Utils.getContext().getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }
    }

    @Override
    public void onTICForceOffline() {

    }

    @Override
    public void onTICUserSigExpired() {
        // Shows the expired-signature notice through postToast with toast set to true.
        postToast("用户签名已过期！",true);
    }


    /**
     * Shows msg as a short toast only when toast is true; with false, the message is dropped.
     */
    protected void postToast(String msg, boolean toast){
        if (toast) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Below API 23, permissions are granted at install, so nothing is asked. Otherwise it collects
     * whichever of RECORD_AUDIO, CAMERA and WRITE_EXTERNAL_STORAGE are not yet granted and asks
     * for them in one request with REQUEST_CODE; if all are granted, it returns without asking.
     */
    protected void checkCameraAndMicPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        List<String> permissionList = new ArrayList<>();
        if (!checkPermissionAudioRecorder()) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!checkPermissionCamera()) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (!checkPermissionStorage()) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (permissionList.size() < 1) {
            return;
        }
        String[] permissions = permissionList.toArray(new String[0]);
        ActivityCompat.requestPermissions(this, permissions, REQUEST_CODE);

    }

    /**
     * Each helper compares checkSelfPermission for one permission against PERMISSION_GRANTED.
     */
    private boolean checkPermissionAudioRecorder() {
        int PermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return PermissionState == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionCamera() {
        int PermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return PermissionState == PackageManager.PERMISSION_GRANTED;
    }

    private boolean checkPermissionStorage() {
        int PermissionState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return PermissionState == PackageManager.PERMISSION_GRANTED;
    }
}
