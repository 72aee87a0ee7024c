/*
 * Shows one image full screen: Glide loads the string from the "path" extra into a PhotoView, and
 * tapping the surrounding layout closes the screen.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RelativeLayout;

import art.quanse.yincai.R;
import art.quanse.yincai.imageutils.PhotoView;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;

public class FullImageActivity extends AppCompatActivity {

    @BindView(R.id.iv_image)
    PhotoView ivImage;
    @BindView(R.id.rl)
    RelativeLayout rl;
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The navigation-bar adjustment runs only on devices that report a navigation bar, and it
        // runs before the layout is inflated.
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.activity_full_image);
        ButterKnife.bind(this);
        Utils.mTransparent(getWindow());
        ivImage.enable();
        imagePath = getIntent().getStringExtra("path");
        Glide.with(Utils.getContext()).
                load(imagePath).into(ivImage);
    }

    @OnClick({R.id.iv_image, R.id.rl})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Taps on the image itself do nothing, so only taps on the background layout finish
            // the activity.
            case R.id.iv_image:
                break;
            case R.id.rl:
                finish();
                break;
        }
    }
}
