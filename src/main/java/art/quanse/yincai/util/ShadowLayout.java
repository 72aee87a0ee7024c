/*
 * Enables drawing on a FrameLayout and paints a white rounded rectangle with a blurred shadow
 * layer beneath its children. The rectangle is inset by the shadow radius so the blur stays within
 * the view's bounds. The constructor adds that same radius to any padding already set.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * FrameLayout drawn as a white rounded card with a soft shadow round it; the children sit inside
 * the shadow margin.
 */
public class ShadowLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float shadowRadius;
    private float cornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        shadowRadius = 5 * density;
        cornerRadius = 6 * density;
        // ViewGroups skip onDraw by default; without this call the card would not be painted.
        setWillNotDraw(false);
        // Hardware-accelerated canvases before API 28 do not draw setShadowLayer on shapes, so
        // this view draws in a software layer.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(shadowRadius, 0, 0, Color.parseColor("#33000000"));
        // The padding is truncated to whole pixels: 5 dp at density 2.0 gives 10, and at density
        // 1.5 gives 7.5, which becomes 7.
        int pad = (int) shadowRadius;
        setPadding(getPaddingLeft() + pad, getPaddingTop() + pad, getPaddingRight() + pad, getPaddingBottom() + pad);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        rect.set(shadowRadius, shadowRadius, getWidth() - shadowRadius, getHeight() - shadowRadius);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        // super.onDraw runs after the card so that anything the layout itself draws lands on top;
        // children are drawn later, in dispatchDraw.
        super.onDraw(canvas);
    }
}
