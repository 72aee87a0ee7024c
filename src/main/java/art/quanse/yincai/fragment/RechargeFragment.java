/*
 * Shows the duration recharge screen and starts a WeChat payment for the package the user picks.
 * Each time the fragment resumes it fetches the package list from UserApi, the user's remaining
 * time, and two text blocks, and it fills the bound views from the results. Package ids and the
 * first-pay flag are kept in fields by the list callback, and the click handler reads them
 * together with the price text already on screen. The handler then builds a WxPayForm and passes
 * it to wxRecharge, which asks the server for a signed prepay order and hands it to the WeChat
 * SDK.
 */
package art.quanse.yincai.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.activity.DetailedActivity;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.bean.OrgInfoBean;
import art.quanse.yincai.api.bean.PaySignBean;
import art.quanse.yincai.api.bean.RechargeBean;
import art.quanse.yincai.api.from.WxPayForm;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.SPUtils;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Views are injected by ButterKnife in onCreateView, so every field annotated with BindView is
 * valid only between that call and onDestroyView.
 */
public class RechargeFragment extends Fragment {
    /**
     * Holds the binding created in onCreateView, so that onDestroyView can release the same views.
     */
    Unbinder unbinder;
    @BindView(R.id.ll_card_one)
    LinearLayout llCardOne;
    @BindView(R.id.ll_card_two)
    LinearLayout llCardTwo;
    @BindView(R.id.ll_card_three)
    LinearLayout llCardThree;
    @BindView(R.id.ll_experience)
    LinearLayout llExperience;
    @BindView(R.id.btn0)
    TextView btn0;
    @BindView(R.id.btn1)
    TextView btn1;
    @BindView(R.id.btn2)
    TextView btn2;
    @BindView(R.id.btn3)
    TextView btn3;

    @BindView(R.id.tv_discount_one)
    TextView tvDiscountOne;
    @BindView(R.id.tv_discount_two)
    TextView tvDiscountTwo;
    @BindView(R.id.ll_discount_one)
    LinearLayout llDiscountOne;
    @BindView(R.id.ll_discount_two)
    LinearLayout llDiscountTwo;
    @BindView(R.id.ll_discount_three)
    LinearLayout llDiscountThree;
    @BindView(R.id.tv_discount_three)
    TextView tvDiscountThree;
    @BindView(R.id.tv_detailed)
    TextView tvDetailed;
    @BindView(R.id.tv_range)
    TextView tvRange;


    /**
     * Server ids of the three regular packages, from list items 0 to 2 in order; they are zero
     * until the first list response arrives.
     */
    private long rechargeId1;
    private long rechargeId2;
    private long rechargeId3;
    @BindView(R.id.tv_duration_rule)
    TextView tvDurationRule;
    @BindView(R.id.tv_give1)
    TextView tvGive1;
    @BindView(R.id.tv_give2)
    TextView tvGive2;
    @BindView(R.id.tv_give3)
    TextView tvGive3;
    @BindView(R.id.tv_actual_one)
    TextView tvActualOne;
    @BindView(R.id.tv_actual_two)
    TextView tvActualTwo;
    @BindView(R.id.tv_actual_three)
    TextView tvActualThree;
    /**
     * Set from the first list item in every successful list response; it chooses both the layout
     * shown and which text btn2 and btn3 read their price from.
     */
    private boolean firstPay;
    /**
     * Replaced with a new form on every payment click, so no value carries over from an earlier
     * purchase.
     */
    private WxPayForm wxPayForm;
    /**
     * Id of the optional fourth package, set only when the list has exactly four items.
     */
    private long rechargeId0;
    @BindView(R.id.tv_minute)
    TextView tvMinute;
    @BindView(R.id.tv_recharge0)
    TextView tvRecharge0;
    @BindView(R.id.tv_recharge1)
    TextView tvRecharge1;
    @BindView(R.id.tv_recharge2)
    TextView tvRecharge2;
    @BindView(R.id.tv_recharge3)
    TextView tvRecharge3;
    @BindView(R.id.tv_price0)
    TextView tvPrice0;
    @BindView(R.id.tv_price1)
    TextView tvPrice1;
    @BindView(R.id.tv_price2)
    TextView tvPrice2;
    @BindView(R.id.tv_price3)
    TextView tvPrice3;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.recharge_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        tvDetailed.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        return view;
    }

    /**
     * Requests the package list and lays out the cards according to firstPay; it is called from
     * onResume, so the cards are rebuilt on every resume.
     */
    private void initData() {
        HttpUtils.create(Utils.getContext()).create(UserApi.class).rechargeItem().enqueue(new Callback<Hs<List<RechargeBean>>>() {
            @Override
            public void onResponse(Call<Hs<List<RechargeBean>>> call, Response<Hs<List<RechargeBean>>> response) {
                try {
                    // A nonzero errcode leaves all views and ids as they were, with no message
                    // shown.
                    if (response.body().getErrcode() == 0) {
                        // Only item 0's flag is read; it is taken to describe the whole list.
                        firstPay = response.body().getBean().get(0).isFirstPay();
                        // First-pay layout: cards two and three are hidden and the discount panels
                        // for them are shown instead, each with a discounted price and the normal
                        // price struck through.
                        if (firstPay) {
                            llCardTwo.setVisibility(View.GONE);
                            llCardThree.setVisibility(View.GONE);
                            llDiscountTwo.setVisibility(View.VISIBLE);
                            llDiscountThree.setVisibility(View.VISIBLE);
                            // The list must have at least three items; with fewer, get throws, the
                            // catch below ends the callback, and the views after that point keep
                            // their old text.
                            rechargeId1 = response.body().getBean().get(0).getId();
                            rechargeId2 = response.body().getBean().get(1).getId();
                            rechargeId3 = response.body().getBean().get(2).getId();
                            tvRecharge1.setText(response.body().getBean().get(0).getDuration() + "");
                            tvRecharge2.setText(response.body().getBean().get(1).getDuration() + "");
                            tvRecharge3.setText(response.body().getBean().get(2).getDuration() + "");
                            tvGive1.setText(response.body().getBean().get(0).getGivenDuration() + "");
                            tvGive2.setText(response.body().getBean().get(1).getGivenDuration() + "");
                            tvGive3.setText(response.body().getBean().get(2).getGivenDuration() + "");
                            // toString on the discount price is the text that btn2 and btn3 later
                            // parse back into a BigDecimal, so it must stay a plain number with no
                            // unit added.
                            tvDiscountTwo.setText(response.body().getBean().get(1).getDiscountPrice().toString());
                            tvDiscountThree.setText(response.body().getBean().get(2).getDiscountPrice().toString());
                            // tvPrice1 gets the bare price with no unit, because btn1 parses it in
                            // both branches.
                            tvPrice1.setText(response.body().getBean().get(0).getPrice() + "");
                            tvActualTwo.setText(response.body().getBean().get(1).getPrice() + "元");
                            tvActualThree.setText(response.body().getBean().get(2).getPrice() + "元");
                            tvActualOne.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
                            tvActualTwo.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
                            tvActualThree.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);//中划线
                            // Only a size of exactly four shows the experience card; three items,
                            // or more than four, hide it and leave rechargeId0 at its previous
                            // value.
                            if (response.body().getBean().size() == 4) {
                                llExperience.setVisibility(View.VISIBLE);
                                tvRecharge0.setText(response.body().getBean().get(3).getDuration() + "");
                                tvPrice0.setText(response.body().getBean().get(3).getPrice() + "");
                                rechargeId0 = response.body().getBean().get(3).getId();
                            } else {
                                llExperience.setVisibility(View.GONE);
                            }
                        } else {
                            // Normal layout: all three cards are shown and all discount panels are
                            // hidden, so btn2 and btn3 pay the plain prices in tvPrice2 and
                            // tvPrice3.
                            llCardOne.setVisibility(View.VISIBLE);
                            llCardTwo.setVisibility(View.VISIBLE);
                            llCardThree.setVisibility(View.VISIBLE);
                            llDiscountOne.setVisibility(View.GONE);
                            llDiscountTwo.setVisibility(View.GONE);
                            llDiscountThree.setVisibility(View.GONE);
                            rechargeId1 = response.body().getBean().get(0).getId();
                            rechargeId2 = response.body().getBean().get(1).getId();
                            rechargeId3 = response.body().getBean().get(2).getId();
                            tvRecharge1.setText(response.body().getBean().get(0).getDuration() + "");
                            tvRecharge2.setText(response.body().getBean().get(1).getDuration() + "");
                            tvRecharge3.setText(response.body().getBean().get(2).getDuration() + "");
                            tvGive1.setText(response.body().getBean().get(0).getGivenDuration() + "");
                            tvGive2.setText(response.body().getBean().get(1).getGivenDuration() + "");
                            tvGive3.setText(response.body().getBean().get(2).getGivenDuration() + "");
                            // The prices are written without a unit, because onViewClicked turns
                            // this text straight into a BigDecimal.
                            tvPrice1.setText(response.body().getBean().get(0).getPrice() + "");
                            tvPrice2.setText(response.body().getBean().get(1).getPrice() + "");
                            tvPrice3.setText(response.body().getBean().get(2).getPrice() + "");

                            if (response.body().getBean().size() == 4) {
                                llExperience.setVisibility(View.VISIBLE);
                                tvRecharge0.setText(response.body().getBean().get(3).getDuration() + "");
                                tvPrice0.setText(response.body().getBean().get(3).getPrice() + "");
                                rechargeId0 = response.body().getBean().get(3).getId();
                            } else {
                                llExperience.setVisibility(View.GONE);
                            }
                        }
                    }

                } catch (Exception e) {
                }
            }

            // A network failure is ignored, so the screen keeps whatever it showed before.
            @Override
            public void onFailure(Call<Hs<List<RechargeBean>>> call, Throwable t) {

            }
        });
    }

    /**
     * Four independent requests start here; their callbacks can finish in any order because each
     * one writes to different views.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The package list is reloaded on every resume, so firstPay and the ids also follow any
        // change on the server.
        initData();
        //获取用户信息
        if (SPUtils.share().getString("identity").equals("Org")) {
            // Org accounts read the balance from the timeBalance field of the index info; all
            // other identities use getTimebal, whose bean is the balance itself.
            HttpUtils.create(Utils.getContext()).create(UserApi.class).indexInfo().enqueue(new Callback<Hs<OrgInfoBean>>() {
                @Override
                public void onResponse(Call<Hs<OrgInfoBean>> call, Response<Hs<OrgInfoBean>> response) {
                    try {
                        if (response.body().getErrcode() == 0) {
                            // The balance is shown as a raw number, with any unit coming from the
                            // layout.
                            tvMinute.setText(response.body().getBean().getTimeBalance() + "");
                        } else {
                            Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<Hs<OrgInfoBean>> call, Throwable t) {

                }
            });
        } else {
            HttpUtils.create(Utils.getContext()).create(UserApi.class).getTimebal().enqueue(new Callback<Hs>() {
                @Override
                public void onResponse(Call<Hs> call, Response<Hs> response) {
                    try {
                        if (response.body().getErrcode() == 0) {
                            // String concatenation shows the bean as text whatever its type; a
                            // null bean would be shown as the word null.
                            tvMinute.setText(response.body().getBean() + "");
                        } else {
                            Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<Hs> call, Throwable t) {

                }
            });
        }
        //获取时长充值规则说明
        HttpUtils.create(getActivity()).create(UserApi.class).aboutus(43L).enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        // The bean is turned into text the same way as the balance and shown as it
                        // is, with no formatting.
                        String content = response.body().getBean() + "";
                        tvDurationRule.setText(content);
                    } else {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
        //获取使用范围
        HttpUtils.create(getActivity()).create(UserApi.class).aboutus(38L).enqueue(new Callback<Hs>() {
            @Override
            public void onResponse(Call<Hs> call, Response<Hs> response) {
                try {
                    if (response.body().getErrcode() == 0) {
                        String content = response.body().getBean() + "";
                        // The fetched text is prefixed with a label that means scope of use.
                        tvRange.setText("使用范围：" + content);
                    } else {
                        Toast.makeText(getActivity(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(Call<Hs> call, Throwable t) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the views bound in onCreateView; they are bound again when the view is next
        // created.
        unbinder.unbind();
    }

    /**
     * A single handler serves the three package buttons, the experience button and the details
     * link, telling them apart by view id.
     */
    @OnClick({R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.tv_detailed})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_detailed://详情
                // The click goes ahead only when Check.isFastClick returns true; otherwise it is
                // dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                startActivity(new Intent(getActivity(), DetailedActivity.class));
                break;
            case R.id.btn0://体验卡
                wxPayForm = new WxPayForm();
                // The amount comes from the text shown on screen, not from the server response;
                // text that is not a plain number makes the BigDecimal constructor throw.
                BigDecimal money0 = new BigDecimal(tvPrice0.getText().toString());
                // Converts the shown price into an integer of hundredths, e.g. "9.9" becomes 990.0
                // and then 990; intValue drops any digits beyond that, so "0.015" becomes 1.
                wxPayForm.setFee(money0.multiply(new BigDecimal(100)).intValue());
                wxPayForm.setBody("APP-时长充值");
                wxPayForm.setRechargeId(rechargeId0);
                wxRecharge(wxPayForm);
                break;
            case R.id.btn1://充值第一项
                if (!Check.isFastClick()) {
                    return;
                }
                wxPayForm = new WxPayForm();
                BigDecimal money1;
                // Both branches read tvPrice1, so the first package is charged the same way
                // whether or not this is a first payment.
                if (firstPay) {
                    money1 = new BigDecimal(tvPrice1.getText().toString());
                } else {
                    money1 = new BigDecimal(tvPrice1.getText().toString());
                }
                wxPayForm.setFee(money1.multiply(new BigDecimal(100)).intValue());
                wxPayForm.setBody("APP-时长充值");
                wxPayForm.setRechargeId(rechargeId1);
                wxRecharge(wxPayForm);
                break;
            case R.id.btn2://充值第二项
                if (!Check.isFastClick()) {
                    return;
                }
                wxPayForm = new WxPayForm();
                BigDecimal money2;
                // In first-pay mode the discounted price is charged; otherwise the normal price is
                // used, e.g. a discount of "19.9" gives a fee of 1990.
                if (firstPay) {
                    money2 = new BigDecimal(tvDiscountTwo.getText().toString());
                } else {
                    money2 = new BigDecimal(tvPrice2.getText().toString());
                }
                wxPayForm.setFee(money2.multiply(new BigDecimal(100)).intValue());
                wxPayForm.setBody("APP-时长充值");
                wxPayForm.setRechargeId(rechargeId2);
                wxRecharge(wxPayForm);
                break;
            case R.id.btn3://充值第三项
                if (!Check.isFastClick()) {
                    return;
                }
                wxPayForm = new WxPayForm();
                BigDecimal money3;
                if (firstPay) {
                    money3 = new BigDecimal(tvDiscountThree.getText().toString());
                } else {
                    money3 = new BigDecimal(tvPrice3.getText().toString());
                }
                // Same conversion as the other packages, using the third package's id set by the
                // list callback.
                wxPayForm.setFee(money3.multiply(new BigDecimal(100)).intValue());
                wxPayForm.setBody("APP-时长充值");
                wxPayForm.setRechargeId(rechargeId3);
                wxRecharge(wxPayForm);
                break;
        }
    }

    /**
     * Runs only when WeChat is installed and supported; it creates a server-side prepay order for
     * the form and then hands the signed fields to the WeChat app.
     */
    private void wxRecharge(WxPayForm wxPayForm) {
        if (Utils.isWxAppInstalledAndSupported(Utils.getContext())) {
            // The server turns the fee, body and recharge id into a prepay order and returns the
            // signed fields that PayReq needs.
            HttpUtils.create(Utils.getContext()).create(UserApi.class).sendWXPayOrder(wxPayForm).enqueue(new Callback<Hs<PaySignBean>>() {
                @Override
                public void onResponse(Call<Hs<PaySignBean>> call, Response<Hs<PaySignBean>> response) {
                    try {
                        // The SDK instance is registered with the app id before the request is
                        // sent, and the same id is set on the PayReq.
                        if (response.body().getErrcode() == 0) {
                            //调用微信预下单数据
                            IWXAPI api = WXAPIFactory.createWXAPI(Utils.getContext(), "YOUR_WX_APP_ID");
                            //注册appId
                            api.registerApp("YOUR_WX_APP_ID");
                            // Every signing field except appId and packageValue is copied from the
                            // server response without change, so the server's signature matches
                            // these exact values.
                            PayReq payRequest = new PayReq();
                            payRequest.appId = "YOUR_WX_APP_ID";
                            payRequest.partnerId = response.body().getBean().getPartnerid();
                            payRequest.prepayId = response.body().getBean().getPrepayid();
                            // This fixed package value is the one the WeChat SDK expects for app
                            // payments.
                            payRequest.packageValue = "Sign=WXPay";
                            payRequest.nonceStr = response.body().getBean().getNonceStr();  //随机字符串
                            payRequest.timeStamp = response.body().getBean().getTimestamp();
                            payRequest.sign = response.body().getBean().getPaySign();
                            // Hands the request to the WeChat app; the payment result is not
                            // handled in this method.
                            api.sendReq(payRequest);
                        } else {
                            // Server errors are shown with the application context, because this
                            // callback can run after the fragment has left its activity.
                            Toast.makeText(Utils.getContext(), response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Call<Hs<PaySignBean>> call, Throwable t) {

                }
            });
        } else {
            // When WeChat is missing or too old, no order is created and a message asking the user
            // to install WeChat is shown.
            Toast.makeText(Utils.getContext(), "请安装微信", Toast.LENGTH_SHORT).show();
        }
    }
}
