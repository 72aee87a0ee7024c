/*
 * Lets the user view and clear a personal introduction: the text field is filled from the
 * "synopsis" intent extra, the close icon empties it, and the back button finishes the screen.
 */
package art.quanse.yincai.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Desc:    个人简介
 */
public class SynopsisActivity extends AppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.et_synopsis)
    EditText etSynopsis;
    @BindView(R.id.tv_over)
    TextView tvOver;
    @BindView(R.id.iv_close)
    ImageView ivClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When ButtomAdaptationUtil reports a navigation bar, the content root goes to its
        // initActivity before the layout is inflated.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            View contentView = findViewById(android.R.id.content);
            ButtomAdaptationUtil.initActivity(contentView);
        }
        setContentView(R.layout.activity_synopsis_avtivity);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // On API 26 and above, autofill is switched off for the window's root view and everything
        // under it, including the text field.
        if (Build.VERSION.SDK_INT >= 26) {
            getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        // A missing extra yields null, which leaves the field empty.
        etSynopsis.setText(getIntent().getStringExtra("synopsis"));
    }

    @OnClick({R.id.iv_back, R.id.iv_close, R.id.tv_over})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                etSynopsis.setText("");
                break;
            case R.id.tv_over:
                break;
            case R.id.iv_back:
                // Finishes only when Check.isFastClick returns true; otherwise the tap is dropped.
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
        }
    }
}
