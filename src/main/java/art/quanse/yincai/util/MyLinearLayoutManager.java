/*
 * A LinearLayoutManager subclass that adds no behaviour: each constructor passes its arguments
 * straight to the matching superclass constructor.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
