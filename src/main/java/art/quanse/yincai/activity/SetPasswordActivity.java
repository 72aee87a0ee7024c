/*
 * Shows the set-password layout with the navigation-bar adaptation and a transparent status bar;
 * it has no input handling of its own.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import art.quanse.yincai.R;
import art.quanse.yincai.util.ButtomAdaptationUtil;
import art.quanse.yincai.util.Utils;

public class SetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(this)) {
            ButtomAdaptationUtil.initActivity (findViewById (android.R.id.content));
        }
        setContentView(R.layout.activity_set_password);
        //透明化状态栏
        Utils.mTransparent(this.getWindow());
    }
}
