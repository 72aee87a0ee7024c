/*
 * Runs the login screen: the user picks a role (student, teacher or organization), enters a phone
 * number and password or starts WeChat authorization, and after a successful login the activity
 * saves session data through SPUtils and HttpUtils.saveToken and opens the home screen for that
 * role. The selected role is held in identity. The role buttons set it, and it decides which login
 * endpoint a tap on tv_login calls. At creation the activity restores remembered credentials,
 * loads the agreement text into rule for the privacy dialog, and asks the server for version info.
 * A newer build leads to a download dialog, a progress dialog driven through the static handler,
 * and installApk. Touch dispatch is overridden so that tapping outside a focused input hides the
 * keyboard.
 */
package art.quanse.yincai;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.activity.ForgetPasswordActivity;
import art.quanse.yincai.activity.HomeActivity;
import art.quanse.yincai.activity.HomeMechanismActivity;
import art.quanse.yincai.activity.HomeTeacherActivity;
import art.quanse.yincai.activity.RegisterActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RelationshipBean;
import art.quanse.yincai.api.bean.StudentBean;
import art.quanse.yincai.api.bean.StudentForm;
import art.quanse.yincai.api.bean.VersionBean;
import art.quanse.yincai.util.AES;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.RoundProgressBar;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.TICManager;
import art.quanse.yincai.util.TICSDKDemoApp;
import art.quanse.yincai.util.UpdateService;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the activity itself can be the teacher button's listener,
 * which onCreate sets after ButterKnife binding.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private final static float FONT_NOT_SCALE = 1.0f;
    /**
     * One codec instance shared by every instance of the activity. Its encode runs when a
     * remembered password is saved and its decode runs when onCreate restores it, so both sides
     * must use these same constructor arguments or stored passwords can no longer be read back.
     */
    private static AES aes = new AES("12345abcdef67890", "1234567890abcdef");
    private WaitDialog waitDialog;
    /**
     * Selected role, one of "student", "teacher" or "org". It picks the login call in
     * onViewClicked and starts as "student" to match the button onCreate highlights.
     */
    private String identity = "student";

    /**
     * installApk fills these so onActivityResult can retry the install with the same file after
     * the user returns from the unknown-sources settings screen.
     */
    private String mApkName;
    private String mApkPath;

    private SharedPreferences preference;
    /**
     * Keys in the default shared preferences. The boolean flag decides whether the stored account
     * and encoded password are loaded into the form on the next start.
     */
    final String REMEMBER_PWD_PREF = "yincaiPwd";
    final String ACCOUNT_PREF = "yincaiaccount";
    final String PASSWORD_PREF = "yincaipassword";

    private CheckBox rememberPwd;
    private CheckBox read;
    private Button btTeacher;
    /**
     * Static so the static handler can dismiss it when a message with what == 2 arrives.
     * showProgressBar assigns it.
     */
    private static AlertDialog mAlertDialog1;
    private static final int REQUEST_CODE = 1;
    protected TICManager mTicManager;
    /**
     * Static for the same reason as mAlertDialog1. The handler's what == 1 case writes progress
     * into it.
     */
    private static RoundProgressBar roundProgressBar;
    /**
     * Tracks whether the password is shown as plain text; every tv_see_password tap flips it.
     */
    private boolean seePassword = false;
    @BindView(R.id.bt_student)
    Button btStudent;
    @BindView(R.id.bt_mechanism)
    Button btMechanism;
    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;
    @BindView(R.id.iv_wx_login)
    ImageView ivWxLogin;
    /**
     * Agreement text from the aboutus request. It stays null until that response succeeds, so a
     * privacy dialog opened earlier shows no text.
     */
    private String rule;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation-bar adjustment works on the content root, which exists before
        // setContentView fills it with the layout.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_main);
        Utils.mTransparent(getWindow());
        // Must run after setContentView so the @BindView fields resolve. The code below uses
        // etMobile, etPassword and tvForget directly, and would fail if they were still null.
        ButterKnife.bind(this);
        // Creates the WeChat API handle that the iv_wx_login case needs to check whether the
        // client is installed and to send the auth request.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        XGPushConfig.enableOtherPush(getApplicationContext(), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, excludes this window and everything in it from the system
            // autofill service.
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }

        XGPushConfig.enableDebug(this,true);
        // The cast requires the application object to be a TICSDKDemoApp; any other application
        // class throws ClassCastException here.
        mTicManager = ((TICSDKDemoApp) getApplication()).getTICManager();
        // Stores this instance in the public static mainActivity field, which keeps pointing at it
        // until another instance replaces it.
        mainActivity = this;
        btTeacher = findViewById(R.id.bt_teacher);
        // Replaces the listener ButterKnife attached to bt_teacher during bind, so taps on this
        // button reach onClick(View) at the end of the class instead of onViewClicked. Both paths
        // apply the same teacher selection.
        btTeacher.setOnClickListener(this);
        tvForget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The initial highlight matches the default identity of "student".
        btStudent.setBackgroundResource(R.mipmap.red_background);
        btStudent.setTextColor(Color.parseColor("#FFFFFFFF"));
        btTeacher.setBackground(null);
        btTeacher.setTextColor(Color.parseColor("#FF333333"));
        btMechanism.setBackground(null);
        btMechanism.setTextColor(Color.parseColor("#FF333333"));
        preference = PreferenceManager.getDefaultSharedPreferences(this);
        // 读取用户选择状态
        boolean isRemember = preference.getBoolean(REMEMBER_PWD_PREF, false);
        rememberPwd = findViewById(R.id.remember_pwd);
        read = findViewById(R.id.read);

        // 判断记住密码多选框的状态
        if (isRemember) {
            // 设置默认是记录密码状态
            etMobile.setText(preference.getString(ACCOUNT_PREF, ""));
            try {
                // If decoding throws, the error is only logged and the password field stays empty,
                // but the checkbox below is still checked.
                etPassword.setText(aes.decode(preference.getString(PASSWORD_PREF, "")));
            } catch (AES.AESException e) {
                e.printStackTrace();
            }
            rememberPwd.setChecked(true);
        }
        // This check only warns. The requests below are still sent and end in their onFailure
        // callbacks when there is no network.
        boolean isConnected = isConnected();
        if (!isConnected) {
            Toast.makeText(this, "请检查网络状态", Toast.LENGTH_SHORT).show();
        }

        updateVersion();

        // Fetches the agreement text for the privacy dialog using the id 39L. Any exception, such
        // as a null body after an HTTP error, is swallowed, and a failed call does nothing, so in
        // both cases rule stays null.
        HttpUtils.create(MainActivity.this).create(UserApi.class).aboutus(39L).enqueue(new retrofit2.Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, final Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Concatenating with an empty string turns the bean into its String form.
                        rule=""+response.body().getBean();
                    } else {
                        Toast.makeText(MainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
            @Override
            public void onFailure(Call<Hs> call, Throwable t) {
            }
        });
    }





    /*
     * 升级接口
     * */
    private void updateVersion() {
        // Runs asynchronously, so the update dialog may appear after the user has already started
        // typing.
        HttpUtils.create(MainActivity.this).create(UserApi.class).versionInfo().enqueue(new retrofit2.Callback<Hs<VersionBean>>() {
            @Override
            public void onResponse(Call<Hs<VersionBean>> call, final Response<Hs<VersionBean>> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // Only a server build number greater than 13 prompts an update. For
                        // example, build 14 shows the dialog and build 13 does nothing. The bean's
                        // name becomes the dialog message.
                        if (response.body().getBean().getBuild() > 13) {
                            showHintDownloadDialog(response.body().getBean().getName());
                        }
                    } else {
                        // A non-zero errcode shows the server's message. Exceptions and network
                        // failures are ignored silently.
                        Toast.makeText(MainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<Hs<VersionBean>> call, Throwable t) {
            }
        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on this screen closes the whole app instead of going to a previous screen.
        // finishAffinity ends the activities in this task, exitAPP removes every app task, and
        // System.exit terminates the process, so the return true is not reached.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishAffinity();
            exitAPP();
            System.exit(0);
            return true;
        } else {
            // Every other key, and back key-up events, get the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Marked for API 21 because ActivityManager.getAppTasks exists from that level. Each task
     * owned by this app is finished and removed from the recent tasks list.
     */
    @TargetApi(21)
    private void exitAPP() {
        ActivityManager mActivityManager = (ActivityManager) Utils.getContext().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> appTaskList = mActivityManager.getAppTasks();
        for (ActivityManager.AppTask appTask : appTaskList) {
            appTask.finishAndRemoveTask();
        }
    }


    IWXAPI api;

    /**
     * ButterKnife sends taps on the listed views here. Each case updates identity and button
     * styling, opens another screen, toggles password visibility, shows the privacy dialog, or
     * starts a login.
     */
    @OnClick({R.id.bt_teacher, R.id.bt_student, R.id.bt_mechanism, R.id.tv_forget, R.id.tv_see_password, R.id.tv_login, R.id.tv_register, R.id.tv_privacy, R.id.iv_wx_login})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.bt_teacher:
                // The three role cases share one pattern: the chosen button gets the red
                // background and white text, and the other two lose their background and turn dark
                // grey. Only identity changes; nothing is sent yet.
                identity = "teacher";
                btTeacher.setBackgroundResource(R.mipmap.red_background);
                btTeacher.setTextColor(Color.parseColor("#FFFFFFFF"));
                btStudent.setBackground(null);
                btStudent.setTextColor(Color.parseColor("#FF333333"));
                btMechanism.setBackground(null);
                btMechanism.setTextColor(Color.parseColor("#FF333333"));

                break;
            case R.id.bt_student:
                identity = "student";
                btStudent.setBackgroundResource(R.mipmap.red_background);
                btStudent.setTextColor(Color.parseColor("#FFFFFFFF"));
                btTeacher.setBackground(null);
                btTeacher.setTextColor(Color.parseColor("#FF333333"));
                btMechanism.setBackground(null);
                btMechanism.setTextColor(Color.parseColor("#FF333333"));

                break;
            case R.id.bt_mechanism:
                identity = "org";
                btMechanism.setBackgroundResource(R.mipmap.red_background);
                btMechanism.setTextColor(Color.parseColor("#FFFFFFFF"));

                btStudent.setBackground(null);
                btStudent.setTextColor(Color.parseColor("#FF333333"));
                btTeacher.setBackground(null);
                btTeacher.setTextColor(Color.parseColor("#FF333333"));
                break;
            case R.id.tv_forget:
                // The tap goes on only when Check.isFastClick returns true; otherwise it is
                // dropped before the next screen starts.
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            case R.id.tv_see_password:
                // HideReturnsTransformationMethod shows the password as plain text and
                // PasswordTransformationMethod masks it again. The eye icon follows the same flag.
                if (!seePassword) {
                    seePassword = true;
                    tvSeePassword.setImageResource(R.mipmap.seepassword);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    seePassword = false;
                    tvSeePassword.setImageResource(R.mipmap.hidepassword);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;

            //微信登录
            case R.id.iv_wx_login:

                // Both guards return before anything is stored, so a missing WeChat client or an
                // unticked agreement leaves the selected role unsaved.
                if (!api.isWXAppInstalled()) {

                    Toast.makeText(MainActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!read.isChecked()) {

                    Toast.makeText(MainActivity.this, "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Stores the role in lowercase exactly as identity holds it. Password login
                // instead stores "Student", "Teacher" or "Org".
                SPUtils.share().put("identity", identity);

                // Asks for the user-info scope. The state string goes out with the request and
                // WeChat returns it with the result. This activity sends the request and does not
                // wait for an answer.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_paidchat_quanse";
                api.sendReq(req);

                break;
            //登录
            case R.id.tv_login:
                // Checks run in this order: tap gate, agreement checkbox, non-blank phone,
                // non-blank password, then at least 4 characters. The first check that fails shows
                // its toast and stops the login.
                if (!Check.isFastClick()) {
                    return;
                }
                if (!read.isChecked()) {
                    Toast.makeText(MainActivity.this, "请先阅读并同意协议", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (etMobile.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (etPassword.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (etPassword.getText().toString().length()<4){
                    Toast.makeText(this,"密码最少4位",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The user cannot dismiss this dialog by tapping outside it or pressing back, so
                // each response, error and exception path below dismisses it explicitly.
                waitDialog = new WaitDialog(this);
                waitDialog.setContent("正在登录...");
                waitDialog.setCanceledOnTouchOutside(false);
                waitDialog.setCancelable(false);
                waitDialog.show();
                // identity picks one of three endpoints. Any value other than "student" or
                // "teacher" goes to the organization login.
                if (identity.equals("student")) {
                    // A new form is built for each attempt. All three branches fill it the same
                    // way; only the UserApi method differs.
                    studentForm = new StudentForm();
                    studentForm.setUsername(etMobile.getText().toString().trim());
                    studentForm.setPassword(etPassword.getText().toString().trim());
                    studentForm.setVersion("a4055ae72345440384823f2e69495c1e");
                    HttpUtils.create(MainActivity.this).create(UserApi.class).loginStudent(studentForm).enqueue(new retrofit2.Callback<Hs<StudentBean>>() {
                        @Override
                        public void onResponse(Call<Hs<StudentBean>> call, final Response<Hs<StudentBean>> response) {
                            try {
                                // Errcode 0 means success. Any other code shows the server's
                                // errmsg and keeps the user on this screen.
                                if (response.body().getErrcode() == 0) {
                                    SharedPreferences.Editor editor = preference.edit();
                                    // Credentials are saved only after a successful login, so a
                                    // rejected password never overwrites what was remembered.
                                    if (rememberPwd.isChecked()) {
                                        // 记住用户名，密码
                                        editor.putBoolean(REMEMBER_PWD_PREF, true);
                                        editor.putString(ACCOUNT_PREF, etMobile.getText().toString().trim());
                                        try {
                                            editor.putString(PASSWORD_PREF, aes.encode(etPassword.getText().toString().trim()));
                                        } catch (AES.AESException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // clear() empties the whole default preference file, not
                                        // only the three remember-password keys.
                                        editor.clear();
                                    }
                                    // apply writes in the background, so the activity can finish
                                    // right after this without waiting for the disk.
                                    editor.apply();

                                    // If any nested field is missing, the call throws. The catch
                                    // then dismisses the dialog and shows a login-failed toast;
                                    // the preferences are already written but no session is saved.
                                    String session3 = response.body().getBean().getLogin().getSession3();
                                    String usetname = response.body().getBean().getLogin().getUser().getUserName();
                                    String name = response.body().getBean().getLogin().getUser().getName();
                                    long id = response.body().getBean().getLogin().getUser().getId();
                                    String message = response.body().getBean().getMessage();
                                    SPUtils.share().put("message", message);
                                    SPUtils.share().put("name", name);
                                    SPUtils.share().put("usetname", usetname);
                                    SPUtils.share().put("user_id", id);

                                    SPUtils.share().put("identity", "Student");
                                    // Passes the session value and username to HttpUtils.saveToken
                                    // before the home screen starts.
                                    HttpUtils.saveToken(MainActivity.this, session3, usetname);
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }

                                    Intent intent = new Intent(MainActivity.this, HomeActivity.class);
                                    startActivity(intent);
                                    // Finishing removes the login screen, so back from the home
                                    // screen does not come back here.
                                    finish();
                                } else {
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                    Toast.makeText(MainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                                Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs<StudentBean>> call, Throwable t) {
                            // A network failure only dismisses the dialog and shows no message.
                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    });
                } else if (identity.equals("teacher")) {
                    studentForm = new StudentForm();
                    studentForm.setUsername(etMobile.getText().toString().trim());
                    studentForm.setPassword(etPassword.getText().toString().trim());
                    studentForm.setVersion("a4055ae72345440384823f2e69495c1e");
                    HttpUtils.create(MainActivity.this).create(UserApi.class).loginTeacherV4(studentForm).enqueue(new retrofit2.Callback<Hs<StudentBean>>() {
                        @Override
                        public void onResponse(Call<Hs<StudentBean>> call, final Response<Hs<StudentBean>> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    SharedPreferences.Editor editor = preference.edit();
                                    if (rememberPwd.isChecked()) {
                                        // 记住用户名，密码
                                        editor.putBoolean(REMEMBER_PWD_PREF, true);
                                        editor.putString(ACCOUNT_PREF, etMobile.getText().toString().trim());
                                        try {
                                            editor.putString(PASSWORD_PREF, aes.encode(etPassword.getText().toString().trim()));
                                        } catch (AES.AESException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        editor.clear();
                                    }
                                    editor.apply();

                                    String session3 = response.body().getBean().getLogin().getSession3();
                                    String usetname = response.body().getBean().getLogin().getUser().getUserName();
                                    String name = response.body().getBean().getLogin().getUser().getName();
                                    long id = response.body().getBean().getLogin().getUser().getId();
                                    // orgId is boxed and may be null. A null value is stored and
                                    // sent as 0L in the calls below.
                                    Long orgId = response.body().getBean().getLogin().getOrgId();
                                    boolean disable = response.body().getBean().getLogin().isDisable();
                                    String message = response.body().getBean().getMessage();
                                    SPUtils.share().put("message", message);
                                    SPUtils.share().put("name", name);
                                    SPUtils.share().put("usetname", usetname);
                                    SPUtils.share().put("user_id", id);
                                    SPUtils.share().put("identity", "Teacher");
                                    // Saves the account's disable flag next to the role so later
                                    // screens can read it from SPUtils.
                                    SPUtils.share().put("disable", disable);


                                    if (orgId == null) {
                                        SPUtils.share().put("orgId", 0L);
                                    } else {
                                        SPUtils.share().put("orgId", orgId);
                                    }

                                    HttpUtils.saveToken(MainActivity.this, session3, usetname);
                                    // A second request reads class and student restrictions for
                                    // the organization. Every outcome (success, error code,
                                    // exception, network failure) still opens HomeTeacherActivity;
                                    // only the stored flags differ.
                                    HttpUtils.create(Utils.getContext()).create(UserApi.class).relationship(orgId == null ? 0L : orgId).enqueue(new retrofit2.Callback<Hs<RelationshipBean>>() {
                                        @Override
                                        public void onResponse(Call<Hs<RelationshipBean>> call, Response<Hs<RelationshipBean>> response) {
                                            try {
                                                if (response.body().getErrcode() == 0) {


                                                    Boolean claForbidden = response.body().getBean().getClaForbidden();
                                                    Boolean stuForbidden = response.body().getBean().getStuForbidden();

                                                    // Either Boolean may be null, and null maps to
                                                    // false. For example, claForbidden = null and
                                                    // stuForbidden = true store false and true.
                                                    if (claForbidden == null) {
                                                        SPUtils.share().put("claForbidden", false);
                                                    } else {
                                                        SPUtils.share().put("claForbidden", claForbidden.booleanValue());

                                                    }
                                                    if (stuForbidden == null) {
                                                        SPUtils.share().put("stuForbidden", false);
                                                    } else {
                                                        SPUtils.share().put("stuForbidden", stuForbidden.booleanValue());
                                                    }


                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }

                                                    Intent intent = new Intent(MainActivity.this, HomeTeacherActivity.class);
                                                    startActivity(intent);
                                                    finish();


                                                } else {

                                                    // A non-zero errcode sets both restrictions to off.
                                                    // The exception and failure paths below write
                                                    // neither flag, so values from an earlier login stay
                                                    // in SPUtils.
                                                    SPUtils.share().put("claForbidden", false);
                                                    SPUtils.share().put("stuForbidden", false);

                                                    if (waitDialog != null) {
                                                        waitDialog.dismiss();
                                                    }
                                                    Intent intent = new Intent(MainActivity.this, HomeTeacherActivity.class);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            } catch (Exception e) {
                                                if (waitDialog != null) {
                                                    waitDialog.dismiss();
                                                }
                                                Intent intent = new Intent(MainActivity.this, HomeTeacherActivity.class);
                                                startActivity(intent);
                                                finish();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<Hs<RelationshipBean>> call, Throwable t) {

                                            if (waitDialog != null) {
                                                waitDialog.dismiss();
                                            }
                                            Intent intent = new Intent(MainActivity.this, HomeTeacherActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });


                                } else {
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                    Toast.makeText(MainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs<StudentBean>> call, Throwable t) {

                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    });
                } else {
                    studentForm = new StudentForm();
                    studentForm.setUsername(etMobile.getText().toString().trim());
                    studentForm.setPassword(etPassword.getText().toString().trim());
                    studentForm.setVersion("a4055ae72345440384823f2e69495c1e");
                    // The organization endpoint uses the same form and the same response type as
                    // the other two branches.
                    HttpUtils.create(MainActivity.this).create(UserApi.class).loginOrg(studentForm).enqueue(new retrofit2.Callback<Hs<StudentBean>>() {
                        @Override
                        public void onResponse(Call<Hs<StudentBean>> call, final Response<Hs<StudentBean>> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    SharedPreferences.Editor editor = preference.edit();
                                    if (rememberPwd.isChecked()) {
                                        // 记住用户名，密码
                                        editor.putBoolean(REMEMBER_PWD_PREF, true);
                                        editor.putString(ACCOUNT_PREF, etMobile.getText().toString().trim());
                                        try {
                                            editor.putString(PASSWORD_PREF, aes.encode(etPassword.getText().toString().trim()));
                                        } catch (AES.AESException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        editor.clear();
                                    }
                                    editor.apply();

                                    String session3 = response.body().getBean().getLogin().getSession3();
                                    long id = response.body().getBean().getLogin().getUser().getId();
                                    String usetname = response.body().getBean().getLogin().getUser().getUserName();
                                    String message = response.body().getBean().getMessage();
                                    SPUtils.share().put("message", message);
                                    SPUtils.share().put("user_id", id);
                                    SPUtils.share().put("identity", "Org");
                                    // For an organization account, the user id is also stored as
                                    // orgId.
                                    SPUtils.share().put("orgId", id);
                                    SPUtils.share().put("usetname", usetname);

                                    HttpUtils.saveToken(MainActivity.this, session3, usetname);
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }

                                    Intent intent = new Intent(MainActivity.this, HomeMechanismActivity.class);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    if (waitDialog != null) {
                                        waitDialog.dismiss();
                                    }
                                    Toast.makeText(MainActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                if (waitDialog != null) {
                                    waitDialog.dismiss();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs<StudentBean>> call, Throwable t) {

                            if (waitDialog != null) {
                                waitDialog.dismiss();
                            }
                        }
                    });
                }
                break;
            case R.id.tv_register:
                // Uses the same tap gate as the forget-password and login cases.
                if (!Check.isFastClick()) {
                    return;
                }
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_privacy:

                // show() runs before the window's content is replaced, because AlertDialog sets up
                // its own window content when it is first shown. Setting the custom layout earlier
                // would be overwritten.
                final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
                mAlertDialog.show();
                Window window = mAlertDialog.getWindow();
                window.setContentView(R.layout.privacy_dialog);
                TextView know = (TextView) window.findViewById(R.id.tv_know);
                TextView tv_refuse = (TextView) window.findViewById(R.id.tv_refuse);
                TextView dialog_text = (TextView) window.findViewById(R.id.dialog_text);
                // Shows the text loaded by the aboutus request in onCreate, or nothing if that
                // request has not succeeded.
                dialog_text.setText(rule);
                know.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Accepting ticks the agreement checkbox that both login paths require;
                        // refusing unticks it.
                        read.setChecked(true);
                        mAlertDialog.dismiss();
                    }
                });
                tv_refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        read.setChecked(false);
                        mAlertDialog.dismiss();
                    }
                });
                // Returning false leaves key handling to the dialog, so back still closes it
                // without changing the checkbox. Only taps outside the dialog are blocked.
                mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                });
                mAlertDialog.setCanceledOnTouchOutside(false);
                break;
        }

    }


    /**
     * Assigned in onCreate and public and static, so it holds the latest created login activity.
     */
    public static MainActivity mainActivity;
    /**
     * Rebuilt in each login branch from the trimmed phone and password fields.
     */
    private StudentForm studentForm;

    @BindView(R.id.et_mobile)
    EditText etMobile;
    @BindView(R.id.et_password)
    EditText etPassword;
    @BindView(R.id.tv_see_password)
    ImageView tvSeePassword;
    @BindView(R.id.tv_login)
    Button tvLogin;
    @BindView(R.id.tv_register)
    Button tvRegister;
    @BindView(R.id.tv_forget)
    TextView tvForget;
    @BindView(R.id.tv_remember)
    TextView tvRemember;


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the request code that startInstallPermissionSettingActivity uses. The result
        // code is ignored, so installApk runs again, and on Android O and later it reopens the
        // settings screen if permission is still missing.
        if (requestCode == 10086) {
            installApk(mApkPath, mApkName);
        }
    }

    private boolean isConnected() {
        // Returns false when there is no active network at all. Otherwise it returns whatever the
        // active network reports.
        boolean isConnected = false;
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = manager.getActiveNetworkInfo();
        if (ni != null) {
            isConnected = ni.isConnected();
        }
        return isConnected;
    }

    /**
     * 提示下载对话框
     */
    private void showHintDownloadDialog(String name) {
        // As with the privacy dialog, show() comes first so the custom layout set below replaces
        // the default content.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.show();
        mAlertDialog.getWindow().setLayout(DensityUtil.dip2px(this, 250), DensityUtil.dip2px(this, 200));
        Window window = mAlertDialog.getWindow();
        window.setContentView(R.layout.my_alertdialog);
        TextView title = (TextView) window.findViewById(R.id.title);
        TextView dialog_text = (TextView) window.findViewById(R.id.dialog_text);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_comfirm = (Button) window.findViewById(R.id.btn_comfirm);
        title.setText("发现新版本");
        dialog_text.setText(name);
        btn_cancel.setText("暂不下载");
        btn_comfirm.setText("立即下载");
        btn_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts UpdateService, then opens the progress dialog that the static handler
                // updates and closes as it receives messages.
                startService(new Intent(MainActivity.this, UpdateService.class));
                mAlertDialog.dismiss();
                showProgressBar();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        // Consuming every key, including back, means only the two buttons can close this dialog.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                return true;
            }
        });
        // Together with the key listener, this leaves the user two choices: download or dismiss.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }

    /*
     * 下载进度条Dialog
     * */
    private void showProgressBar() {
        // Kept in static fields because the static handler has no activity reference and reaches
        // the dialog and progress bar only through them.
        mAlertDialog1 = new AlertDialog.Builder(this).create();
        mAlertDialog1.show();
        mAlertDialog1.getWindow().setLayout(DensityUtil.dip2px(this, 300), DensityUtil.dip2px(this, 250));
        Window window = mAlertDialog1.getWindow();
        window.setContentView(R.layout.my_progressbar);
        roundProgressBar = (RoundProgressBar) window.findViewById(R.id.round_progressbar);
    }

    /**
     * Created without an explicit Looper, so it uses the looper of the thread that initialises
     * this class, normally the main thread. A message with what 1 sets progress from arg1 (for
     * example, arg1 = 40 sets 40), and what 2 dismisses the dialog. Both cases assume
     * showProgressBar already ran; otherwise the static fields are null.
     */
    public static Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    int arg1 = msg.arg1;
                    roundProgressBar.setProgress(arg1);
                    break;
                case 2:
                    mAlertDialog1.dismiss();
                    break;
            }
        }

        ;
    };

    /**
     * 安装APK文件
     */
    public void installApk(String path, String name) {
        // Saved before the existence check so a retry from onActivityResult uses the same file.
        mApkPath = path;
        mApkName = name;
        File apkFile = new File(path, name);
        // If the file is missing, the method returns with no message and no install prompt.
        if (!apkFile.exists())
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 执行动作
        // 执行的数据类型
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(this, "art.quanse.yincai.fileprovider", apkFile);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On Android O and later, installing needs the user's permission for unknown
                // sources. Without it the settings screen opens and the install waits for
                // onActivityResult.
                boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    startInstallPermissionSettingActivity();
                    return;
                }
            }
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    private void startInstallPermissionSettingActivity() {
        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The request code ties this launch to the check in onActivityResult.
        startActivityForResult(intent, 10086);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down is checked. If the keyboard is showing and the touch lands outside
        // the focused EditText, the keyboard is hidden, focus is cleared and the touch is
        // consumed. For example, tapping Login while typing first only closes the keyboard.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isSoftShowing()) {
                if (isShouldHideInput(v, ev)) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    // If the input service is unavailable, the touch is not consumed and continues
                    // through normal dispatch.
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        v.clearFocus();
                        return true;
                    }
                }
            }
        }
        // Every other event follows the default Activity dispatch: the window's views first, then
        // onTouchEvent.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    private boolean isSoftShowing() {
        //获取屏幕的高度
        int screenHeight = getWindow().getDecorView().getHeight();
        //获取Rect对象
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        // Any gap between the decor view's height and the bottom of the visible frame counts as a
        // showing keyboard. For example, a height of 1920 and a visible bottom of 1200 give 720,
        // so the method returns true; a gap of 0 returns false.
        int height = screenHeight - rect.bottom;
        return height != 0;
    }


    /**
     * Returns true only when v is an EditText and the touch lies outside its rectangle in window
     * coordinates. A non-EditText or a null view returns false.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};

            //获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // For example, a field at left 100 and top 200 that is 300 wide and 50 high spans to
            // 400 and 250. A tap at (50, 220) returns true, and one at (150, 220) returns false.
            // Touches exactly on an edge count as outside because the comparisons are strict.
            return !(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * Receives taps on btTeacher because onCreate set this activity as its listener. It applies
     * the same selection as the bt_teacher case in onViewClicked.
     */
    @Override
    public void onClick(View view) {
        identity = "teacher";
        btTeacher.setBackgroundResource(R.mipmap.red_background);
        btTeacher.setTextColor(Color.parseColor("#FFFFFFFF"));
        btStudent.setBackground(null);
        btStudent.setTextColor(Color.parseColor("#FF333333"));
        btMechanism.setBackground(null);
        btMechanism.setTextColor(Color.parseColor("#FF333333"));
    }
}
