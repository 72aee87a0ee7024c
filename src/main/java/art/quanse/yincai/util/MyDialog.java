/*
 * Texts and listeners may be set before or after the dialog is shown. The setters store them in
 * fields, and showTexts() copies them onto the views once onCreate has inflated the layout, so
 * values set before show() appear when the dialog is first created. Each button calls its listener
 * if one is set and does nothing else.
 */
package art.quanse.yincai.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import art.quanse.yincai.R;

/**
 * Confirmation dialog with a message and yes/no buttons (layout my_dialog). The buttons only call
 * their listeners; the caller dismisses the dialog.
 */
public class MyDialog extends Dialog {

    private String messageStr;
    private String yesStr;
    private String noStr;
    private onYesOnclickListener yesOnclickListener;
    private onNoOnclickListener noOnclickListener;
    private TextView messageTv;
    private TextView yesTv;
    private TextView noTv;

    public MyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dialog);
        // Outside taps do not close it; the back key still can, since cancelable is left at its
        // default.
        setCanceledOnTouchOutside(false);
        messageTv = (TextView) findViewById(R.id.my_dialog_message);
        yesTv = (TextView) findViewById(R.id.my_dialog_yes);
        noTv = (TextView) findViewById(R.id.my_dialog_no);
        yesTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (yesOnclickListener != null) {
                    yesOnclickListener.onYesOnclick();
                }
            }
        });
        noTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });
        // Applies texts that were set before show(), when no views existed yet.
        showTexts();
    }

    private void showTexts() {
        // Views exist only after onCreate; until then the stored strings wait, and onCreate
        // applies them.
        if (messageTv == null) {
            return;
        }
        // A null string leaves the layout's own text in place.
        if (messageStr != null) {
            messageTv.setText(messageStr);
        }
        if (yesStr != null) {
            yesTv.setText(yesStr);
        }
        if (noStr != null) {
            noTv.setText(noStr);
        }
    }

    public void setMessage(String message) {
        messageStr = message;
        showTexts();
    }

    /**
     * Passing a null listener keeps the button but makes its click do nothing.
     */
    public void setYesOnclickListener(String str, onYesOnclickListener listener) {
        yesStr = str;
        yesOnclickListener = listener;
        showTexts();
    }

    public void setNoOnclickListener(String str, onNoOnclickListener listener) {
        noStr = str;
        noOnclickListener = listener;
        showTexts();
    }

    public interface onYesOnclickListener {
        void onYesOnclick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
