/*
 * Shows the camera-testing layout and applies Utils.mTransparent to its window; it adds no other
 * behavior or state.
 */
package art.quanse.yincai.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import art.quanse.yincai.R;
import art.quanse.yincai.util.Utils;

public class CameraTestingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_testing);
        Utils.mTransparent(getWindow());
    }


}
