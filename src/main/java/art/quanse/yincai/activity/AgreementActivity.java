/*
 * Shows the privacy and user agreement text. onCreate binds the views, sets the title and enqueues
 * the same aboutus request the about screen uses, but with 39. The callback writes the returned
 * bean as text into tvContent, and the back button only closes the screen.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AgreementActivity extends AppCompatActivity {

    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Unlike the about screen, no navigation-bar adjustment is applied before setContentView.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        tvTitle.setText("隐私权限与用户协议");
        HttpUtils.create(this)
                .create(UserApi.class)
                .aboutus(39)
                .enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try{
                            // Errcode 0 shows the bean as text and other codes toast errmsg. Any
                            // exception while reading the reply, such as a null body, shows 加载失败
                            // rather than passing silently.
                            if (response.body().getErrcode()==0){
                                tvContent.setText(""+response.body().getBean());
                            }else{
                                Toast.makeText(AgreementActivity.this,response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(AgreementActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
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
}
