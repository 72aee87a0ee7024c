/*
 * Sends each settings row to its own screen and handles logout in place. A single click handler,
 * guarded by Check.isFastClick, covers every item. Logout first asks for confirmation through a
 * MyDialog. It then signs out of the TIC session and restarts MainActivity in a fresh task.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import art.quanse.yincai.MainActivity;
import art.quanse.yincai.R;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.MyDialog;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * 设置: about, password, homepage settings, feedback, account deletion, and logging out.
 */
public class SetUpActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;

    /**
     * Kept in a field so that toLogin, reached from the TIC logout callback, can dismiss it.
     */
    private MyDialog myDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_set_up);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
    }

    @OnClick({R.id.iv_back, R.id.rl_about, R.id.rl_password, R.id.rl_home_page_set, R.id.rl_feedback,
            R.id.rl_cancellation, R.id.tv_logout})
    public void onViewClicked(View view) {
        // The guard runs before the switch, so a rejected tap is dropped for every item, the back
        // arrow included.
        if (!Check.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_about:
                startActivity(new Intent(this, AboutActivity.class));
                break;
            case R.id.rl_password:
                startActivity(new Intent(this, SetPasswordActivity.class));
                break;
            case R.id.rl_home_page_set:
                startActivity(new Intent(this, HomePageSetActivity.class));
                break;
            case R.id.rl_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;
            case R.id.rl_cancellation:
                startActivity(new Intent(this, CancellationActivity.class));
                break;
            case R.id.tv_logout:
                logoutDialog();
                break;
        }
    }

    /**
     * Same as the logout on the "my" tab: TIC logout, then the login screen, whatever the result;
     * the home screen below is closed too.
     */
    private void logoutDialog() {
        myDialog = new MyDialog(this, R.style.MyDialog);
        myDialog.setMessage("确定要退出登录？");
        myDialog.setYesOnclickListener("确定", new MyDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                // The dialog stays open while the logout runs; toLogin closes it in either
                // outcome.
                TICManager ticManager = ((TICSDKDemoApp) getApplication()).getTICManager();
                ticManager.logout(new TICManager.TICCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        toLogin();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        // A failed logout still goes to the login screen, so confirming always
                        // leaves the signed-in screens.
                        toLogin();
                    }
                });
            }
        });
        myDialog.setNoOnclickListener("取消", new MyDialog.onNoOnclickListener() {
            @Override
            public void onNoClick() {
                myDialog.dismiss();
            }
        });
        myDialog.show();
    }

    private void toLogin() {
        myDialog.dismiss();
        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK empties the task and starts MainActivity as its only activity,
        // so back cannot return to any screen opened before.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
