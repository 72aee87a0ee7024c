/*
 * Collects a real name and an ID number, checks them, and runs a two-step identity verification.
 * While the ID field is edited, afterTextChanged sends its text to UserApi.register, and the reply
 * sets isClick and msg, which the verify button reads to block submission. Tapping verify
 * validates the input, calls UserApi.detect, and hands the returned biz token to the Tencent
 * AuthSDK face flow. mListener receives that flow's result and submits the name and ID through
 * UserApi.personal, closing the activity when the server answers errcode 0.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.FaceBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.from.PersonalForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.AuthSDKApi;
import com.tencent.authsdk.IDCardInfo;
import com.tencent.authsdk.callback.IdentityCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PersonalCertificationActivity extends AppCompatActivity implements TextWatcher {
    @BindView(R.id.tv_verification)
    TextView tvVerification;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_idCard)
    EditText etIdCard;
    /**
     * True once the latest register reply for the ID text carried a nonzero errcode; msg then
     * holds that reply's errmsg. Only a later errcode 0 reply resets it, so failed or unparseable
     * requests leave the previous value in place.
     */
    private boolean isClick;
    private String msg;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_certification);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());

        // Attached after ButterKnife.bind so etIdCard is already bound; only afterTextChanged does
        // any work.
        etIdCard.addTextChangedListener(this);
    }

    /**
     * Result handler for the AuthSDK flow started in onViewClicked. Both a false
     * extra_identity_status and a missing IDCardInfo end in the same failure toast; only a passed
     * check with card info reaches the personal request.
     */
    private IdentityCallback mListener = new IdentityCallback() {
        @Override
        public void onIdentityResult(Intent data) {
            boolean status = data.getBooleanExtra("extra_identity_status", false);
            if (status) {
                IDCardInfo idCardInfo = data.getExtras().getParcelable("extra_idcard_info");
                if (idCardInfo != null) {

                    PersonalForm form = new PersonalForm();
                    form.setRealName(etName.getText().toString().trim());
                    form.setIdentityNumber(etIdCard.getText().toString().trim());
                    HttpUtils.create(PersonalCertificationActivity.this).create(UserApi.class).personal(form).enqueue(new Callback<Hs>() {
                        @Override
                        public void onResponse(Call<Hs> call, Response<Hs> response) {
                            // Retrofit's response.body() is null for non-2xx responses, so the
                            // catch turns that case, and any other exception, into the generic
                            // failure toast.
                            try {
                                if (response.body().getErrcode() == 0) {
                                    Toast.makeText(PersonalCertificationActivity.this, "认证成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(PersonalCertificationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(PersonalCertificationActivity.this, "认证失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                        @Override
                        public void onFailure(Call<Hs> call, Throwable t) {
                            Toast.makeText(PersonalCertificationActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Toast.makeText(PersonalCertificationActivity.this, "认证失败", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(PersonalCertificationActivity.this, "认证失败", Toast.LENGTH_SHORT).show();
            }
        }

    };

    @OnClick({R.id.tv_verification, R.id.iv_back})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_verification:
                // Returns without doing anything whenever Check.isFastClick() reports false.
                if (!Check.isFastClick()) return;
                String name = etName.getText().toString().trim();
                String idCard = etIdCard.getText().toString().trim();
                // Checked before the name and ID checks, so an ID the server already rejected
                // shows the server message even if the name is empty.
                if (isClick) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (name.equals("")) {
                    Toast.makeText(this, "请输入真实姓名", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only exactly 18 trimmed characters pass, so a 17-character entry is rejected
                // here without reaching Utils.isIDNumber. afterTextChanged also reacts at 16
                // characters, but this button does not accept that length.
                if (etIdCard.getText().toString().trim().length() != 18) {
                    Toast.makeText(this, "请检查身份证号是否正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!Utils.isIDNumber(etIdCard.getText().toString().trim())) {
                    Toast.makeText(this, "请检查身份证号是否正确", Toast.LENGTH_SHORT).show();
                    return;
                }


                HttpUtils.create(this)
                        .create(UserApi.class)
                        .detect(name, idCard)
                        .enqueue(new Callback<Hs<FaceBean>>() {
                            @Override
                            public void onResponse(Call<Hs<FaceBean>> call, Response<Hs<FaceBean>> response) {
                                try {
                                    if (response.body().getErrcode() == 0) {
                                        // The builder takes the bizToken from the detect reply's
                                        // FaceBean and the package name of the R class. mListener
                                        // receives the outcome.
                                        AuthConfig.Builder configBuilder = new AuthConfig.Builder(response.body().getBean().getBizToken(), R.class.getPackage().getName());
                                        AuthSDKApi.startMainPage(PersonalCertificationActivity.this, configBuilder.build(), mListener);
                                    } else {
                                        // A nonzero errcode shows the server message and does not
                                        // start the face flow.
                                        Toast.makeText(PersonalCertificationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (Exception e) {
                                    Toast.makeText(PersonalCertificationActivity.this, "认证失败", Toast.LENGTH_SHORT).show();
                                }

                            }

                            @Override
                            public void onFailure(Call<Hs<FaceBean>> call, Throwable t) {
                                Toast.makeText(PersonalCertificationActivity.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                            }
                        });
                break;
            case R.id.iv_back:
                // The back button is subject to the same Check.isFastClick gate as the verify
                // button.
                if (!Check.isFastClick()) return;
                finish();
                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires at 16 and at 18 characters of untrimmed text, so typing an 18-digit number sends
        // two register requests. The reply that arrives last decides isClick, even if it is the
        // one for the 16-character prefix.
        if (s.toString().length() == 18 || s.toString().length() == 16) {

            HttpUtils.create(this).create(UserApi.class).register(s.toString()).enqueue(new Callback<Hs>() {
                @Override
                public void onResponse(Call<Hs> call, Response<Hs> response) {
                    try {
                        // Any nonzero errcode blocks the verify button and shows the message
                        // immediately. The message is shown again on each later tap.
                        if (!(response.body().getErrcode() == 0)) {
                            isClick = true;
                            msg = response.body().getErrmsg();
                            Toast.makeText(PersonalCertificationActivity.this, msg, Toast.LENGTH_SHORT).show();
                        } else {
                            isClick = false;
                        }
                    } catch (Exception e) {
                        // A null body or other exception is swallowed here, which leaves isClick
                        // and msg as they were.
                        ;
                    }
                }

                // A network failure also leaves isClick unchanged, so the verify button behaves as
                // it did before this request.
                @Override
                public void onFailure(Call<Hs> call, Throwable t) {

                }
            });
        }

    }
}
