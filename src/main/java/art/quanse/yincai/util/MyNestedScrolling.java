/*
 * Forwards each onScrollChanged call of a NestedScrollView to one optional listener, after the
 * superclass has handled it. The listener receives the new and old horizontal and vertical scroll
 * offsets in that order.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * NestedScrollView that reports every scroll change to its listener.
 */
public class MyNestedScrolling extends NestedScrollView {

    private OnObservableScrollViewListener listener;

    public MyNestedScrolling(Context context) {
        super(context);
    }

    public MyNestedScrolling(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the reports.
     */
    public void setOnObservableScrollViewListener(OnObservableScrollViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, the scroll still happens and only the report is skipped.
        if (listener != null) {
            listener.onObservableScrollViewListener(l, t, oldl, oldt);
        }
    }

    public interface OnObservableScrollViewListener {
        void onObservableScrollViewListener(int l, int t, int oldl, int oldt);
    }
}
