package art.quanse.yincai.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

/**
 * Keeps a screen's content above an on-screen navigation bar: the content view's height follows
 * the bottom of the window's visible frame.
 */
public class ButtomAdaptationUtil {

    private final View content;
    private int usableHeightPrevious;

    private ButtomAdaptationUtil(View content) {
        this.content = content;
        content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeContent();
            }
        });
    }

    /** True when the screen shows a navigation bar (the real display is larger than the usable one). */
    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        return realSize.y != size.y || realSize.x != size.x;
    }

    /** content is the screen's android.R.id.content view. */
    public static void initActivity(View content) {
        if (content != null) {
            new ButtomAdaptationUtil(content);
        }
    }

    private void resizeContent() {
        Rect r = new Rect();
        content.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom;
        ViewGroup.LayoutParams params = content.getLayoutParams();
        if (params == null || usableHeight <= 0 || usableHeight == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeight;
        params.height = usableHeight;
        content.requestLayout();
    }
}
