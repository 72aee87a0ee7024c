/*
 * Shows the status after a cancellation request. The "message" extra chooses between the
 * under-review panel and the final-confirmation panel. Both cancel buttons call `cancelLogout()`,
 * store a status string under the "message" key in `SPUtils` on success, and finish. The confirm
 * button calls `confirm()` and opens `MainActivity`; `tv_out` opens `MainActivity` without a
 * request. Back must be pressed twice within 2 seconds, after which all app tasks are removed and
 * the process exits.
 */
package art.quanse.yincai.activity;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.MainActivity;
import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CancellationConfirmActivity extends AppCompatActivity {

    @BindView(R.id.tv_cancel)
    TextView tvCancel;
    @BindView(R.id.tv_out)
    TextView tvOut;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_cancel_cancellation)
    TextView tvCancelCancellation;
    @BindView(R.id.ll_examine_ing)
    LinearLayout llExamineIng;
    @BindView(R.id.tv_confirm_cancellation)
    TextView tvConfirmCancellation;
    @BindView(R.id.ll_cancellation)
    LinearLayout llCancellation;
    /**
     * Time of the last back press that showed the toast. Starting at 0 means the first press
     * always shows it.
     */
    private long firstTime = 0;
    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_cancellation_confirm);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // `equals` is called on this value, so the starting intent must carry a "message" extra; a
        // missing extra makes `getStringExtra` return null.
        message = getIntent().getStringExtra("message");
        // Exactly two strings select the under-review panel; any other text selects the
        // confirmation panel.
        if (message.equals("用户注销申请审核中") || message.equals("后台同意但未超过15天")) {
            llExamineIng.setVisibility(View.VISIBLE);
            llCancellation.setVisibility(View.GONE);
        } else {
            llExamineIng.setVisibility(View.GONE);
            llCancellation.setVisibility(View.VISIBLE);
        }
    }


    @OnClick({R.id.tv_out, R.id.tv_cancel, R.id.tv_confirm_cancellation, R.id.tv_cancel_cancellation})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                if (!Check.isFastClick()) {
                    return;
                }
                cancel();
                break;
            case R.id.tv_out:
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(CancellationConfirmActivity.this, MainActivity.class));
                finish();
                break;

            case R.id.tv_cancel_cancellation:
                if (!Check.isFastClick()) {
                    return;
                }
                cancel();
                break;
            case R.id.tv_confirm_cancellation:
                if (!Check.isFastClick()) {
                    return;
                }
                HttpUtils.create(CancellationConfirmActivity.this).create(UserApi.class).confirm().enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                startActivity(new Intent(CancellationConfirmActivity.this, MainActivity.class));
                                finish();
                            } else {
                                Toast.makeText(CancellationConfirmActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // If reading the body throws, the toast shows the HTTP status code and
                            // message from the `Response` instead.
                            Toast.makeText(CancellationConfirmActivity.this, response.code() + " " + response.message(), Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with `firstTime` 0, a press at 10,000 ms gives a gap over 2,000, so the
            // toast shows and `firstTime` becomes 10,000. A press at 11,500 ms gives 1,500 and
            // exits; a press at 12,500 ms instead gives 2,500, shows the toast again and resets.
            if ((System.currentTimeMillis() - firstTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                firstTime = System.currentTimeMillis();
            } else {
                // The exit happens in steps: finish this activity's affinity stack, remove every
                // app task, then end the process.
                finishAffinity();
                exitAPP();
                System.exit(0);
            }
            // Returning true consumes the back press, so the default `finish()` never runs for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void exitAPP() {
        ActivityManager activityManager = (ActivityManager) Utils.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = activityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }
    }


    private void cancel() {
        HttpUtils.create(CancellationConfirmActivity.this).create(UserApi.class).cancelLogout().enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Writes a fixed status string under the "message" key and finishes,
                        // without opening `MainActivity` as the confirm path does.
                        SPUtils.share().put("message", "没有注销申请的用户");
                        finish();
                    } else {
                        Toast.makeText(CancellationConfirmActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CancellationConfirmActivity.this, response.code() + " " + response.message(), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
    }

}
