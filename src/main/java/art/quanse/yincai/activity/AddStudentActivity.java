/*
 * Lets the signed-in user look up a student by an 11-character phone number and then add that
 * student. The identity stored in SPUtils picks the request pair: Org uses orgStuFind and
 * orgStuAdd, and anything else uses studentFind and studentAdd. A successful lookup hides the
 * query panel and fills and shows the information panel. The confirm button then sends the add
 * request and closes the screen on success. The back arrow on the information panel clears the
 * fields and returns to the query panel, so a lookup has to come before confirm.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.StudentInformationBean;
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

public class AddStudentActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.tv_over)
    TextView tvOver;
    @BindView(R.id.iv_back1)
    ImageView ivBack1;
    @BindView(R.id.studentNumber)
    EditText studentNumber;
    @BindView(R.id.tv_establish)
    TextView tvEstablish;
    @BindView(R.id.ll_query)
    LinearLayout llQuery;
    @BindView(R.id.ll_information)
    LinearLayout llInformation;
    @BindView(R.id.tvGender)
    TextView tvGender;//性别
    /**
     * Id of the last student found through the Org lookup. Only that branch sets it, it stays 0
     * until such a lookup succeeds, and orgStuAdd receives it on confirm.
     */
    private long studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(AddStudentActivity.this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_add_student);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());

    }

    /**
     * One handler serves all four buttons, told apart by view id.
     */
    @OnClick({R.id.iv_back, R.id.tv_over, R.id.iv_back1, R.id.tv_establish})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_over:
                // The tap is dropped whenever Check.isFastClick() returns false, so no add request
                // is sent for it.
                if (!Check.isFastClick())return;
                // Only the exact string Org takes the organisation path, which sends studentId
                // from the earlier lookup; any other identity takes the plain student path.
                if (SPUtils.share().getString("identity").equals("Org")) {
                    //机构添加
                    HttpUtils.create(AddStudentActivity.this)
                            .create(UserApi.class)
                            .orgStuAdd(studentId)
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        // Errcode 0 means the add went through and the screen
                                        // closes; other codes show the server's errmsg. A null
                                        // body throws here and is reported by the catch as 添加失败.
                                        if (response.body().getErrcode() == 0) {
                                            finish();
                                        } else {
                                            Toast.makeText(AddStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(AddStudentActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {

                                }
                            });
                } else {
                    //添加学生
                    HttpUtils.create(AddStudentActivity.this)
                            .create(UserApi.class)
                            .studentAdd(tvNumber.getText().toString())
                            .enqueue(new Callback<Hs>() {
                                @Override
                                public void onResponse(Call<Hs> call, Response<Hs> response) {
                                    try {
                                        // Unlike the organisation path, this request was sent with
                                        // the mobile text from tvNumber rather than an id, so it
                                        // relies on the lookup having filled that field.
                                        if (response.body().getErrcode() == 0) {
                                            finish();
                                        } else {
                                            Toast.makeText(AddStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(AddStudentActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
                                    }

                                }

                                @Override
                                public void onFailure(Call<Hs> call, Throwable t) {

                                }
                            });
                }

                break;
            // Resets the found-student fields and swaps back to the query panel for a new lookup.
            // studentId keeps its old value until the next Org lookup replaces it.
            case R.id.iv_back1:
                tvNumber.setText("");
                tvName.setText("");
                tvGender.setText("");
                tvClass.setText("");
                llQuery.setVisibility(View.VISIBLE);
                llInformation.setVisibility(View.GONE);
                break;
            case R.id.tv_establish:
                // Lookup taps are dropped the same way when Check.isFastClick() returns false.
                if (!Check.isFastClick())return;
                // The trimmed input must be non-empty and exactly 11 characters long, and only the
                // length is tested. For example, 11 characters with spaces around them trim to 11
                // and are sent, while 10 characters get the 请输入正确的手机号 toast.
                if (studentNumber.getText().toString().trim() != null && !studentNumber.getText().toString().trim().equals("") && studentNumber.getText().toString().trim().length() == 11) {
                    // Same role split as confirm: Org looks the number up with orgStuFind and
                    // others with studentFind, and both return a StudentInformationBean.
                    if (SPUtils.share().getString("identity").equals("Org")) {
                        //机构添加学生
                        HttpUtils.create(AddStudentActivity.this)
                                .create(UserApi.class)
                                .orgStuFind(studentNumber.getText().toString().trim())
                                .enqueue(new Callback<Hs<StudentInformationBean>>() {
                                    @Override
                                    public void onResponse(Call<Hs<StudentInformationBean>> call, Response<Hs<StudentInformationBean>> response) {
                                        try {
                                            // On errcode 0 the panels swap first and the fields
                                            // are filled from the bean afterwards. If filling
                                            // throws, for example on a null body or bean, the
                                            // catch swaps the panels back so the query panel shows
                                            // again.
                                            if (response.body().getErrcode() == 0) {
                                                llQuery.setVisibility(View.GONE);
                                                llInformation.setVisibility(View.VISIBLE);
                                                tvNumber.setText(response.body().getBean().getMobile());
                                                tvName.setText(response.body().getBean().getUserName());
                                                // Saved for orgStuAdd on confirm; the plain branch
                                                // below does not set it.
                                                studentId = response.body().getBean().getId();
                                                // A null gender clears the field, so a previous
                                                // student's gender is not left showing.
                                                if (response.body().getBean().getGender() == null) {
                                                    tvGender.setText("");
                                                } else {
                                                    tvGender.setText(response.body().getBean().getGender());
                                                }

                                                // The grade is shown with a 年级 suffix; a grade of 3
                                                // displays as 3年级.
                                                tvClass.setText(response.body().getBean().getGrade() + "年级");
                                            } else {
                                                Toast.makeText(AddStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            llQuery.setVisibility(View.VISIBLE);
                                            llInformation.setVisibility(View.GONE);
                                            Toast.makeText(AddStudentActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<Hs<StudentInformationBean>> call, Throwable t) {

                                    }
                                });
                    } else {
                        //普通添加学生
                        HttpUtils.create(AddStudentActivity.this)
                                .create(UserApi.class)
                                .studentFind(studentNumber.getText().toString().trim())
                                .enqueue(new Callback<Hs<StudentInformationBean>>() {
                                    @Override
                                    public void onResponse(Call<Hs<StudentInformationBean>> call, Response<Hs<StudentInformationBean>> response) {
                                        try {
                                            if (response.body().getErrcode() == 0) {
                                                llQuery.setVisibility(View.GONE);
                                                llInformation.setVisibility(View.VISIBLE);
                                                tvNumber.setText(response.body().getBean().getMobile());
                                                tvName.setText(response.body().getBean().getUserName());

                                                // Gender and grade are shown the same way as in the
                                                // organisation branch, and studentId is not touched
                                                // here.
                                                if (response.body().getBean().getGender() == null) {
                                                    tvGender.setText("");
                                                } else {
                                                    tvGender.setText(response.body().getBean().getGender());
                                                }
                                                tvClass.setText(response.body().getBean().getGrade() + "年级");
                                            } else {
                                                Toast.makeText(AddStudentActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                            llQuery.setVisibility(View.VISIBLE);
                                            llInformation.setVisibility(View.GONE);
                                            Toast.makeText(AddStudentActivity.this, "查询失败", Toast.LENGTH_SHORT).show();
                                        }

                                    }

                                    @Override
                                    public void onFailure(Call<Hs<StudentInformationBean>> call, Throwable t) {

                                    }
                                });
                    }
                } else {
                    // Input that fails the 11-character check sends nothing and only shows this
                    // toast.
                    Toast.makeText(AddStudentActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }


}
