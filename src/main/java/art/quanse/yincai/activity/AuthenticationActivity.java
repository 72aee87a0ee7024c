/*
 * Lets the user choose organisation or personal certification from a screen whose title is hidden.
 * Each choice asks the server through UserApi.allowAuth, with "AUTH" for organisation and
 * "PERSONAL" for personal, whether another attempt is allowed. It opens OrgCertificationActivity
 * or PersonalCertificationActivity only when errcode is 0 and the returned bean reports allow;
 * otherwise a toast shows the limit message or the server's errmsg. No state is kept between
 * clicks, and each tap sends a fresh request.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class AuthenticationActivity extends AppCompatActivity {

    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.tvTitle)
    TextView tvTitle;


    @BindView(R.id.tv_personal)
    TextView tvPersonal;
    @BindView(R.id.tv_org)
    TextView tvOrg;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // The title view keeps its place in the layout but is not shown, since INVISIBLE does not
        // collapse it.
        tvTitle.setVisibility(View.INVISIBLE);
    }


    /**
     * One handler serves all three views, and each branch first drops the click when
     * Check.isFastClick() returns false.
     */
    @OnClick({R.id.back, R.id.tv_org, R.id.tv_personal})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (!Check.isFastClick())return;
                finish();
                break;
            case R.id.tv_org:
                if (!Check.isFastClick())return;
                // The "AUTH" argument selects the organisation check; the reply decides whether
                // OrgCertificationActivity opens.
                HttpUtils.create(this).create(UserApi.class).allowAuth("AUTH").enqueue(new Callback<Hs<AllowBean>>() {
                    @Override
                    public void onResponse(Call<Hs<AllowBean>> call, Response<Hs<AllowBean>> response) {
                        // A null body or bean throws inside the try and falls through to the
                        // generic failure toast, as does any other runtime error in this block.
                        try {
                            if (response.body().getErrcode() == 0) {
                                // An errcode of 0 only means the request succeeded; isAllow() then
                                // decides between opening the certification screen and the limit
                                // toast.
                                if (response.body().getBean().isAllow()){
                                    startActivity(new Intent(AuthenticationActivity.this, OrgCertificationActivity.class));
                                }else {
                                    Toast.makeText(AuthenticationActivity.this, "今日认证次数到达上限，请联系客服处理", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AuthenticationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(AuthenticationActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    
                        }
                    }
    
                    @Override
                    public void onFailure(Call<Hs<AllowBean>> call, Throwable t) {
    
                    }
                });
                break;
            case R.id.tv_personal:
                if (!Check.isFastClick())return;
                // Same flow as the organisation branch, but with "PERSONAL", opening
                // PersonalCertificationActivity when allowed.
                HttpUtils.create(this).create(UserApi.class).allowAuth("PERSONAL").enqueue(new Callback<Hs<AllowBean>>() {
                    @Override
                    public void onResponse(Call<Hs<AllowBean>> call, Response<Hs<AllowBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (response.body().getBean().isAllow()){
                                    startActivity(new Intent(AuthenticationActivity.this, PersonalCertificationActivity.class));
                                }else {
                                    Toast.makeText(AuthenticationActivity.this, "今日认证次数到达上限，请联系客服处理", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(AuthenticationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(AuthenticationActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
    
                        }
                    }
    
                    @Override
                    public void onFailure(Call<Hs<AllowBean>> call, Throwable t) {
    
                    }
                });
                break;
                default:
                    break;
        }
    }
}
