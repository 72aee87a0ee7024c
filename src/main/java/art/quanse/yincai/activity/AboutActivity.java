/*
 * Shows an about screen whose body text comes from the server. onCreate applies the navigation-bar
 * adjustment when needed, binds the views, sets the title and enqueues the aboutus request with
 * 44. Its callback writes the returned bean into tvAbout, or toasts the server's errmsg when
 * errcode is not 0. The back button closes the screen, and the agreement link opens
 * AgreementActivity.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AboutActivity extends AppCompatActivity {

    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tv_about)
    TextView tvAbout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation-bar adjustment runs on the content root before setContentView inflates
        // this screen's layout.
        if (ButtomAdaptationUtil.hasNavigationBar(AboutActivity.this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_about);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        tvTitle.setText("关于我们");
        HttpUtils.create(this)
                .create(UserApi.class)
                .aboutus(44)
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try{
                            // Any exception while reading the reply, such as the null body
                            // Retrofit gives for a non-2xx response, is caught below and leaves
                            // the text as it was.
                            if (response.body().getErrcode()==0){
                                tvAbout.setText(""+response.body().getBean());
                            }else{
                                Toast.makeText(AboutActivity.this,response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){

                        }

                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });
    }

    @OnClick(R.id.back)
    public void onViewClicked() {
        finish();
    }

    @OnClick(R.id.tv_agreement)
    public void onAgreementClicked() {
        startActivity(new Intent(this, AgreementActivity.class));
    }
}
