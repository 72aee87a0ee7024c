/*
 * Binds a mobile number to an account after a WeChat login. sendCode checks the number, requests
 * an SMS code and runs a 60-second countdown on the button. bind posts the mobile number and code;
 * on success, toHome stores the session and user data in SPUtils according to the role. For a
 * teacher it fetches the organisation's class and student flags before opening
 * HomeTeacherActivity, while other roles go to HomeActivity. openHome clears the task so the login
 * screens cannot be reached with Back.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RelationshipBean;
import art.quanse.yincai.api.bean.WXLoginBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 绑定手机号: after a WeChat login whose account has no user yet. wxAppSMS sends the SMS code,
 * wxAppMobile binds the mobile; then home by role, as WXEntryActivity does.
 */
public class BindMobileActivity extends AppCompatActivity {

    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.tv_get_code)
    TextView tvGetCode;

    /**
     * Kept so onDestroy can cancel it and stop ticks from updating a destroyed screen.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_mobile);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
    }

    @OnClick({R.id.iv_back, R.id.tv_get_code, R.id.tv_bind})
    public void onViewClicked(View view) {
        // One fast-click check guards all three buttons.
        if (!Check.isFastClick()) {
            return;
        }
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_get_code:
                sendCode();
                break;
            case R.id.tv_bind:
                bind();
                break;
        }
    }

    private void sendCode() {
        String mobile = etMobile.getText().toString().trim();
        // Only the length is checked: any 11 characters pass, and a 10-digit entry is rejected.
        if (mobile.length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled before the request to block repeat sends; it is re-enabled on failure, or when
        // the countdown ends.
        tvGetCode.setEnabled(false);
        HttpUtils.create(this).create(UserApi.class).wxAppSMS(mobile).enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        Toast.makeText(BindMobileActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                        // Returning here skips the re-enable, so the button stays disabled until
                        // the countdown finishes.
                        startCountDown();
                        return;
                    }
                    Toast.makeText(BindMobileActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {

                }
                // Reached on a non-zero errcode or an unreadable body, so the user can ask for a
                // code again.
                tvGetCode.setEnabled(true);
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {
                tvGetCode.setEnabled(true);
            }
        });
    }

    private void startCountDown() {
        // Counts down 60 seconds in one-second ticks and shows whole seconds; for example, 59500
        // ms displays "59s".
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tvGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                tvGetCode.setText("获取验证码");
                tvGetCode.setEnabled(true);
            }
        };
        countDownTimer.start();
    }

    private void bind() {
        String mobile = etMobile.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        if (mobile.length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return;
        }
        // The code is checked only for being non-empty; the server decides whether it is correct.
        if (code.equals("")) {
            Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
            return;
        }
        HttpUtils.create(this).create(UserApi.class).wxAppMobile(mobile, code).enqueue(new Callback<Hs<WXLoginBean>>() {
            @Override
            public void onResponse(Call<Hs<WXLoginBean>> call, Response<Hs<WXLoginBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Success hands the login data to toHome, which stores it and opens a home
                        // screen.
                        toHome(response.body().getBean());
                    } else {
                        Toast.makeText(BindMobileActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(BindMobileActivity.this, "绑定失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Hs<WXLoginBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Stores the session and user like WXEntryActivity and opens the home screen of the role
     * (the role asked for at WeChat login when the answer names none).
     */
    private void toHome(WXLoginBean bean) {
        // The token is saved only when the answer carries session3.
        if (bean.getSession3() != null) {
            HttpUtils.saveToken(this, bean.getSession3(), "");
        }
        // The role comes from the answer; when missing, the stored identity is upper-cased, so a
        // stored "Teacher" becomes "TEACHER".
        String who = bean.getRole() != null ? bean.getRole() : SPUtils.share().getString("identity").toUpperCase();
        String name = bean.getUser() != null ? bean.getUser().getName() : null;
        // The name is stored under both the "name" and "usetname" keys.
        SPUtils.share().put("message", bean.getMessage());
        SPUtils.share().put("name", name);
        SPUtils.share().put("usetname", name);
        // Only an exact "TEACHER" takes the teacher path; every other role is treated as a
        // student.
        if (who.equals("TEACHER")) {
            Long orgId = bean.getOrgId();
            if (bean.getUser() != null && bean.getUser().getTeacherId() != null) {
                SPUtils.share().put("user_id", bean.getUser().getTeacherId());
            }
            SPUtils.share().put("disable", bean.isDisable());
            SPUtils.share().put("identity", "Teacher");
            // A missing orgId is stored, and sent to relationship, as 0.
            SPUtils.share().put("orgId", orgId == null ? 0L : orgId);
            HttpUtils.create(this).create(UserApi.class).relationship(orgId == null ? 0L : orgId).enqueue(new Callback<Hs<RelationshipBean>>() {
                @Override
                public void onResponse(Call<Hs<RelationshipBean>> call, Response<Hs<RelationshipBean>> response) {
                    try {
                        if (response.body().getErrcode() == 0) {
                            Boolean claForbidden = response.body().getBean().getClaForbidden();
                            Boolean stuForbidden = response.body().getBean().getStuForbidden();
                            // Null flags are stored as false.
                            SPUtils.share().put("claForbidden", claForbidden != null && claForbidden.booleanValue());
                            SPUtils.share().put("stuForbidden", stuForbidden != null && stuForbidden.booleanValue());
                        } else if (response.body().getErrcode() == -1) {
                            SPUtils.share().put("claForbidden", false);
                            SPUtils.share().put("stuForbidden", false);
                        } else {
                            // Any other code shows the code and message, then closes without
                            // opening a home screen.
                            Toast.makeText(BindMobileActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                    } catch (Exception e) {

                    }
                    // Also reached after an exception in the block above, with the flags left
                    // unchanged.
                    openHome(HomeTeacherActivity.class);
                }

                @Override
                public void onFailure(Call<Hs<RelationshipBean>> call, Throwable t) {
                    // A network failure still opens the teacher home, with the flags left
                    // unchanged.
                    openHome(HomeTeacherActivity.class);
                }
            });
        } else {
            if (bean.getUser() != null && bean.getUser().getStudentId() != null) {
                SPUtils.share().put("user_id", bean.getUser().getStudentId());
            }
            SPUtils.share().put("identity", "Student");
            openHome(HomeActivity.class);
        }
    }

    private void openHome(Class<?> home) {
        Intent intent = new Intent(this, home);
        // Starts the home screen in a fresh task, clearing this screen and those before it from
        // the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when no code was ever sent successfully.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }
}
