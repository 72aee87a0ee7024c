/*
 * Shows the device-check screen. Back closes it, "next" opens CameraTestingActivity, and "restart"
 * only shows a toast. Every button goes through Check.isFastClick() first and is ignored when that
 * returns false.
 */
package art.quanse.yincai.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import art.quanse.yincai.R;
import art.quanse.yincai.util.Check;
import art.quanse.yincai.util.Utils;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

public class SignalActivity extends AppCompatActivity {

    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivLoad)
    ImageView ivLoad;
    @BindView(R.id.ivOver)
    ImageView ivOver;
    @BindView(R.id.tvDescribe)
    TextView tvDescribe;
    @BindView(R.id.tvNext)
    TextView tvNext;
    @BindView(R.id.tvRestart)
    TextView tvRestart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal);
        ButterKnife.bind(this);
        Utils.mTransparent(this.getWindow());

        // The title is set in code rather than taken from the layout.
        tvTitle.setText("设备检测");
    }

    @OnClick({R.id.back, R.id.tvNext, R.id.tvRestart})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                if (!Check.isFastClick()) {
                    return;
                }
                finish();
                break;
            case R.id.tvNext:
                if (!Check.isFastClick()) {
                    return;
                }
                // This activity stays on the back stack, so returning from the camera test comes
                // back here.
                startActivity(new Intent(this,CameraTestingActivity.class));
                break;
            case R.id.tvRestart:
                if (!Check.isFastClick()) {
                    return;
                }
                // Restart shows only a toast; nothing is re-run.
                Toast.makeText(SignalActivity.this,"重新检测",Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
