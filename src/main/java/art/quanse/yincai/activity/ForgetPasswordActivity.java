/*
 * Resets an account password for one of three roles using the phone number, a verification code
 * and an image captcha. Typing a phone number of 11 characters fetches a captcha image into
 * ivImgCode. The code button validates the phone and captcha and requests a code; when the server
 * accepts, the 60-second TimeCounta countdown locks the button. The submit link validates every
 * field, then posts the number, new password and code to the endpoint chosen by identity, which
 * the three role buttons set along with their highlight. dispatchTouchEvent hides the keyboard
 * when a touch lands outside the focused EditText.
 */
package art.quanse.yincai.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.BaseBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RegisteredBean;
import art.quanse.yincai.api.from.RegisteredForm;
import art.quanse.yincai.api.from.RetrieveFrom;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends AppCompatActivity implements TextWatcher {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_new_password)
    EditText etNewPassword;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_testing)
    Button btnTesting;
    @BindView(R.id.et_img_code)
    EditText etImgCode;
    @BindView(R.id.iv_img_code)
    ImageView ivImgCode;
    @BindView(R.id.tv_change)
    TextView tvChange;
    @BindView(R.id.bt_student)
    Button btStudent;
    @BindView(R.id.bt_teacher)
    Button btTeacher;
    @BindView(R.id.bt_org)
    Button btOrg;
    /**
     * Request body for the code request, rebuilt on every accepted tap of btnTesting.
     */
    private RegisteredForm registeredForm;
    /**
     * Request body for the reset, rebuilt on each submit; the same form type serves all three
     * roles.
     */
    private RetrieveFrom retrieveFrom;
    /**
     * Picks the reset endpoint: "student", "teacher", or any other value (the org button sets
     * "org") for restOrg. The default matches the student highlight applied in onCreate.
     */
    private String identity = "student";//角色


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and above, this excludes the whole window from autofill, so the system
            // neither offers to fill nor to save these fields.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        //设置倒计时事件
        time = new TimeCounta(60000, 1000);
        // Same styling as the bt_student case, so the default identity appears selected on first
        // display.
        btStudent.setBackgroundResource(R.mipmap.red_background);
        btStudent.setTextColor(Color.parseColor("#FFFFFFFF"));
        btTeacher.setBackground(null);
        btTeacher.setTextColor(Color.parseColor("#FF333333"));
        btOrg.setBackground(null);
        btOrg.setTextColor(Color.parseColor("#FF333333"));
        // Watching the phone field lets onTextChanged fetch a captcha once the number reaches 11
        // characters.
        etMobile.addTextChangedListener(this);//监听手机号
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from touching btnTesting after the activity is
        // gone.
        time.cancel();
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.btn_testing, R.id.tv_change, R.id.bt_student, R.id.bt_teacher, R.id.bt_org})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_testing:
                // The tap goes ahead only when Check.isFastClick() returns true; otherwise it is
                // dropped without a message.
                if (!Check.isFastClick()) {
                    return;
                }
                if (etMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only the trimmed length is checked, not whether the characters are digits.
                if (etMobile.getText().toString().trim().length() != 11) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etImgCode.getText().toString().trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入图形验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The captcha must be exactly 4 characters after trimming.
                if (etImgCode.getText().toString().trim().length() != 4) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的图形验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                registeredForm = new RegisteredForm();
                registeredForm.setMobile(etMobile.getText().toString().trim());
                registeredForm.setRole(identity);
                registeredForm.setImgVerfyCode(etImgCode.getText().toString().trim());
                HttpUtils.create(ForgetPasswordActivity.this).create(UserApi.class).
                        passwordV4(registeredForm).enqueue(new Callback<Hs<RegisteredBean>>() {
                    @Override
                    public void onResponse(Call<Hs<RegisteredBean>> call, Response<Hs<RegisteredBean>> response) {
                        try {
                            // errcode 0 with a false bean value means the request was answered but
                            // the number was not accepted; only a true value starts the countdown.
                            if (response.body().getErrcode() == 0) {
                                if (!response.body().getBean().isValue()) {
                                    Toast.makeText(ForgetPasswordActivity.this, "请检查手机号是否正确", Toast.LENGTH_SHORT).show();
                                } else {
                                    time.start();
                                }
                            } else {
                                Toast.makeText(ForgetPasswordActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // A null body or bean throws inside the try and ends here, in the
                            // generic failure toast.
                            Toast.makeText(ForgetPasswordActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<RegisteredBean>> call, Throwable t) {

                    }
                });
                break;
            case R.id.tv_change:
                if (!Check.isFastClick()) {
                    return;
                }
                if (etMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMobile.getText().toString().trim().length() != 11) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etNewPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入新密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etCode.getText().toString().trim().equals("")) {
                    Toast.makeText(ForgetPasswordActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both fields are compared after trimming, and the trimmed new-password value is
                // what gets sent.
                if (!etPassword.getText().toString().trim().equals(etNewPassword.getText().toString().trim())) {
                    Toast.makeText(ForgetPasswordActivity.this, "请确保两次密码输入一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The length is measured before trimming, so trailing spaces count toward the
                // minimum of 4.
                if (etPassword.getText().toString().length() < 4) {
                    Toast.makeText(ForgetPasswordActivity.this, "密码最少4位", Toast.LENGTH_SHORT).show();
                    return;
                }

                // student and teacher each have their own endpoint with a BaseBean reply; every
                // other identity goes to restOrg with an Hs reply.
                if (identity.equals("student")) {
                    retrieveFrom = new RetrieveFrom();
                    retrieveFrom.setMobile(etMobile.getText().toString().trim());
                    retrieveFrom.setPassword(etNewPassword.getText().toString().trim());
                    retrieveFrom.setCode(etCode.getText().toString().trim());
                    HttpUtils.create(ForgetPasswordActivity.this).create(UserApi.class).
                            retrieveStudent(retrieveFrom).enqueue(new Callback<BaseBean>() {
                        @Override
                        public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                            try {
                                // On errcode 0 the activity closes; otherwise the server's errmsg
                                // is shown and the form stays open.
                                if (response.body().getErrcode() == 0) {
                                    Toast.makeText(ForgetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(ForgetPasswordActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // Unlike the other two branches, this one only logs, so a null
                                // body gives the user no message.
                                Log.e("TAG", e.toString());
                            }

                        }

                        @Override
                        public void onFailure(Call<BaseBean> call, Throwable t) {

                        }
                    });
                } else if (identity.equals("teacher")) {
                    retrieveFrom = new RetrieveFrom();
                    retrieveFrom.setMobile(etMobile.getText().toString().trim());
                    retrieveFrom.setPassword(etNewPassword.getText().toString().trim());
                    retrieveFrom.setCode(etCode.getText().toString().trim());
                    HttpUtils.create(ForgetPasswordActivity.this).create(UserApi.class).
                            retrieveTeacher(retrieveFrom).enqueue(new Callback<BaseBean>() {
                        @Override
                        public void onResponse(Call<BaseBean> call, Response<BaseBean> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    Toast.makeText(ForgetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(ForgetPasswordActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(ForgetPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseBean> call, Throwable t) {

                        }
                    });
                } else {
                    retrieveFrom = new RetrieveFrom();
                    retrieveFrom.setMobile(etMobile.getText().toString().trim());
                    retrieveFrom.setPassword(etNewPassword.getText().toString().trim());
                    retrieveFrom.setCode(etCode.getText().toString().trim());
                    HttpUtils.create(ForgetPasswordActivity.this).create(UserApi.class).
                            restOrg(retrieveFrom).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    Toast.makeText(ForgetPasswordActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(ForgetPasswordActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(ForgetPasswordActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {

                        }
                    });
                }
                break;
            case R.id.bt_student:
                // Each role button sets identity, gives itself the red background and white text,
                // and clears the other two buttons.
                identity = "student";
                btStudent.setBackgroundResource(R.mipmap.red_background);
                btStudent.setTextColor(Color.parseColor("#FFFFFFFF"));
                btTeacher.setBackground(null);
                btTeacher.setTextColor(Color.parseColor("#FF333333"));
                btOrg.setBackground(null);
                btOrg.setTextColor(Color.parseColor("#FF333333"));
                break;
            case R.id.bt_teacher:
                identity = "teacher";
                btTeacher.setBackgroundResource(R.mipmap.red_background);
                btTeacher.setTextColor(Color.parseColor("#FFFFFFFF"));
                btStudent.setBackground(null);
                btStudent.setTextColor(Color.parseColor("#FF333333"));
                btOrg.setBackground(null);
                btOrg.setTextColor(Color.parseColor("#FF333333"));
                break;
            case R.id.bt_org:
                identity = "org";
                btOrg.setBackgroundResource(R.mipmap.red_background);
                btOrg.setTextColor(Color.parseColor("#FFFFFFFF"));
                btStudent.setBackground(null);
                btStudent.setTextColor(Color.parseColor("#FF333333"));
                btTeacher.setBackground(null);
                btTeacher.setTextColor(Color.parseColor("#FF333333"));
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Runs on every edit, so any change that leaves 11 characters, such as replacing one
        // digit, requests a fresh captcha image.
        if (etMobile.getText().toString().trim().length() == 11) {
            imageCode(etMobile.getText().toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    private void imageCode(String phone) {
        HttpUtils.create(this).create(UserApi.class).pictrueV5(phone).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // With no body, the previously shown image stays in place.
                if (body == null) {
                    return;
                }
                InputStream inputStream = body.byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                // The decoded image goes in as the view's background, not its image source.
                ivImgCode.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * 点击EditText之外的区域隐藏软键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected; moves and ups go straight to normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isSoftShowing()) {
                // isShouldHideInput returns false for a null or non-EditText focus, so v is
                // non-null whenever the keyboard is hidden below.
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();
                        // Returning true consumes the down event, so the tap that closes the
                        // keyboard does not also reach the view under it.
                        return true;
                    }
                }
            }
        }
        // Same order as the default Activity dispatch: the window's views first, then onTouchEvent
        // if none of them handled the event.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     *判断键盘是否显示
     */
    private boolean isSoftShowing() {
        // Any gap between the decor height and the bottom of the visible frame counts as the
        // keyboard showing; for example 2000 against 1200 gives 800, which is non-zero.
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        return screenHeight - rect.bottom != 0;
    }

    /**
     *判断是否是EditText之外的区域，是返回true
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        // The focused view's bounds are taken in window coordinates and compared with the touch
        // point.
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside: with
            // left 40 and width 600, x = 640 hides the keyboard.
            return !(event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom);
        }
        return false;
    }


    /**
     * Created in onCreate, cancelled in onDestroy, and started only after the server accepts a
     * code request.
     */
    private TimeCounta time;

    /**
     * 验证码倒计时
     */
    class TimeCounta extends CountDownTimer {
        /**
         * @param millisInFuture    倒计时时长
         * @param countDownInterval 倒计时间隔时长
         */
        public TimeCounta(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick reapplies the grey style and disables clicks, so the button stays locked
            // for the whole countdown.
            btnTesting.setBackgroundResource(R.drawable.gray_code_background);
            btnTesting.setClickable(false);
            btnTesting.setText("(" + millisUntilFinished / 1000 + "S)");
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and normal background so a new code can be
            // requested.
            btnTesting.setText("获取");
            btnTesting.setClickable(true);
            btnTesting.setBackgroundResource(R.drawable.btn_testing_background);
        }
    }
}
