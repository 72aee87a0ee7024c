/*
 * Shows the detail of one posting, picked by the "id" intent extra, and lets the user pay a fee
 * through the WeChat SDK to see the poster's phone number. The stored identity decides which side
 * is loaded: "Student" fetches teacher info via stuFindDetail, and any other value fetches student
 * info via teaFindDetail. onCreate loads the payment-rule text once, while onResume reloads the
 * detail and the fee each time the screen comes back. On a pay click, the fee text, the id and the
 * identity fill a WxPayForm. wxRecharge sends that form to the server for a prepay order and
 * passes the signed reply to WeChat.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.ConfigBean;
import art.quanse.yincai.api.bean.FindDetailBean;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.PaySignBean;
import art.quanse.yincai.api.from.WxPayForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.StringFormatUtil;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TSDetailedActivity extends AppCompatActivity {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.tv_contact)
    TextView tvContact;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_describe)
    TextView tvDescribe;
    @BindView(R.id.tv_subject)
    TextView tvSubject;
    @BindView(R.id.tv_class)
    TextView tvClass;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.iv_gender)
    ImageView ivGender;
    @BindView(R.id.tv_time)
    TextView tvTime;
    @BindView(R.id.btn_authentication)
    Button btnAuthentication;
    @BindView(R.id.cb_read)
    CheckBox cbRead;
    @BindView(R.id.tv_rule)
    TextView tvRule;
    @BindView(R.id.ll_read)
    LinearLayout llRead;

    /**
     * Posting id from the "id" extra, or -1 when the extra is absent. It is sent unchanged to the
     * detail query and the pay form, with no check for -1 in this class.
     */
    private long id;
    @BindView(R.id.tv_money)
    TextView tvMoney;
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.ll_phone_number)
    LinearLayout llPhoneNumber;
    /**
     * Fee as text, taken from configOne's getFee(). It stays null until the first onResume reply
     * arrives, and the pay button checks for that.
     */
    private String money;
    /**
     * Set only when a detail load reports the posting as paid. It is used to build the tel: URI
     * for tv_contact.
     */
    private String phone;
    /**
     * A new form is built on every pay click, so no values carry over from an earlier click.
     */
    private WxPayForm wxPayForm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tsdetailed);
        // Must follow setContentView, because the @BindView fields are looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        Utils.mTransparent(TSDetailedActivity.this.getWindow());
        // -1 is the fallback when the starting Intent has no "id" extra.
        id = getIntent().getLongExtra("id", -1);
        // Only the rule text loads here. Detail and fee load in onResume, which runs after
        // onCreate and again on every return.
        initRule();

    }

    /**
     * Fetches config and builds the pay-rule text from three parts chosen by identity: stuPayRule1
     * to 3 for "Student", teaPayRule1 to 3 otherwise. The joined text, its middle part and
     * R.color.money go to StringFormatUtil.fillColor(), and the result is shown in tvRule in grey.
     * A non-zero errcode shows the server's errmsg instead.
     */
    private void initRule() {
        HttpUtils.create(this).create(UserApi.class)
                .configOne()
                .enqueue(new Callback<Hs<ConfigBean>>() {
                    @Override
                    public void onResponse(Call<Hs<ConfigBean>> call, Response<Hs<ConfigBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                if (SPUtils.share().getString("identity").equals("Student")) {
                                    String one = response.body().getBean().getStuPayRule1();
                                    String two = response.body().getBean().getStuPayRule2();
                                    String three = response.body().getBean().getStuPayRule3();
                                    // Parts are joined in order 1, 2, 3. Example: "A", "B", "C"
                                    // give "ABC", and "B" is passed on as the second argument.
                                    String pay_rule = one + two + three;
                                    StringFormatUtil ruleStr = new StringFormatUtil(TSDetailedActivity.this, pay_rule, two, R.color.money).fillColor();
                                    tvRule.setText(ruleStr.getResult());
                                    tvRule.setTextColor(Color.parseColor("#666666"));
                                } else {
                                    String one = response.body().getBean().getTeaPayRule1();
                                    String two = response.body().getBean().getTeaPayRule2();
                                    String three = response.body().getBean().getTeaPayRule3();
                                    String pay_rule = one + two + three;
                                    StringFormatUtil ruleStr = new StringFormatUtil(TSDetailedActivity.this, pay_rule, two, R.color.money).fillColor();
                                    tvRule.setText(ruleStr.getResult());
                                    tvRule.setTextColor(Color.parseColor("#666666"));

                                }
                            } else {
                                Toast.makeText(TSDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(Call<Hs<ConfigBean>> call, Throwable t) {

                    }
                });
    }

    /**
     * Runs on every return to the screen, so the detail and the fee are fetched again each time. A
     * paid flag set on the server while the user was away shows up as the phone row on return.
     * "Student" loads the teacher side and any other identity loads the student side.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (SPUtils.share().getString("identity").equals("Student")) {
            initTeacher();
        } else {
            initStudent();
        }
        HttpUtils.create(this).create(UserApi.class)
                .configOne()
                .enqueue(new Callback<Hs<ConfigBean>>() {
                    @Override
                    public void onResponse(Call<Hs<ConfigBean>> call, Response<Hs<ConfigBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                // Kept as text here. It becomes a number only when the pay button
                                // is clicked.
                                money = response.body().getBean().getFee();

                            } else {
                                Toast.makeText(TSDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(Call<Hs<ConfigBean>> call, Throwable t) {

                    }
                });

    }

    /**
     * Loads the teacher info for id via stuFindDetail and fills the title, description, subject,
     * grade, name, gender and date views. Unlike initStudent, it also handles the charge line, and
     * any exception in the handler shows a load-failure toast. The response's isPayment flag
     * decides whether the pay controls or the phone row are visible.
     */
    private void initTeacher() {
        HttpUtils.create(this).create(UserApi.class)
                .stuFindDetail(id)
                .enqueue(new Callback<Hs<FindDetailBean>>() {
                    @Override
                    public void onResponse(Call<Hs<FindDetailBean>> call, Response<Hs<FindDetailBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                FindDetailBean.TeacherInfoBean teacherInfo = response.body().getBean().getTeacherInfo();
                                tvTitle.setText(teacherInfo.getTitle());
                                tvDescribe.setText(teacherInfo.getDetail());
                                tvSubject.setText(teacherInfo.getTeaSubject());
                                tvClass.setText(teacherInfo.getGrade());
                                tvName.setText(teacherInfo.getUserName());
                                String gender = teacherInfo.getGender();
                                BigDecimal chargeStandard = teacherInfo.getChargeStandard();
                                // Example: a charge of 80 shows "80元/小时". A null charge hides the
                                // line.
                                if (chargeStandard != null) {
                                    tvMoney.setVisibility(View.VISIBLE);
                                    tvMoney.setText(chargeStandard + "元/小时");
                                } else {
                                    tvMoney.setVisibility(View.GONE);
                                }
                                // If the trimmed text equals "男", R.mipmap.man is shown. Any other
                                // non-null text gets R.mipmap.girl, and null hides the icon.
                                if (gender != null) {
                                    if (gender.trim().equals("男")) {
                                        ivGender.setBackgroundResource(R.mipmap.man);
                                    } else {
                                        ivGender.setBackgroundResource(R.mipmap.girl);
                                    }
                                } else {
                                    ivGender.setVisibility(View.GONE);
                                }

                                String dateStr = teacherInfo.getCreateTime();

                                // Keeps only the text before the first "T", the date part of a
                                // timestamp such as "…T10:00:00". With no "T", the whole text is
                                // shown.
                                int tIndex = dateStr.indexOf("T");
                                String subDate = tIndex >= 0 ? dateStr.substring(0, tIndex) : dateStr;
                                tvTime.setText(subDate);

                                // When paid, the read-rule row and the pay button are hidden, and
                                // the phone row is shown and stored for dialing. When unpaid, the
                                // reverse applies and phone is left as it was.
                                if (response.body().getBean().isPayment()) {
                                    llRead.setVisibility(View.GONE);
                                    btnAuthentication.setVisibility(View.GONE);
                                    llPhoneNumber.setVisibility(View.VISIBLE);
                                    phone = response.body().getBean().getMobile();
                                    tvPhone.setText("联系方式：" + phone);


                                } else {
                                    llRead.setVisibility(View.VISIBLE);
                                    btnAuthentication.setVisibility(View.VISIBLE);
                                    llPhoneNumber.setVisibility(View.GONE);

                                }
                            } else {
                                Toast.makeText(TSDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(TSDetailedActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<Hs<FindDetailBean>> call, Throwable t) {

                    }
                });
    }

    /**
     * Mirrors initTeacher for the student side, loaded via teaFindDetail. It has no charge line,
     * so tvMoney is not touched. Exceptions in the handler are caught without a toast.
     */
    private void initStudent() {
        HttpUtils.create(this).create(UserApi.class)
                .teaFindDetail(id)
                .enqueue(new Callback<Hs<FindDetailBean>>() {
                    @Override
                    public void onResponse(Call<Hs<FindDetailBean>> call, Response<Hs<FindDetailBean>> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                FindDetailBean.StudentInfoBean studentInfo = response.body().getBean().getStudentInfo();
                                tvTitle.setText(studentInfo.getTitle());
                                tvDescribe.setText(studentInfo.getDetail());
                                tvSubject.setText(studentInfo.getTeaSubject());
                                tvClass.setText(studentInfo.getGrade());
                                tvName.setText(studentInfo.getUserName());
                                String gender = studentInfo.getGender();
                                if (gender != null) {
                                    if (gender.trim().equals("男")) {
                                        ivGender.setBackgroundResource(R.mipmap.man);
                                    } else {
                                        ivGender.setBackgroundResource(R.mipmap.girl);
                                    }
                                } else {
                                    ivGender.setVisibility(View.GONE);
                                }


                                // Expects a "T" in createTime and keeps the text before it. For
                                // example, "…T10:00:00" keeps only the date part.
                                String dateStr = studentInfo.getCreateTime();
                                String subDate = dateStr.substring(0, dateStr.indexOf("T"));
                                tvTime.setText(subDate);
                                // Uses the same paid/unpaid switch of the pay controls and phone
                                // row as initTeacher.
                                if (response.body().getBean().isPayment()) {
                                    llRead.setVisibility(View.GONE);
                                    btnAuthentication.setVisibility(View.GONE);
                                    llPhoneNumber.setVisibility(View.VISIBLE);
                                    phone = response.body().getBean().getMobile();
                                    tvPhone.setText("联系方式：" + phone);

                                } else {
                                    llRead.setVisibility(View.VISIBLE);
                                    btnAuthentication.setVisibility(View.VISIBLE);
                                    llPhoneNumber.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(TSDetailedActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {

                        }

                    }

                    @Override
                    public void onFailure(Call<Hs<FindDetailBean>> call, Throwable t) {

                    }
                });
    }

    @OnClick({R.id.btn_authentication, R.id.iv_back, R.id.tv_contact})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_authentication:
                // Payment goes ahead only after the rule checkbox is ticked and the fee has
                // arrived. Each failed check shows its own toast and returns.
                if (!cbRead.isChecked()) {
                    Toast.makeText(this, "请阅读支付规则", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (money == null) {
                    Toast.makeText(this, "正在获取费用，请稍后重试", Toast.LENGTH_SHORT).show();
                    return;
                }
                wxPayForm = new WxPayForm();
                new BigDecimal(money);
                // intValue drops any fraction. A fee text of "9.9" sends 9, and "100" sends 100.
                wxPayForm.setFee(new BigDecimal(money).intValue());
                // The order body text depends on identity, and so does the id field. For
                // "Student", the id is set as a teacher-info id; otherwise it is set as a
                // student-info id.
                if (SPUtils.share().getString("identity").equals("Student")) {
                    wxPayForm.setBody("因才教室-找老师");
                } else {
                    wxPayForm.setBody("因才教室-找学生");
                }

                if (SPUtils.share().getString("identity").equals("Student")) {
                    wxPayForm.setTeacherInfoId(id);
                } else {
                    wxPayForm.setStudentInfoId(id);
                }
                wxRecharge(wxPayForm);
                break;
            case R.id.iv_back:
                // finish runs only when Check.isFastClick() returns true. On false, the click is
                // ignored.
                if (!Check.isFastClick())
                    return;
                finish();
                break;
            case R.id.tv_contact:
                // Opens the dialer with the stored phone filled in rather than placing a call.
                // phone is set only after a detail load that reports payment.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }


    /**
     * First checks through Utils that WeChat is installed and supported; if not, it only shows a
     * toast. Otherwise it posts the form to sendWXPrepay, and on errcode 0 builds a PayReq from
     * the reply and hands it to the WeChat SDK. A network failure and an exception in the handler
     * both show the same failure toast. The outcome is not read here; this screen learns of it
     * through isPayment on the next onResume.
     */
    private void wxRecharge(WxPayForm payForm) {
        if (Utils.isWxAppInstalledAndSupported(Utils.getContext())) {
            HttpUtils.create(Utils.getContext()).create(UserApi.class)
                    .sendWXPrepay(payForm)
                    .enqueue(new Callback<Hs<PaySignBean>>() {
                        @Override
                        public void onResponse(Call<Hs<PaySignBean>> call, Response<Hs<PaySignBean>> response) {
                            try {
                                if (response.body().getErrcode() == 0) {
                                    // A new IWXAPI is created and registered with the app id on
                                    // each successful reply, before the request is sent.
                                    IWXAPI api = WXAPIFactory.createWXAPI(Utils.getContext(), "YOUR_WX_APP_ID");
                                    api.registerApp("YOUR_WX_APP_ID");
                                    PayReq req = new PayReq();
                                    req.appId = "YOUR_WX_APP_ID";
                                    // Every PayReq field except appId and packageValue is copied
                                    // unchanged from the server reply.
                                    req.partnerId = response.body().getBean().getPartnerid();
                                    req.prepayId = response.body().getBean().getPrepayid();
                                    // Fixed package value that the SDK's app-pay request takes.
                                    req.packageValue = "Sign=WXPay";
                                    req.nonceStr = response.body().getBean().getNonceStr();
                                    req.timeStamp = response.body().getBean().getTimestamp();
                                    req.sign = response.body().getBean().getPaySign();
                                    // sendReq hands the request to the WeChat app and returns
                                    // without waiting for the payment to finish.
                                    api.sendReq(req);
                                } else {
                                    Toast.makeText(Utils.getContext(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                Toast.makeText(Utils.getContext(), "支付请求失败", Toast.LENGTH_SHORT).show();
                            }

                        }

                        @Override
                        public void onFailure(Call<Hs<PaySignBean>> call, Throwable t) {
                            Toast.makeText(Utils.getContext(), "支付请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            Toast.makeText(Utils.getContext(), "请安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
