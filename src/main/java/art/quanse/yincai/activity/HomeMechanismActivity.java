/*
 * Runs a six-tab home screen. Each tab button clears every tab's selection and elevation through
 * setSelectedAll, then selects itself, raises a view and moves the pager to its PAGER_ index.
 * onCreate first may open CancellationConfirmActivity for three stored cancellation statuses. It
 * then takes the shared TICManager from the application, builds the pager and registers for push,
 * sending the device token to the server. Pressing back twice within two seconds logs out of
 * TICManager and ends the app.
 */
package art.quanse.yincai.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.adapter.MechanismHomeViewPagerAdapter;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.ButtomAdaptationUtil;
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

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeMechanismActivity extends AppCompatActivity {


    /**
     * Pager indices 0–5 used by onViewClicked, in this order: timetable, teacher, student,
     * recharge, shop and authentication.
     */
    public static final int PAGER_ONE = 0;
    public static final int PAGER_TWO = 1;
    public static final int PAGER_THREE = 2;
    public static final int PAGER_FOUR = 3;
    public static final int PAGER_FIVE = 4;
    public static final int PAGER_SIX= 5;

    @BindView(R.id.btnTimetable)
    Button btnTimetable;
    @BindView(R.id.btnTeacherManage)
    Button btnTeacherManage;
    @BindView(R.id.btnShop)
    Button btnShop;
    @BindView(R.id.btnStudent)
    Button btnStudent;
    @BindView(R.id.btnRecharge)
    Button btnRecharge;
    @BindView(R.id.btnAuthentication)
    Button btnAuthentication;
    @BindView(R.id.v_red)
    View vRed;
    @BindView(R.id.rl_personal)
    RelativeLayout rlPersonal;
    @BindView(R.id.mHomePager)
    NoScrollViewPager homePager;
    protected TICManager mTicManager;

    private MechanismHomeViewPagerAdapter mechanismHomeViewPagerAdapter;


    /**
     * Set in onCreate and never cleared, so getInstance returns null until the first onCreate and
     * otherwise returns the most recently created instance.
     */
    private static HomeMechanismActivity sInstance;

    public static HomeMechanismActivity getInstance() {
        return sInstance;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_home_mechanism);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        sInstance = this;

        String message = SPUtils.share().getString("message");

        if (message != null) {
            // Only these three cancellation statuses open the confirmation screen, with the status
            // passed on as the "message" extra. Setup below still runs, so this screen stays
            // underneath it.
            if (message.equals("用户注销申请审核中") || message.equals("后台同意但未超过15天") || message.equals("后台同意并且已超过15天")) {
                Intent intent = new Intent(HomeMechanismActivity.this, CancellationConfirmActivity.class);
                intent.putExtra("message",message);
                startActivity(intent);
            }
        }

        mTicManager = ((TICSDKDemoApp) getApplication()).getTICManager();
        mechanismHomeViewPagerAdapter = new MechanismHomeViewPagerAdapter(getSupportFragmentManager());

        homePager.setScanScroll(false);

        // Starts as if timetable were tapped: clear all tabs, then select and raise btnTimetable,
        // which matches index 0, the page a new pager shows first.
        setSelectedAll();
        btnTimetable.setSelected(true);
        btnTimetable.setTranslationZ(4);
        // A limit of 6 reaches every other index from any tab in 0–5, so pages once created are
        // kept while switching tabs.
        homePager.setOffscreenPageLimit(6);
        homePager.setAdapter(mechanismHomeViewPagerAdapter);



        // Runs on every onCreate. On success, ""+data turns the token into a string (null becomes
        // "null") and UserApi.token sends it with platform "android".
        XGPushManager.registerPush(this,
                new XGIOperateCallback() {
                    @Override
                    public void onSuccess(Object data, int flag) {
                        Log.e("TPush", "注册成功，设备token为：" + data);
                        // 保存token

                        HttpUtils.create(HomeMechanismActivity.this).create(UserApi.class).token("" + data, "android").enqueue(new Callback<Hs>() {
                            @Override
                            public void onResponse(Call<Hs> call, Response<Hs> response) {
                                // A non-zero errcode shows errmsg as a toast. Any exception, such
                                // as a null body from an unsuccessful HTTP response, is dropped,
                                // and onFailure ignores network errors.
                                try {
                                    if (response.body().getErrcode() != 0) {
                                        Toast.makeText(HomeMechanismActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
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
    }

    @Override
    public Resources getResources() {
        // Resources pass through AdaptScreenUtils.adaptHeight, so sizes scale against a 360-unit
        // design height for everything this activity inflates.
        return AdaptScreenUtils.adaptHeight(super.getResources(), 360);
    }

    /**
     * Clears all six selections and sets elevation to 0. rlPersonal is reset instead of
     * btnAuthentication because the authentication tab raises rlPersonal. Calling this before
     * marking a tab keeps only one tab looking active.
     */
    private void setSelectedAll() {
        btnTeacherManage.setSelected(false);
        btnRecharge.setSelected(false);
        btnShop.setSelected(false);
        btnAuthentication.setSelected(false);
        btnTimetable.setSelected(false);
        btnStudent.setSelected(false);
        btnTeacherManage.setTranslationZ(0);
        btnRecharge.setTranslationZ(0);
        btnShop.setTranslationZ(0);
        rlPersonal.setTranslationZ(0);
        btnTimetable.setTranslationZ(0);
        btnStudent.setTranslationZ(0);
    }

    /**
     * Each case resets all tabs, selects the clicked view, switches page and raises a view to
     * translationZ 4. Example: btnRecharge shows index 3 and btnShop shows index 4, though the
     * annotation lists btnShop first; the authentication tab raises rlPersonal.
     */
    @OnClick({R.id.btnTimetable, R.id.btnTeacherManage, R.id.btnStudent,R.id.btnShop, R.id.btnRecharge, R.id.btnAuthentication})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnTimetable: //课程安排
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_ONE);
                btnTimetable.setTranslationZ(4);

                break;
            case R.id.btnTeacherManage: //老师管理
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_TWO);
                btnTeacherManage.setTranslationZ(4);

                break;
            case R.id.btnStudent: //学生管理
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_THREE);
                btnStudent.setTranslationZ(4);

                break;
            case R.id.btnRecharge: //机构充值
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_FOUR);
                btnRecharge.setTranslationZ(4);

                break;
            case R.id.btnShop: // 云彩商城
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_FIVE);
                btnShop.setTranslationZ(4);

                break;
            case R.id.btnAuthentication:  // 认证信息
                setSelectedAll();
                view.setSelected(true);
                homePager.setCurrentItem(PAGER_SIX);
                rlPersonal.setTranslationZ(4);

                break;

        }
    }








    /**
     * Time of the last press that showed the exit hint. Because it starts at 0, the first press
     * always shows the hint, since the current time is far beyond 2000 ms.
     */
    private long firstTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: the hint shows at 10000 ms. A press at 11500 is 1500 ms later and exits,
            // while one at 12500 is 2500 ms later, shows the hint again and restarts the window.
            if (System.currentTimeMillis() - firstTime > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                // Both logout outcomes run the same exit: finish this task's activities, remove
                // every app task, then end the process. So the exit waits for logout to report
                // back.
                mTicManager.logout(new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        finishAffinity();
                        exitAPP();
                        System.exit(0);
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        finishAffinity();
                        exitAPP();
                        System.exit(0);
                    }
                });
            }
            // Back key downs are consumed in both branches, so the default back handling never
            // runs.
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
}
