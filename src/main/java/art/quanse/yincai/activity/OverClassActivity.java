/*
 * Shows a one-off notice after a class ends, from a host activity whose only content is the
 * dialog. The class name, the minutes billed and the remaining balance arrive as intent extras and
 * are formatted into the dialog text. Closing the dialog by its button or by back finishes the
 * activity.
 */
package art.quanse.yincai.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import art.quanse.yincai.R;
import art.quanse.yincai.util.DensityUtil;
import art.quanse.yincai.util.Utils;

/**
 * 课程结束后的一个提示框
 */
public class OverClassActivity extends Activity {


    private String className;
    /**
     * Read from the "balance" extra; -1 when the extra is absent.
     */
    private long balance;
    /**
     * Read from the "consumption" extra; 0 when the extra is absent.
     */
    private long consumption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_over_class);

        Utils.mTransparent(getWindow());
        balance = getIntent().getLongExtra("balance", -1);
        consumption = getIntent().getLongExtra("consumption", 0);
        className = getIntent().getStringExtra("className");
        showDialog();
    }

    private void showDialog() {
        AlertDialog mAlertDialog = new AlertDialog.Builder(this).create();
        mAlertDialog.show();
        mAlertDialog.getWindow().setBackgroundDrawable(null);
        Window window = mAlertDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        int width = DensityUtil.dip2px(this, 350);
        lp.width = width;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        // The layout is set on the window after show(), replacing the dialog's own content, which
        // is why the views below are looked up through the window.
        window.setContentView(R.layout.over_class_dialog);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        TextView tv_class_name = (TextView) window.findViewById(R.id.tv_class_name);
        TextView tv_class_content = (TextView) window.findViewById(R.id.tv_class_content);
        tv_class_name.setText(className);
        // Consumption 45 and balance 120 give "本次课程已计费45分钟，已在您的余额中扣除，余额还剩120分钟".
        tv_class_content.setText("本次课程已计费" + consumption + "分钟，已在您的余额中扣除，余额还剩" + balance + "分钟");
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                mAlertDialog.dismiss();
            }
        });
        //按键不拦截
        mAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return false;
            }
        });
        // Back cancels the dialog and also closes this host activity.
        mAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        mAlertDialog.setCanceledOnTouchOutside(false);
    }
}
