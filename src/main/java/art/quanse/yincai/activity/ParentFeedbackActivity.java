/*
 * Collects a star rating and a written comment for one class and submits them. Each resume reads
 * the class id from the intent and asks the server whether to show the feedback section. Star taps
 * update both the star images and the stars count. Sending requires non-empty text and at least
 * one star, then posts the form and closes the screen on success. A text watcher keeps a character
 * counter shown against 500.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.api.HttpUtils;
import art.quanse.yincai.api.UserApi;
import art.quanse.yincai.api.bean.Hs;
import art.quanse.yincai.api.from.FeedbackForm;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity registers itself as the TextWatcher of the comment field; only onTextChanged does
 * any work.
 */
public class ParentFeedbackActivity extends AppCompatActivity implements TextWatcher {

    @BindView(R.id.iv_back)
    RelativeLayout ivBack;
    @BindView(R.id.iv_stars1)
    ImageView ivStars1;
    @BindView(R.id.iv_stars2)
    ImageView ivStars2;
    @BindView(R.id.iv_stars3)
    ImageView ivStars3;
    @BindView(R.id.iv_stars4)
    ImageView ivStars4;
    @BindView(R.id.iv_stars5)
    ImageView ivStars5;
    @BindView(R.id.et_comment)
    EditText etComment;
    @BindView(R.id.tv_number)
    TextView tvNumber;
    @BindView(R.id.tv_send_comment)
    TextView tvSendComment;
    @BindView(R.id.ll_feedback)
    LinearLayout llFeedback;
    /**
     * Number of stars chosen, from 1 to 5; 0 means none has been picked yet, which blocks sending.
     */
    private int stars = 0;
    /**
     * Set from the "classId" extra on every resume, -1 when absent, and reused by the submit form.
     */
    private long classId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_parent_feedback);
        ButterKnife.bind(this);

        Utils.mTransparent(getWindow());

        // The watcher is attached after ButterKnife.bind, so etComment is no longer null.
        etComment.addTextChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read in onResume rather than onCreate, so the visibility check runs again each time the
        // screen returns to the foreground.
        classId = getIntent().getLongExtra("classId", -1);
        HttpUtils.<UserApi>create(this).create(UserApi.class).searchFeedback(classId)
                .enqueue(new Callback<Hs>() {

                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            // errcode 0 hides llFeedback and any other code shows it. Exceptions
                            // and network failures leave its visibility as it was.
                            if (response.body().getErrcode() == 0) {
                                llFeedback.setVisibility(View.GONE);
                            } else {
                                llFeedback.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                    }
                });
    }

    /**
     * Only the back button goes through Check.isFastClick(); sending and star taps are handled on
     * every click.
     */
    @OnClick({R.id.iv_back, R.id.iv_stars1, R.id.iv_stars2, R.id.iv_stars3, R.id.iv_stars4, R.id.iv_stars5, R.id.tv_send_comment})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tv_send_comment:
                // Whitespace-only text counts as empty, but the text sent below is not trimmed.
                if (etComment.getText().toString().trim().equals("")) {
                    Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (stars == 0) {
                    Toast.makeText(this, "请选择星级", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The form carries the class id, the star count and the raw comment text.
                FeedbackForm feedbackForm = new FeedbackForm();
                feedbackForm.setClassId(classId);
                feedbackForm.setCommentStar(stars);
                feedbackForm.setFeedback(etComment.getText().toString());
                HttpUtils.<UserApi>create(this).create(UserApi.class)
                        .saveFeedback(feedbackForm).enqueue(new Callback<Hs>() {
                    @Override
                    public void onResponse(Call<Hs> call, Response<Hs> response) {
                        try {
                            if (response.body().getErrcode() == 0) {
                                Toast.makeText(ParentFeedbackActivity.this, "反馈成功", Toast.LENGTH_SHORT).show();
                                // Only errcode 0 closes the screen. Any other code shows the
                                // server message and keeps the entered text for another try.
                                finish();
                            } else {
                                Toast.makeText(ParentFeedbackActivity.this, response.body().getErrmsg(), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            Toast.makeText(ParentFeedbackActivity.this, "反馈失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<Hs> call, Throwable t) {
                        Toast.makeText(ParentFeedbackActivity.this, "反馈失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            // Each star case first resets all five images to the empty star, then fills stars 1
            // through N. Tapping star 2 after star 4 therefore leaves two yellow stars and stars =
            // 2.
            case R.id.iv_stars1:
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                stars = 1;
                break;
            case R.id.iv_stars2:
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                stars = 2;
                break;
            case R.id.iv_stars3:
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
                stars = 3;
                break;
            case R.id.iv_stars4:
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
                stars = 4;
                break;
            case R.id.iv_stars5:
                setSelectedAll();
                ivStars1.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars2.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars3.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars4.setBackgroundResource(R.mipmap.stars_yellow);
                ivStars5.setBackgroundResource(R.mipmap.stars_yellow);
                stars = 5;
                break;
            default:
                break;
        }
    }

    /**
     * Resets every star to the unselected image without touching stars, so callers must set the
     * count themselves.
     */
    private void setSelectedAll() {
        ivStars1.setBackgroundResource(R.mipmap.stars);
        ivStars2.setBackgroundResource(R.mipmap.stars);
        ivStars3.setBackgroundResource(R.mipmap.stars);
        ivStars4.setBackgroundResource(R.mipmap.stars);
        ivStars5.setBackgroundResource(R.mipmap.stars);
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // The counter shows the current length over 500, so 37 characters give "37/500". It only
        // displays the length and does not cap the input.
        tvNumber.setText(etComment.getText().toString().length() + "/500");
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
