/*
 * Registers a student, teacher or organization account from one screen. The tab buttons store the
 * chosen kind in identity and switch which form panel is visible. identity then picks the fields
 * to read, the role sent with the SMS code request, the signup endpoint and the button the
 * countdown drives. Typing an 11-character mobile number fetches a picture code image, which must
 * be filled in before an SMS code can be requested. A successful code request starts the shared
 * countdown. A successful student or teacher signup opens PerfectActivity, while organization
 * signup shows a toast and closes the screen. Terms text loaded in onCreate is shown in a dialog,
 * and touches outside a focused field close the keyboard.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RegisteredBean;
import art.quanse.yincai.api.from.OrgForm;
import art.quanse.yincai.api.from.RegisterStudentForm;
import art.quanse.yincai.api.from.RegisteredForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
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

public class RegisterActivity extends AppCompatActivity implements TextWatcher {


    /**
     * Assigned the newest instance in onCreate and never cleared in this class.
     */
    public static RegisterActivity registerActivity;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.bt_student)
    Button btStudent;
    @BindView(R.id.bt_teacher)
    Button btTeacher;
    @BindView(R.id.bt_mechanism)
    Button btMechanism;
    @BindView(R.id.et_call)
    EditText etCall;
    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_code)
    EditText etCode;
    @BindView(R.id.btn_testing)
    Button btnTesting;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.et_inviteCode)
    EditText etInviteCode;
    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_licence)
    TextView tvLicence;
    @BindView(R.id.ll_student)
    LinearLayout llStudent;
    @BindView(R.id.ll_inviteCode)
    LinearLayout llInviteCode;
    @BindView(R.id.et_mechanism_name)
    EditText etMechanismName;
    @BindView(R.id.et_mechanism_userName)
    EditText etMechanismUserName;
    @BindView(R.id.et_mechanism_mobile)
    EditText etMechanismMobile;
    @BindView(R.id.et_mechanism_code)
    EditText etMechanismCode;
    @BindView(R.id.btn_mechanism_testing)
    Button btnMechanismTesting;
    @BindView(R.id.et_mechanism_password)
    EditText etMechanismPassword;
    @BindView(R.id.tv_mechanism_licence)
    TextView tvMechanismLicence;
    @BindView(R.id.ll_mechanism)
    LinearLayout llMechanism;
    @BindView(R.id.iv_img_code)
    ImageView ivImgCode;
    @BindView(R.id.iv_org_img_code)
    ImageView ivOrgImgCode;
    @BindView(R.id.et_img_code)
    EditText etImgCode;
    @BindView(R.id.et_org_img_code)
    EditText etOrgImgCode;

    /**
     * Holds "student", "teacher" or "org" as set by the tab cases of onViewClicked. The default
     * matches the student tab styling applied in onCreate.
     */
    private String identity = "student";
    private TimeCounta time;
    /**
     * The request forms are rebuilt on each request, so no field values carry over from an earlier
     * attempt.
     */
    private RegisteredForm registeredForm;
    private RegisterStudentForm registerStudentForm;
    /**
     * Terms text for the licence dialog. It stays null until the aboutus request succeeds.
     */
    private String rule;
    private OrgForm orgForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the content root before setContentView, so it acts on that container rather than
        // on the inflated layout.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // Excludes the whole decor tree, descendants included, from autofill on API 26 and later,
        // so the password and code fields get no autofill offers.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        registerActivity = this;
        // setFlags replaces every flag on the paint rather than adding one, so after this the
        // paint carries only the underline flag.
        tvLicence.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvMechanismLicence.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // One shared countdown of 60000 ms with 1000 ms ticks, about 60 ticks in all. It gates
        // whichever code button belongs to the identity current when it starts.
        time = new RegisterActivity.TimeCounta(60000, 1000);
        // Repeats the student tab styling from onViewClicked but leaves panel visibility as the
        // layout defines it.
        btStudent.setBackgroundResource(R.mipmap.red_background);
        btStudent.setTextColor(Color.parseColor("#FFFFFFFF"));
        btTeacher.setBackground(null);
        btTeacher.setTextColor(Color.parseColor("#FF333333"));
        btMechanism.setBackground(null);
        btMechanism.setTextColor(Color.parseColor("#FF333333"));
        // Loads the licence text into rule. On an error code only a toast is shown, and on a
        // failure or exception rule keeps its previous value.
        HttpUtils.create(this).create(UserApi.class).aboutus(40L)
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // String concatenation turns a null bean into the literal text
                                // "null" rather than leaving rule null.
                                rule = response.body().getBean() + "";
                            } else {
                                Toast.makeText(RegisterActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
        // Both mobile fields share this activity as their watcher. onTextChanged then checks both
        // fields, whichever one changed.
        etMechanismMobile.addTextChangedListener(this);
        etMobile.addTextChangedListener(this);

    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so later ticks do not update buttons of a destroyed screen.
        time.cancel();
        super.onDestroy();
    }

    /**
     * One handler serves every clickable view. Each case that sends a request returns early on a
     * failed fast-click check or on the first failed validation.
     */
    @OnClick({R.id.iv_back, R.id.bt_student, R.id.bt_teacher, R.id.bt_mechanism, R.id.btn_testing, R.id.tv_login, R.id.tv_licence, R.id.tv_register, R.id.btn_mechanism_testing, R.id.tv_mechanism_licence})
    public void onViewClicked(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;
            // The student tab shows the shared student/teacher panel without the invite code row.
            case R.id.bt_student:
                identity = "student";
                btStudent.setBackgroundResource(R.mipmap.red_background);
                btStudent.setTextColor(Color.parseColor("#FFFFFFFF"));
                btTeacher.setBackground(null);
                btTeacher.setTextColor(Color.parseColor("#FF333333"));
                btMechanism.setBackground(null);
                btMechanism.setTextColor(Color.parseColor("#FF333333"));
                llStudent.setVisibility(View.VISIBLE);
                llMechanism.setVisibility(View.GONE);
                llInviteCode.setVisibility(View.GONE);
                break;
            // The teacher tab uses the same panel as the student tab, plus the invite code row,
            // which the teacher signup reads.
            case R.id.bt_teacher:
                identity = "teacher";
                btTeacher.setBackgroundResource(R.mipmap.red_background);
                btTeacher.setTextColor(Color.parseColor("#FFFFFFFF"));
                btStudent.setBackground(null);
                btStudent.setTextColor(Color.parseColor("#FF333333"));
                btMechanism.setBackground(null);
                btMechanism.setTextColor(Color.parseColor("#FF333333"));
                llStudent.setVisibility(View.VISIBLE);
                llMechanism.setVisibility(View.GONE);
                llInviteCode.setVisibility(View.VISIBLE);
                break;
            // The org tab hides the student/teacher panel and shows the separate organization
            // panel with its own fields.
            case R.id.bt_mechanism:
                identity = "org";
                btMechanism.setBackgroundResource(R.mipmap.red_background);
                btMechanism.setTextColor(Color.parseColor("#FFFFFFFF"));
                btStudent.setBackground(null);
                btStudent.setTextColor(Color.parseColor("#FF333333"));
                btTeacher.setBackground(null);
                btTeacher.setTextColor(Color.parseColor("#FF333333"));
                llStudent.setVisibility(View.GONE);
                llMechanism.setVisibility(View.VISIBLE);
                llInviteCode.setVisibility(View.GONE);
                break;
            // Both code buttons share this path. identity, not the button that was clicked,
            // decides which mobile and picture code fields are read.
            case R.id.btn_testing:
            case R.id.btn_mechanism_testing:
                // Continues only when Check.isFastClick returns true. Otherwise the tap is
                // dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                // Checks, in order, that the mobile is non-empty and exactly 11 characters after
                // trimming, then the same for the picture code with exactly 4 characters. For
                // example, a 10-digit number stops at the second message.
                if (identity.equals("org")) {
                    if (etMechanismMobile.getText().toString().trim().equals("")) {
                        Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (etMechanismMobile.getText().toString().trim().length() != 11) {
                        Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (etOrgImgCode.getText().toString().trim().equals("")) {
                        Toast.makeText(RegisterActivity.this, "请输入图形验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (etOrgImgCode.getText().toString().trim().length()!=4) {
                        Toast.makeText(RegisterActivity.this, "请输入正确的图形验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    if (etMobile.getText().toString().trim().equals("")) {
                        Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (etMobile.getText().toString().trim().length() != 11) {
                        Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (etImgCode.getText().toString().trim().equals("")) {
                        Toast.makeText(RegisterActivity.this, "请输入图形验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (etImgCode.getText().toString().trim().length()!=4) {
                        Toast.makeText(RegisterActivity.this, "请输入正确的图形验证码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // The form carries the mobile, the picture code and the role. The server returns a
                // boolean in the bean.
                registeredForm = new RegisteredForm();
                if (identity.equals("org")){
                    registeredForm.setMobile(etMechanismMobile.getText().toString().trim());
                    registeredForm.setImgVerfyCode(etOrgImgCode.getText().toString().trim());
                }else {
                    registeredForm.setMobile(etMobile.getText().toString().trim());
                    registeredForm.setImgVerfyCode(etImgCode.getText().toString().trim());
                }
                // The role is the identity string sent as it stands: student, teacher or org.
                registeredForm.setRole(identity);
                HttpUtils.create(RegisterActivity.this).create(UserApi.class).codeV4(registeredForm).enqueue(new Callback<Hs<RegisteredBean>>() {
                    @Override
                    public void onResponse(Call<Hs<RegisteredBean>> call, Response<Hs<RegisteredBean>> response) {
                        try {
                            // The countdown starts only when errcode is 0 and the bean value is
                            // true. A false value shows a toast instead.
                            if (response.body().getErrcode() == 0) {
                                if (!response.body().getBean().isValue()) {
                                    Toast.makeText(RegisterActivity.this, "请检查手机号是否正确", Toast.LENGTH_SHORT).show();
                                } else {
                                    time.start();
                                }
                            } else {
                                Toast.makeText(RegisterActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(RegisterActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<RegisteredBean>> call, Throwable t) {
                        Toast.makeText(RegisterActivity.this, "获取验证码失败，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Submits the student or teacher form. It checks, in order, the name, a non-empty
            // mobile of exactly 11 characters, a non-empty password, a non-empty 6-character code,
            // and a password of at least 4 trimmed characters, so "abc" is rejected with the last
            // message.
            case R.id.tv_login:
                if (!Check.isFastClick()) {
                    return;
                }
                if (etCall.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入称呼", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMobile.getText().toString().trim().length() != 11) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etCode.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etCode.getText().toString().trim().length() != 6) {
                    Toast.makeText(RegisterActivity.this, "请输入格式正确的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etPassword.getText().toString().trim().length() < 4) {
                    Toast.makeText(RegisterActivity.this, "密码最少4位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only "student" takes the student endpoint. Every other identity takes the
                // teacher endpoint, which also sends the invite code.
                if (identity.equals("student")) {
                    registerStudentForm = new RegisterStudentForm();
                    registerStudentForm.setUserName(etCall.getText().toString().trim());
                    registerStudentForm.setMobile(etMobile.getText().toString().trim());
                    registerStudentForm.setPassword(etPassword.getText().toString().trim());
                    registerStudentForm.setCode(etCode.getText().toString().trim());
                    // Each signup form is tagged with the platform string "android".
                    registerStudentForm.setPlatform("android");
                    HttpUtils.create(RegisterActivity.this).create(UserApi.class).student(registerStudentForm).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    // The extras are read from the fields again when the response
                                    // arrives, so edits made while the request was in flight are
                                    // the values passed on.
                                    Intent intent = new Intent(RegisterActivity.this, PerfectActivity.class);
                                    intent.putExtra("mobile", etMobile.getText().toString().trim());
                                    intent.putExtra("password", etPassword.getText().toString().trim());
                                    intent.putExtra("identity", identity);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(RegisterActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {
                            Toast.makeText(RegisterActivity.this, "注册失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    registerStudentForm = new RegisterStudentForm();
                    registerStudentForm.setUserName(etCall.getText().toString().trim());
                    registerStudentForm.setMobile(etMobile.getText().toString().trim());
                    registerStudentForm.setPassword(etPassword.getText().toString().trim());
                    registerStudentForm.setCode(etCode.getText().toString().trim());
                    // The invite code is not validated and may be sent as an empty string.
                    registerStudentForm.setTextCode(etInviteCode.getText().toString().trim());
                    registerStudentForm.setPlatform("android");
                    HttpUtils.create(RegisterActivity.this).create(UserApi.class).teacher(registerStudentForm).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    Intent intent = new Intent(RegisterActivity.this, PerfectActivity.class);
                                    intent.putExtra("mobile", etMobile.getText().toString().trim());
                                    intent.putExtra("password", etPassword.getText().toString().trim());
                                    intent.putExtra("identity", identity);
                                    startActivity(intent);
                                } else {
                                    Toast.makeText(RegisterActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {

                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {

                        }
                    });
                }
                break;
            // Both licence links open the same dialog showing rule.
            case R.id.tv_licence:
            case R.id.tv_mechanism_licence:
                if (!Check.isFastClick()) {
                    return;
                }
                // show() comes first because the dialog builds its default content when shown.
                // Setting the window content afterwards replaces that content with permit_dialog.
                AlertDialog mAlertDialog = new AlertDialog.Builder(RegisterActivity.this).create();
                mAlertDialog.show();
                Window window = mAlertDialog.getWindow();
                window.setContentView(R.layout.permit_dialog);
                TextView know = window.findViewById(R.id.tv_know);
                TextView dialog_text = window.findViewById(R.id.dialog_text);
                // When rule is still null, TextView treats the null as empty text, so the dialog
                // body is blank.
                dialog_text.setText(rule);
                know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAlertDialog.dismiss();
                    }
                });
                // Returning false leaves every key, the back key included, to normal handling.
                // Back can still close the dialog, while touches outside it cannot.
                mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                });
                mAlertDialog.setCanceledOnTouchOutside(false);
                break;
            // Submits the organization form. It checks, in order, the organization name, the user
            // name, a non-empty 11-character mobile, the password, a non-empty 6-character code,
            // and a password length of at least 4.
            case R.id.tv_register:
                if (!Check.isFastClick()) {
                    return;
                }
                if (etMechanismName.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入机构名称", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMechanismUserName.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入用户名", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMechanismMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMechanismMobile.getText().toString().trim().length() != 11) {
                    Toast.makeText(RegisterActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMechanismPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMechanismCode.getText().toString().trim().equals("")) {
                    Toast.makeText(RegisterActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMechanismCode.getText().toString().trim().length() != 6) {
                    Toast.makeText(RegisterActivity.this, "请输入格式正确的验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etMechanismPassword.getText().toString().length() < 4) {
                    Toast.makeText(RegisterActivity.this, "密码最少4位", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The organization form sends no picture code or invite code, only the name, user
                // name, mobile, password, SMS code and platform.
                orgForm = new OrgForm();
                orgForm.setOrgName(etMechanismName.getText().toString().trim());
                orgForm.setUserName(etMechanismUserName.getText().toString().trim());
                orgForm.setMobile(etMechanismMobile.getText().toString().trim());
                orgForm.setPassword(etMechanismPassword.getText().toString().trim());
                orgForm.setCode(etMechanismCode.getText().toString().trim());
                orgForm.setPlatform("android");
                HttpUtils.create(RegisterActivity.this).create(UserApi.class).registerOrg(orgForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // On success the screen closes, returning to whatever screen opened
                            // it.
                            if (response.body().getErrcode() == 0) {
                                Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(RegisterActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
                break;
        }
    }

    /**
     * The target button is picked from identity on the first tick and kept until finish, so
     * switching tabs during a countdown leaves the display on the form that requested the code.
     */
    class TimeCounta extends CountDownTimer {
        /**
         * Both durations are in milliseconds. onCreate passes 60000 and 1000.
         */
        public TimeCounta(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * owner is null between runs, and each run sets it from identity on its first tick.
         */
        private String owner;

        @Override
        public void onTick(long millisUntilFinished) {
            // The first tick arrives right after start(), so the owner is captured almost at the
            // moment the code request succeeds.
            if (owner == null) {
                owner = identity;
            }
            // Integer division truncates the seconds, so 59400 ms remaining shows "(59S)".
            // Disabling clicks blocks a second request until onFinish.
            if (owner.equals("org")) {
                btnMechanismTesting.setBackgroundResource(R.drawable.gray_code_background);
                btnMechanismTesting.setClickable(false);
                btnMechanismTesting.setText("(" + millisUntilFinished / 1000 + "S)");
            } else {
                btnTesting.setBackgroundResource(R.drawable.gray_code_background);
                btnTesting.setClickable(false);
                btnTesting.setText("(" + millisUntilFinished / 1000 + "S)");
            }
        }

        @Override
        public void onFinish() {
            // A null owner means no tick ran. In that case, and for any non-org owner, the
            // student/teacher button is restored.
            if (owner != null && owner.equals("org")) {
                btnMechanismTesting.setText("获取");
                btnMechanismTesting.setClickable(true);
                btnMechanismTesting.setBackgroundResource(R.drawable.btn_testing_background);
            } else {
                btnTesting.setText("获取");
                btnTesting.setClickable(true);
                btnTesting.setBackgroundResource(R.drawable.btn_testing_background);
            }
            // Clearing owner lets the next start() read identity again, so each run can drive a
            // different button.
            owner = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Both fields are checked on every change to either one. While one holds 11 characters, each
     * edit in the other also requests a fresh image for the first.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (etMobile.getText().toString().trim().length()==11){
            // The second argument only picks the target image view. Any value other than "org"
            // fills the student/teacher picture code view.
            imageCode(etMobile.getText().toString().trim(),"ST");
        }
        if (etMechanismMobile.getText().toString().trim().length()==11){
            imageCode(etMechanismMobile.getText().toString().trim(),"org");
        }
    }


    /**
     * Requests the picture code for the given mobile and decodes the response bytes into a bitmap
     * on the callback.
     */
    private void imageCode(String mobile, String org) {
        HttpUtils.create(this).create(UserApi.class).pictrueV5(mobile)
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // An error status gives a null body, so the current image stays as it is.
                        if (response.body() == null) {
                            return;
                        }
                        InputStream inputStream = response.body().byteStream();
                        // The bitmap is set as the view background rather than as its image
                        // source, so it is stretched to fill the view bounds.
                        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                        if (org.equals("org")){
                            ivOrgImgCode.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }else {
                            ivImgCode.setBackground(new BitmapDrawable(getResources(), bitmap));
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                    }
                });
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * On a finger-down while the keyboard is open and the touch falls outside the focused
     * EditText, the keyboard is hidden, focus is cleared and the touch is consumed.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isSoftShowing()) {
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        // v is non-null here, because isShouldHideInput returns true only for a
                        // non-null EditText.
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();

                        // Consuming the event keeps this tap from also reaching the view under it.
                        // It only closes the keyboard.
                        return true;
                    }
                }
            }
        }
        // Otherwise the window's view tree handles the event first, then the activity's
        // onTouchEvent. Unlike the framework's default dispatch, onUserInteraction is not called.
        return getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
    }

    /**
     * Treats a gap between the decor height and the bottom of the visible frame that exceeds the
     * stable bottom inset (the navigation bar) as an open keyboard. Example: decor 1920 and visible
     * bottom 1200 gives 720, so this reports true.
     */
    private boolean isSoftShowing() {
        int screenHeight = getWindow().getDecorView().getHeight();
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

        int navigationHeight = 0;
        // Stable insets need API 23. Below that, or when insets are not yet attached,
        // navigationHeight stays 0 and any gap at all counts as an open keyboard.
        if (Build.VERSION.SDK_INT >= 23 && getWindow().getDecorView().getRootWindowInsets() != null) {
            navigationHeight = getWindow().getDecorView().getRootWindowInsets().getStableInsetBottom();
        }
        return screenHeight - rect.bottom > navigationHeight;
    }


    /**
     * Compares the event position against the view's rectangle in window coordinates, which match
     * the event coordinates this activity receives. The comparisons are strict, so a field at left
     * 40 and width 600 ends at 640, and a tap at x 640 counts as outside.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left
                    + v.getWidth();
            return !(event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom);
        }

        // When nothing is focused or the focused view is not an EditText, the keyboard is left
        // alone.
        return false;
    }
}
