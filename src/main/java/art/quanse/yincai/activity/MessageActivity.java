/*
 * Fills a title and a body text from the intent's title and content extras. onCreate and
 * onNewIntent both go through showMessage, so a reused screen just replaces both texts.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * One question of the FAQ (FeedbackActivity passes its title and content). Opened single-top, so
 * a new question arrives through onNewIntent.
 */
public class MessageActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_content)
    TextView tvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation-bar adjustment is applied to the content root before setContentView, and
        // only on devices ButtomAdaptationUtil reports as having one.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_message);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() in step with the question now on screen.
        setIntent(intent);
        showMessage(intent);
    }

    private void showMessage(Intent intent) {
        // An absent extra yields null, which the TextView shows as empty text.
        tvTitle.setText(intent.getStringExtra("title"));
        tvContent.setText(intent.getStringExtra("content"));
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
