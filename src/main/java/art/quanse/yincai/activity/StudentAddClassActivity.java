/*
 * Lets a student join a class by typing a class number into VerificationView and sending it with
 * joinClass. On errcode 0 the screen toasts success and closes; any other code shows the code
 * together with the server message. Both buttons are gated by Check.isFastClick().
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.customview.VerificationView;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StudentAddClassActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.view_verification)
    VerificationView viewVerification;
    @BindView(R.id.tv_add)
    TextView tvAdd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity (findViewById (android.R.id.content));
        }
        setContentView(R.layout.activity_student_add_class);
        ButterKnife.bind(this);
        //透明化状态栏
        Utils.mTransparent(StudentAddClassActivity.this.getWindow());
    }

    @OnClick({R.id.iv_back, R.id.tv_add})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_add:
                if (!Check.isFastClick()) {
                    return;
                }
                String classNumber = viewVerification.getContent();
                // Only a number of exactly 8 characters is sent; anything shorter or longer gets a
                // toast and no request.
                if (classNumber.length() != 8) {
                    Toast.makeText(StudentAddClassActivity.this, "请输入正确的班级号", Toast.LENGTH_SHORT).show();
                    return;
                }
                HttpUtils.create(StudentAddClassActivity.this).create(UserApi.class).joinClass(classNumber).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        // Exceptions while reading the body and network failures both end
                        // with a failure toast.
                        try {
                            if (response.body().getErrcode() == 0) {
                                Toast.makeText(StudentAddClassActivity.this, "加入成功", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                // The code and the message are joined with no separator, so
                                // errcode 2 with errmsg "x" shows "2x".
                                Toast.makeText(StudentAddClassActivity.this, response.body().getErrcode() + response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(StudentAddClassActivity.this, "加入失败", Toast.LENGTH_SHORT).show();

                        }

                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(StudentAddClassActivity.this, "加入失败", Toast.LENGTH_SHORT).show();

                    }
                });
                break;
        }
    }
}
