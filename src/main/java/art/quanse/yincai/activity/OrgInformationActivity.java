/*
 * Shows the teacher's organization details and lets the teacher leave that organization. On
 * creation two independent requests go out. One fills in the organization name, the remaining
 * minutes and a round avatar. The other fills in the teacher's name, mobile number, order and
 * class counts and total minutes. Only the first request is tied to the blocking wait dialog, so
 * the screen can become usable before the second one answers. Leaving goes through a confirmation
 * dialog that demands a typed phrase; on success the stored organization id is cleared and the
 * screen closes.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.OrgTeaInformationBean;
import art.quanse.yincai.api.bean.OrgTimeBean;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.CircleImageTransformer;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;
import art.quanse.yincai.util.WaitDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.picasso.Picasso;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are bound by ButterKnife in onCreate, so every bound field is null until bind has run and
 * must not be touched before it.
 */
public class OrgInformationActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.iv_org_head)
    ImageView ivOrgHead;
    @BindView(R.id.tv_orgName)
    TextView tvOrgName;
    @BindView(R.id.tv_orgBack)
    TextView tvOrgBack;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_mobile)
    TextView tvMobile;
    @BindView(R.id.tv_orgTime)
    TextView tvOrgTime;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.tv_order)
    TextView tvOrder;
    @BindView(R.id.tv_total_duration)
    TextView tvTotalDuration;
    @BindView(R.id.detailed)
    LinearLayout detailed;
    /**
     * Created and shown in initData for the organization-time request only. Its callbacks check it
     * for null before dismissing, while the teacher-statistics request never touches it.
     */
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_org_information);
        ButterKnife.bind(this);

        Utils.mTransparent(getWindow());
        // On API 26 and above the whole view tree is marked not important for autofill,
        // descendants included, so none of these fields or the exit-phrase box is offered
        // autofill.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // initData must run after bind because its callbacks write into the bound views.
        initData();
    }

    private void initData() {
        // The dialog cannot be dismissed by back or by an outside touch, so it stays until one of
        // the organization-time callbacks dismisses it.
        waitDialog = new WaitDialog(this);
        waitDialog.setContent("正在加载...");
        waitDialog.setCanceledOnTouchOutside(false);
        waitDialog.setCancelable(false);
        waitDialog.show();
        HttpUtils.<UserApi>create(this).create(UserApi.class).getOrgTime().enqueue(new Callback<Hs<OrgTimeBean>>() {
            @Override
            public void onResponse(Call<Hs<OrgTimeBean>> call, Response<Hs<OrgTimeBean>> response) {
                // Any exception while reading the response, such as a null body or a null balance
                // string, is swallowed. Only the wait dialog is dismissed, and the views keep
                // their layout defaults.
                try {
                    if (response.body().getErrcode() == 0) {
                        tvOrgName.setText(response.body().getBean().getOrgName());
                        String timeBalance = response.body().getBean().getTimeBalance();
                        // A balance equal to this exact text marks a user who may not view it, so
                        // a permission message is shown instead. A value such as 300 becomes
                        // "机构剩余时长：300分钟".
                        if (timeBalance.equals("该用户没有查询权限")) {
                            tvOrgTime.setText("机构剩余时长：您没有查看权限");
                        } else {
                            tvOrgTime.setText("机构剩余时长：" + timeBalance + "分钟");
                        }
                        // Picasso loads the avatar asynchronously and crops it to a circle through
                        // CircleImageTransformer before placing it in ivOrgHead.
                        Picasso.with(Utils.getContext())
                                .load(response.body().getBean().getProfileUrl())
                                .transform(new CircleImageTransformer())
                                .into(ivOrgHead);
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                    } else {
                        if (waitDialog != null) {
                            waitDialog.dismiss();
                        }
                        // On a non-zero errcode the dialog is closed first and then the server's
                        // message is shown.
                        Toast.makeText(OrgInformationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgTimeBean>> call, Throwable t) {
                if (waitDialog != null) {
                    waitDialog.dismiss();
                }
            }
        });

        HttpUtils.<UserApi>create(this).create(UserApi.class)
                .information().enqueue(new Callback<Hs<OrgTeaInformationBean>>() {
            @Override
            public void onResponse(Call<Hs<OrgTeaInformationBean>> call, Response<Hs<OrgTeaInformationBean>> response) {
                // Exceptions here are ignored and onFailure is empty, so on any error the
                // statistics fields simply keep their layout text.
                try {
                    if (response.body().getErrcode() == 0) {
                        tvMobile.setText(response.body().getBean().getMobile());
                        tvName.setText(response.body().getBean().getUserName());
                        // Concatenating with an empty string turns the count into text; passing a
                        // raw int to setText would be read as a string resource id.
                        tvOrder.setText(response.body().getBean().getTotalCount() + "");
                        tvClass.setText(response.body().getBean().getClosedCount() + "");
                        tvTotalDuration.setText(response.body().getBean().getTotalDuration() + "分钟");
                    } else {
                        Toast.makeText(OrgInformationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<Hs<OrgTeaInformationBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Each case proceeds only when Check.isFastClick() returns true, so the same check guards
     * opening the exit dialog, closing the screen and opening the details.
     */
    @OnClick({R.id.tv_orgBack, R.id.iv_back,R.id.detailed})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_orgBack:
                if (!Check.isFastClick()) {
                    return;
                }
                showDialog();
                break;
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.detailed:
                if (!Check.isFastClick()) {
                    return;
                }
                // TeacherDetailedActivity is opened with the extra "isOrg" set to "teacher".
                Intent intent = new Intent(OrgInformationActivity.this, TeacherDetailedActivity.class);
                intent.putExtra("isOrg","teacher");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the exit confirmation: a fixed-width, centered dialog with a prompt and a text field.
     * The exit request is sent only if the field holds exactly the phrase highlighted in the
     * prompt.
     */
    private void showDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(Utils.getContext()).inflate(R.layout.back_org_dialog, null, false);
        mAlertDialog.setView(view);
        mAlertDialog.show();
        // The window is adjusted after show(). Setting a null background removes the default
        // dialog frame, so only the inflated layout is drawn.
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is fixed by DensityUtil.dip2px for 240 while the height wraps the content.
        int w = DensityUtil.dip2px(this, 240);
        lp.width = w;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        TextView tv_content = window.findViewById(R.id.tv_content);
        EditText et_back = window.findViewById(R.id.et_back);
        // The prompt is HTML so that the phrase to type shows in red between grey text;
        // Html.fromHtml turns the font tags into styled spans.
        String str = "<font color='#9E9D9D'>是否确认退出当前机构，退出请在下方文本框内输入“</font><font color= 'red'>退出机构</font><font color= '#9E9D9D'>”。</font>";
        tv_content.setText(Html.fromHtml(str));
        Button btn_confirm = (Button) window.findViewById(R.id.tv_confirm);
        Button btn_cancel = (Button) window.findViewById(R.id.tv_cancel);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText inside this AlertDialog bring up the
        // soft keyboard.
        mAlertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is exact. Surrounding spaces or partial text fall through to the
                // "please enter the correct text" toast.
                if (et_back.getText().toString().equals("退出机构")) {
                    HttpUtils.<UserApi>create(OrgInformationActivity.this).create(UserApi.class)
                            .teaOrgDelete().enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    // On success the stored organization id is reset to 0 and the
                                    // disable flag to false before the screen closes, so later
                                    // reads of these preferences get the reset values.
                                    SPUtils.share().put("orgId", 0L);
                                    SPUtils.share().put("disable", false);
                                    Toast.makeText(OrgInformationActivity.this, "退出机构成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(OrgInformationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(OrgInformationActivity.this, "退出机构失败，请重试", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {
                            Toast.makeText(OrgInformationActivity.this, "退出机构失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(OrgInformationActivity.this, "请输入正确的文本", Toast.LENGTH_SHORT).show();
                }
                // The dialog closes after either branch, so a wrong phrase means reopening it. The
                // exit request keeps running after dismissal, and its callbacks still show toasts
                // on the activity.
                mAlertDialog.dismiss();
            }
        });
        //按键不拦截
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Only outside touches are blocked. The dialog stays cancelable and the key listener
        // passes every key on, so the back key still closes it.
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
}
