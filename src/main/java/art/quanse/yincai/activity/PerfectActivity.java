/*
 * Collects gender and, for a student, a grade, then sends both together with the new account's
 * mobile and password. A student's form goes to the student update call; any other identity goes
 * to the teacher update call. The click handler stores each choice in a field. submit checks those
 * fields and builds the UpdateForm. Success or skip both call toLogin, which hands control back to
 * the existing login screen. The back arrow only closes this screen.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.MainActivity;
import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.from.UpdateForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 完善资料, right after registering: gender and, for a student, grade. The account is named by the
 * extras mobile and password (no session yet), identity is "student" or "teacher". Done or skipped,
 * it returns to the login screen.
 */
public class PerfectActivity extends AppCompatActivity {

    @BindView(R.id.tv_man)
    TextView tvMan;
    @BindView(R.id.tv_woman)
    TextView tvWoman;
    @BindView(R.id.ll_grade)
    LinearLayout llGrade;
    @BindView(R.id.tv_grade)
    TextView tvGrade;

    private String mobile;
    private String password;
    private String identity;
    /**
     * Null until a gender is tapped; submit will not send while it is null.
     */
    private String gender;
    /**
     * An Integer so that null can mean no grade chosen; once chosen it holds 1 to 12.
     */
    private Integer grade;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_perfect);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        mobile = getIntent().getStringExtra("mobile");
        password = getIntent().getStringExtra("password");
        identity = getIntent().getStringExtra("identity");
        // Any identity other than "student", including a missing one, hides the grade row, and
        // submit then never asks for or sends a grade.
        if (!"student".equals(identity)) {
            llGrade.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_man, R.id.tv_woman, R.id.ll_grade, R.id.tv_over, R.id.tv_skip})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_man:
                gender = "男";
                // The picked option is tinted blue and the other grey; tapping the same one again
                // just sets the same state again.
                tvMan.setTextColor(Color.parseColor("#FF3F87F5"));
                tvWoman.setTextColor(Color.parseColor("#FF999999"));
                break;
            case R.id.tv_woman:
                gender = "女";
                tvMan.setTextColor(Color.parseColor("#FF999999"));
                tvWoman.setTextColor(Color.parseColor("#FF3F87F5"));
                break;
            case R.id.ll_grade:
                // Builds the labels 1年级 to 12年级. The dialog position which maps to grade which +
                // 1, e.g. the third item (which = 2) stores grade 3 and shows 3年级.
                final String[] grades = new String[12];
                for (int i = 0; i < grades.length; i++) {
                    grades[i] = (i + 1) + "年级";
                }
                new AlertDialog.Builder(this).setItems(grades, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        grade = which + 1;
                        tvGrade.setText(grades[which]);
                    }
                }).show();
                break;
            case R.id.tv_over:
                // Taps that Check.isFastClick rejects are dropped here, before any request is
                // sent.
                if (!Check.isFastClick()) {
                    return;
                }
                submit();
                break;
            case R.id.tv_skip:
                if (!Check.isFastClick()) {
                    return;
                }
                toLogin();
                break;
        }
    }

    private void submit() {
        if (gender == null) {
            Toast.makeText(this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }
        // Grade is only required for students; a teacher gets past this check with grade still
        // null.
        if ("student".equals(identity) && grade == null) {
            Toast.makeText(this, "请选择年级", Toast.LENGTH_SHORT).show();
            return;
        }
        UpdateForm updateForm = new UpdateForm();
        updateForm.setMobile(mobile);
        updateForm.setPassword(password);
        updateForm.setGender(gender);
        UserApi api = HttpUtils.create(this).create(UserApi.class);
        Call<Hs> call;
        if ("student".equals(identity)) {
            // The grade goes into the form only on the student path, so the teacher call never
            // carries it.
            updateForm.setGrade(grade);
            call = api.update(updateForm);
        } else {
            call = api.teacherUpdate(updateForm);
        }
        call.enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    // errcode 0 means success. Any other value shows the server's errmsg and
                    // leaves the screen open for another try.
                    if (response.body().getErrcode() == 0) {
                        Toast.makeText(PerfectActivity.this, "注册成功，请登录", Toast.LENGTH_SHORT).show();
                        toLogin();
                    } else {
                        Toast.makeText(PerfectActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when the body is null, as Retrofit gives for a non-2xx reply, and
                    // reading errcode throws.
                    Toast.makeText(PerfectActivity.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();

                }
            }

            // A network failure shows nothing; the user stays here and can submit again.
            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
    }

    /**
     * Back to the login screen already in the task; the register screen above it closes.
     */
    private void toLogin() {
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes every activity above the existing MainActivity. SINGLE_TOP delivers
        // this intent to that instance instead of creating a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
}
