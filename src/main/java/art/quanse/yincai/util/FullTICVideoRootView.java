package art.quanse.yincai.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Full-screen video of the big classroom; hands out its video slot per user id like
 * BigTICVideoRootView.
 */
public class FullTICVideoRootView extends BigTICVideoRootView {

    public FullTICVideoRootView(Context context) {
        super(context);
    }

    public FullTICVideoRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
