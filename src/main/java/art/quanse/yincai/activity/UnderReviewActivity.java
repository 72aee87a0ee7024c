/*
 * Shows one of four certification-status panels, chosen by the "state" intent extra, and routes
 * the user on from there. onCreate binds the views and then makes one of llAuth, llPersonal,
 * llAuthing or llReject visible for the values AUTH, PERSONAL, AUTHING and REJECT. Any other value
 * leaves the layout's own visibility unchanged. onViewClicked handles all five bound buttons. Back
 * and confirm close the screen, and tv_again opens AuthenticationActivity. tv_org first asks the
 * server through allowAuth("AUTH") before it opens OrgCertificationActivity.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.AllowBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 认证状态提示页面
 */
public class UnderReviewActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_back)
    TextView tvBack;
    @BindView(R.id.tv_org)
    TextView tvOrg;
    @BindView(R.id.tv_again)
    TextView tvAgain;
    @BindView(R.id.tv_determine)
    TextView tvDetermine;
    @BindView(R.id.ll_authing)
    LinearLayout llAuthing;
    @BindView(R.id.ll_reject)
    LinearLayout llReject;
    @BindView(R.id.ll_personal)
    LinearLayout llPersonal;
    @BindView(R.id.ll_auth)
    LinearLayout llAuth;
    /**
     * Status code read once from the "state" extra in onCreate and matched case-sensitively with
     * String.equals.
     */
    private String state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_under_review);
        // Binding must follow setContentView so the @BindView fields resolve against the inflated
        // layout, because the visibility switching below uses them.
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        state = getIntent().getStringExtra("state");
        // Each branch shows exactly one panel and hides the other three. For example, "REJECT"
        // leaves only llReject visible, and an unmatched value skips all four branches.
        if (state.equals("AUTH")) {
            llAuth.setVisibility(View.VISIBLE);
            llAuthing.setVisibility(View.GONE);
            llPersonal.setVisibility(View.GONE);
            llReject.setVisibility(View.GONE);
        } else if (state.equals("PERSONAL")) {
            llAuth.setVisibility(View.GONE);
            llAuthing.setVisibility(View.GONE);
            llPersonal.setVisibility(View.VISIBLE);
            llReject.setVisibility(View.GONE);
        } else if (state.equals("AUTHING")) {
            llAuth.setVisibility(View.GONE);
            llAuthing.setVisibility(View.VISIBLE);
            llPersonal.setVisibility(View.GONE);
            llReject.setVisibility(View.GONE);
        } else if (state.equals("REJECT")) {
            llAuth.setVisibility(View.GONE);
            llAuthing.setVisibility(View.GONE);
            llPersonal.setVisibility(View.GONE);
            llReject.setVisibility(View.VISIBLE);
        }

    }

    @OnClick({R.id.iv_back, R.id.tv_back, R.id.tv_org, R.id.tv_again, R.id.tv_determine})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
            case R.id.tv_back:
                // Each case returns early unless Check.isFastClick() returns true, so the action
                // runs only on clicks that it accepts.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_org:
                if (!Check.isFastClick()) {
                    return;
                }
                // The request is asynchronous, and its result arrives in the Retrofit callback
                // after onViewClicked has returned.
                HttpUtils.create(this).create(UserApi.class).allowAuth("AUTH").enqueue(new Callback<Hs<AllowBean>>() {
                    @Override
                    public void onResponse(Call<Hs<AllowBean>> call, Response<Hs<AllowBean>> response) {
                        try {
                            // Only errcode 0 is handled as success, and any other code shows the
                            // server's errmsg. On success, isAllow() true opens
                            // OrgCertificationActivity and closes this screen, while false shows
                            // the daily-limit toast and stays here.
                            if (response.body().getErrcode() == 0) {
                                if (response.body().getBean().isAllow()) {
                                    startActivity(new Intent(UnderReviewActivity.this, OrgCertificationActivity.class));
                                    finish();
                                } else {
                                    Toast.makeText(UnderReviewActivity.this, "今日认证次数到达上限，请联系客服处理", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(UnderReviewActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs<AllowBean>> call, Throwable t) {

                    }
                });
                break;
            case R.id.tv_again:
                if (!Check.isFastClick()) {
                    return;
                }
                // Unlike the tv_org path, this makes no server check and does not finish, so this
                // screen stays on the back stack beneath AuthenticationActivity.
                startActivity(new Intent(this, AuthenticationActivity.class));
                break;
            case R.id.tv_determine:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
}
