/*
 * Modal waiting dialog in the normal_dialog style that shows a LoadingView with a message. The
 * layout and view lookup happen in onCreate, and the text is pushed into the view on each show, so
 * setContent must come before show to take effect; the default text is loading....
 */
package art.quanse.yincai.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import art.quanse.yincai.R;

public class WaitDialog extends Dialog {

    private LoadingView loadingView;
    private String contentString = "loading...";
    private Context mContext;

    public WaitDialog(Context context) {
        super(context, R.style.normal_dialog);
        mContext = context;
    }

    /**
     * Needs setContentView to have run first, or the lookup finds no view.
     */
    private void initWidget() {
        loadingView = (LoadingView) findViewById(R.id.loadingView);
    }

    public void setContent(String content) {
        contentString = content;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ButtomAdaptationUtil.hasNavigationBar(mContext)) {
            ButtomAdaptationUtil.initActivity(findViewById(android.R.id.content));
        }
        setContentView(R.layout.dialog_wait);
        Utils.mTransparent(getWindow());
        initWidget();
    }

    @Override
    public void show() {
        // Dialog.show runs onCreate on the first display, so loadingView is already assigned when
        // it is used below.
        super.show();
        loadingView.showLoading();
        loadingView.setText(contentString);
    }
}
