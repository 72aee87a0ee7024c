/*
 * Builds a vertical, centred pair of an indeterminate spinner and a text line in code, so it needs
 * no layout file of its own; showLoading() makes both visible and setText() changes the caption.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Spinner with a line of text under it, used by WaitDialog (layout dialog_wait, id loadingView).
 */
public class LoadingView extends LinearLayout {

    private final ProgressBar progressBar;
    private final TextView textView;

    public LoadingView(Context context) {
        // Chains to the two-argument constructor so both creation paths build the same children.
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 8 dp in pixels, the gap between spinner and text, e.g. 12 px at density 1.5.
        int gap = (int) (8 * getResources().getDisplayMetrics().density);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = gap;
        addView(textView, lp);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
    }
}
