/*
 * Handles the account-cancellation request. Once `etMobile` holds 11 characters, an image captcha
 * is fetched into `ivImgCode`. The code button checks the mobile number and a 4-character image
 * code, asks the server to send a code, and on success starts a 60-second countdown that disables
 * the button. The confirm button checks the mobile number and the code, then opens a custom
 * dialog. Its confirm action submits a `LogoutUserForm`, and on success opens
 * `CancellationConfirmActivity` with a "message" extra and finishes. `onDestroy` cancels the
 * countdown.
 */
package art.quanse.yincai.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.RegisteredBean;
import art.quanse.yincai.api.from.LogoutUserForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.io.InputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements `TextWatcher` only so it can be attached to `etMobile` in `onCreate`.
 */
public class CancellationActivity extends AppCompatActivity implements TextWatcher {


    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.etMobile)
    EditText etMobile;
    @BindView(R.id.et_img_code)
    EditText etImgCode;
    @BindView(R.id.iv_img_code)
    ImageView ivImgCode;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_reason)
    EditText etReason;
    @BindView(R.id.tv_determine)
    TextView tvDetermine;
    /**
     * A single countdown instance is reused for every code request; it starts only after the
     * server accepts a request.
     */
    private TimeCounta time;
    /**
     * Rebuilt from the current field values each time the dialog's confirm button is pressed.
     */
    private LogoutUserForm logoutUserForm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_cancellation);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // 60,000 ms in total with 1,000 ms ticks. For example, a tick at 59,400 ms remaining gives
        // 59400 / 1000 = 59 and shows "(59S)".
        time = new TimeCounta(60000,1000);
        // The listener is attached after `ButterKnife.bind`, so `etMobile` is non-null here.
        etMobile.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops any pending ticks, which would otherwise keep writing to `tvCode` after
        // the activity is gone.
        time.cancel();
        super.onDestroy();
    }

    @OnClick({R.id.iv_back, R.id.tv_determine,R.id.tv_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_code:
                if (!Check.isFastClick()) {
                    return;
                }
                // Checks run in order, and the first failure shows its toast and stops: mobile
                // number of exactly 11 trimmed characters, then a non-empty image code, then an
                // image code of exactly 4 characters.
                if (etMobile.getText().toString().trim().equals("") || etMobile.getText().toString().trim().length() != 11) {
                    Toast.makeText(CancellationActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                    return;
                } else if (etImgCode.getText().toString().trim().equals("")) {
                    Toast.makeText(CancellationActivity.this, "请输入图形验证码", Toast.LENGTH_SHORT).show();
                    return;
                } else if (etImgCode.getText().toString().trim().length() != 4) {
                    Toast.makeText(CancellationActivity.this, "请输入正确的图形验证码", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Sends both the trimmed mobile number and the image code. The countdown starts
                // only on error code 0, so a rejected request leaves `tvCode` clickable.
                HttpUtils.create(CancellationActivity.this).create(UserApi.class).registeredCode(etMobile.getText().toString().trim(), etImgCode.getText().toString().trim()).enqueue(new Callback<Hs<RegisteredBean>>() {
                    @Override
                    public void onResponse(Call<Hs<RegisteredBean>> call, Response<Hs<RegisteredBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                time.start();
                            } else {
                                Toast.makeText(CancellationActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();

                            }

                        } catch (Exception e) {
                            Toast.makeText(CancellationActivity.this, "请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<Hs<RegisteredBean>> call, Throwable t) {

                    }
                });
                break;
            case R.id.tv_determine:
                if (!Check.isFastClick()) {
                    return;
                }
                // This path checks only the mobile length and a non-empty code. The reason field
                // is sent as typed and may be empty.
                if (etMobile.getText().toString().trim().equals("")||etMobile.getText().toString().trim().length()!=11){
                    Toast.makeText(CancellationActivity.this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                    return;
                }else if (etCode.getText().toString().trim().equals("")){
                    Toast.makeText(CancellationActivity.this,"请输入验证码",Toast.LENGTH_SHORT).show();
                    return;
                }
                showDialog();

                break;
        }
    }

    private void showDialog() {
        // `show()` runs before the window is styled. The custom layout set afterwards through
        // `window.setContentView` then replaces the dialog's own content.
        final AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.show();
        // A null background removes the default dialog frame, so only the custom layout's own
        // background shows.
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The dialog width is fixed from `DensityUtil.dip2px(this, 320)`; the height wraps the
        // content.
        int width = DensityUtil.dip2px(this, 320);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        //自定义弹框样式
        window.setContentView(R.layout.cancellation_dialog);
        Button tv_confirm = (Button) window.findViewById(R.id.tv_confirm);
        Button tv_cancel = (Button) window.findViewById(R.id.tv_cancel);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when confirm is pressed, so edits made after the earlier
                // validation are sent without being checked again.
                logoutUserForm= new LogoutUserForm();
                logoutUserForm.setMobile(etMobile.getText().toString().trim());
                logoutUserForm.setCode(etCode.getText().toString().trim());
                logoutUserForm.setReason(etReason.getText().toString().trim());
                HttpUtils.create(CancellationActivity.this).create(UserApi.class).logout(logoutUserForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try{
                            if (response.body().getErrcode()==0){
                                Intent intent = new Intent(CancellationActivity.this,CancellationConfirmActivity.class);
                                intent.putExtra("message","用户注销申请审核中");
                                startActivity(intent);
                                // Finishing removes this screen, so pressing back on the
                                // confirmation screen does not return to the form.
                                finish();
                            }else{
                                Toast.makeText(CancellationActivity.this,response.body().getErrmsg(),Toast.LENGTH_SHORT).show();
                            }
                        }catch (Exception e){
                            Toast.makeText(CancellationActivity.this,"请求失败，请稍后重试",Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {

                    }
                });
                // The dialog closes right after the request is queued; the result arrives later as
                // a toast or a screen change.
                mAlertDialog.dismiss();
            }
        });


        // Returning false lets every key, including back, take its default handling. Only outside
        // touches are blocked, by the next line.
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);

    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Fires on every change while the trimmed text is 11 characters long. Replacing one digit
        // of a full number therefore fetches a new captcha each time.
        if (etMobile.getText().toString().trim().length()==11){
            imageCode(etMobile.getText().toString().trim());
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
    private void imageCode(String mobile) {
        HttpUtils.create(CancellationActivity.this).create(UserApi.class).pictrueV5(mobile).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody body = response.body();
                // A null body returns early and keeps the previous captcha image.
                if (body == null) {
                    return;
                }
                InputStream inputStream = body.byteStream();
                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                ivImgCode.setBackground(new BitmapDrawable(getResources(), bitmap));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
    /**
     * A non-static inner class so the timer can reach `tvCode`.
     */
    class TimeCounta extends CountDownTimer {

        public TimeCounta(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Every tick reapplies the gray background and the non-clickable state, so the button
            // stays disabled for the whole countdown.
            tvCode.setBackgroundResource(R.drawable.gray_code_background);
            tvCode.setClickable(false);
            tvCode.setText("(" + millisUntilFinished / 1000 + "S)");
        }

        @Override
        public void onFinish() {
            // Restores the label, clickability and normal background so another code can be
            // requested.
            tvCode.setText("获取");
            tvCode.setClickable(true);
            tvCode.setBackgroundResource(R.drawable.btn_testing_background);
        }
    }
}
