/*
 * Gates both touch entry points of a ViewPager on one flag, so that when the flag is off the pager
 * neither intercepts nor consumes touches.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off with setScanScroll(false); setCurrentItem still works.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean scanScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScanScroll(boolean scanScroll) {
        this.scanScroll = scanScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This short-circuits: with scanScroll false the superclass never sees the event, so no
        // drag starts, and returning false leaves the touch to child views.
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }
}
