/*
 * Edits the user's display name. The field is prefilled from the "name" extra, and the clear icon
 * empties it locally. The finish button sends the text in a `ProFileForm` to `updateUserInfo`. On
 * error code 0 it caches that same text under the "usetname" key in `SPUtils` and finishes;
 * otherwise it shows a toast.
 */
package art.quanse.yincai.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.from.ProFileForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangeNameActivity extends AppCompatActivity {


    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_over)
    TextView tvOver;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_change_name);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // The autofill API exists only from API 26, so the call is guarded. It turns autofill off
        // for the whole window tree.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);//取消自动填充
        }
        // A missing "name" extra passes null, which `TextView.setText` shows as empty text.
        etName.setText(getIntent().getStringExtra("name"));
    }

    @OnClick({R.id.iv_back, R.id.iv_close, R.id.tv_over})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.iv_close:
                // Clears only the local field; nothing is sent until `tv_over` is pressed.
                etName.setText("");
                break;
            case R.id.tv_over:
            // The name is sent as typed, untrimmed and possibly empty. This button has no
            // `Check.isFastClick()` gate, unlike back.
            ProFileForm proFileForm = new ProFileForm();
                // Declared final so the callback can cache exactly the value that was sent, even
                // if the field changes while the request is in flight.
                final String name = etName.getText().toString();
                proFileForm.setUserName(name);
                // The client is built from `Utils.getContext()` rather than this activity.
                HttpUtils.create(Utils.getContext()).create(UserApi.class).updateUserInfo(proFileForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try{
                            if (response.body().getErrcode()==0){
                                // The name sent with the request is what gets cached.
                                SPUtils.share().put("usetname", name);
                                Toast.makeText(ChangeNameActivity.this,"修改完成",Toast.LENGTH_SHORT).show();
                                finish();
                            }else{
                                Toast.makeText(ChangeNameActivity.this,response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            // A thrown exception and a transport failure (`onFailure`) show the
                            // same failure toast and keep the screen open.
                            Toast.makeText(ChangeNameActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(ChangeNameActivity.this,"修改失败",Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }
}
