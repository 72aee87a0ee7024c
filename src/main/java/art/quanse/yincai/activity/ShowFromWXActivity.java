/*
 * Shows the title and message extras. When thumbnail bytes are present it decodes them into the
 * image view; otherwise it removes the image view from the layout.
 */
package art.quanse.yincai.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

/**
 * Shows a message WeChat hands over (WXEntryActivity passes showmsg_title, showmsg_message and
 * showmsg_thumb_data).
 */
public class ShowFromWXActivity extends AppCompatActivity {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_message)
    TextView tvMessage;
    @BindView(R.id.iv_thumb)
    ImageView ivThumb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_from_wx);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        // An absent extra shows as empty text.
        tvTitle.setText(getIntent().getStringExtra("showmsg_title"));
        tvMessage.setText(getIntent().getStringExtra("showmsg_message"));
        byte[] thumbData = getIntent().getByteArrayExtra("showmsg_thumb_data");
        // A null or empty array hides the view with GONE, so it takes no space.
        if (thumbData != null && thumbData.length > 0) {
            // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
            // visible but blank.
            ivThumb.setImageBitmap(BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length));
            ivThumb.setVisibility(View.VISIBLE);
        } else {
            ivThumb.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }
}
