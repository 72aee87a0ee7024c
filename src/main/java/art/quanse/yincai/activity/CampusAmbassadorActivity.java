/*
 * Runs the campus ambassador screen. On creation it starts two independent network requests. One,
 * `judge()`, either shows the text section or loads the returned string as an image into the
 * `llPic` background. The other, `signupInfo()`, switches between the applied label and the apply
 * button according to the returned state. The apply button posts `signUp()` and, on success, shows
 * the same applied state that `initState` shows. The last button sends a mini-program launch
 * request through the WeChat SDK.
 */
package art.quanse.yincai.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CampusAmbassadorActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_apply)
    TextView tvApply;
    @BindView(R.id.ll_content)
    LinearLayout llContent;
    @BindView(R.id.ll_pic)
    LinearLayout llPic;
    @BindView(R.id.tv_applied)
    TextView tvApplied;
    @BindView(R.id.btn_use)
    Button btnUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campus_ambassador);
        // Binding must follow `setContentView` so the `@BindView` fields resolve; both request
        // callbacks started next write to those fields.
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // The two requests run concurrently and touch different views (`llContent`/`llPic` versus
        // `tvApplied`/`tvApply`), so their completion order does not change the result.
        initPic();
        initState();
    }

    private void initState() {
        HttpUtils.create(this).create(UserApi.class).signupInfo().enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try{
                    // An error code of 0 means success; any other code shows the server's
                    // `errmsg`.
                    if (response.body().getErrcode()==0){
                        // The bean is compared as its `toString()` text. Only "1" and "3" change
                        // visibility; any other state leaves both views as the layout inflated
                        // them.
                        String state = response.body().getBean().toString();
                        if (state.equals("1")){//报名
                            tvApplied.setVisibility(View.VISIBLE);
                            tvApply.setVisibility(View.GONE);
                        }else if(state.equals("3")){//拒绝
                            tvApplied.setVisibility(View.GONE);
                            tvApply.setVisibility(View.VISIBLE);
                        }
                    }else{
                        Toast.makeText(CampusAmbassadorActivity.this,response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
    }

    private void initPic() {
        HttpUtils.create(this).create(UserApi.class).judge().enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try{
                    // The bean is either the literal "yes", which reveals the text content, or any
                    // other string, which is handed to Glide as the image source.
                    String s = response.body().getBean().toString();
                    if (s.equals("yes")){
                        llContent.setVisibility(View.VISIBLE);
                    }else{
                        llContent.setVisibility(View.GONE);
                        // The image is loaded `asBitmap` into a `SimpleTarget` because it becomes
                        // a layout background rather than an `ImageView` source.
                        Glide.with(CampusAmbassadorActivity.this)
                                .asBitmap()
                                .load(s)
                                .into(new SimpleTarget<Bitmap>() {

                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        Drawable drawable = new BitmapDrawable(resource);
                                        llPic.setBackground(drawable);
                                    }
                                });
                    }
                }catch (Exception e){

                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
    }

    @OnClick({R.id.iv_back, R.id.tv_apply,R.id.btn_use})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_use:
                // Builds an `IWXAPI` from the clicked view's context and sends a
                // `WXLaunchMiniProgram` request. Unlike the other two buttons, this one has no
                // `Check.isFastClick()` gate.
                IWXAPI api = WXAPIFactory.createWXAPI(view.getContext(),"YOUR_WECHAT_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                req.miniprogramType = 0;//正式版:0，测试版:1，体验版:2
                api.sendReq(req);
                break;
            case R.id.iv_back:
                // Continues only when `Check.isFastClick()` returns true; otherwise the tap is
                // ignored.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_apply:
                if (!Check.isFastClick()) {
                    return;
                }
                // On error code 0 the views switch to the applied state directly, without querying
                // `signupInfo()` again.
                HttpUtils.create(this).create(UserApi.class).signUp().enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try{
                            if (response.body().getErrcode()==0){
                                Toast.makeText(CampusAmbassadorActivity.this, "报名成功",Toast.LENGTH_SHORT).show();
                                tvApplied.setVisibility(View.VISIBLE);
                                tvApply.setVisibility(View.GONE);
                            }else{
                                Toast.makeText(CampusAmbassadorActivity.this,response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            // A thrown exception and a transport failure (`onFailure`) show the
                            // same failure toast.
                            Toast.makeText(CampusAmbassadorActivity.this, "报名失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(CampusAmbassadorActivity.this, "报名失败",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }
}
