/*
 * Turns the ImageView into a pinch-zoom and drag-pan viewer once enable() is called; until then
 * each override defers to the plain ImageView. One Matrix holds all zoom and pan. fitCenter()
 * resets it to the fitted, centred placement and records that scale as the floor. The scale
 * listener and the drag code post changes onto it, and applyMatrix() corrects the translation and
 * pushes it to the view. A new drawable or a new view size refits the picture and drops any zoom.
 */
package art.quanse.yincai.imageutils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * ImageView that, after enable(), zooms with a pinch (1x-4x of the fitted size) and pans with a
 * drag. The picture starts fitted and centred.
 */
public class PhotoView extends AppCompatImageView {

    /**
     * Upper zoom limit as a multiple of baseScale, not of the picture's pixel size.
     */
    private static final float MAX_SCALE = 4f;
    private final Matrix matrix = new Matrix();
    private boolean enabled;
    private ScaleGestureDetector scaleDetector;
    /**
     * Scale of the fitted placement; onScale keeps the matrix scale between this and MAX_SCALE
     * times it.
     */
    private float baseScale = 1f;
    private float lastX;
    private float lastY;
    /**
     * Finger count the pan anchor was taken with; a change re-anchors, so adding or lifting a
     * finger does not make the picture jump.
     */
    private int lastPointerCount;

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enable() {
        enabled = true;
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float current = currentScale();
                float factor = detector.getScaleFactor();
                // Clamp the would-be scale, then turn it back into a relative factor; e.g. base
                // 0.5, current 1.8 and pinch 1.5 give 2.7, clamped to 2.0, so the factor posted is
                // 2.0 / 1.8 ≈ 1.11.
                float target = Math.max(baseScale, Math.min(baseScale * MAX_SCALE, current * factor));
                factor = target / current;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        fitCenter();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (enabled) {
            fitCenter();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (enabled) {
            fitCenter();
        }
    }

    private void fitCenter() {
        Drawable d = getDrawable();
        // Before layout the view is 0×0, and some drawables report no intrinsic size (-1);
        // onSizeChanged calls again once a size exists.
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        baseScale = currentScale();
        setImageMatrix(matrix);
    }

    private float currentScale() {
        float[] values = new float[9];
        matrix.getValues(values);
        // Reading only the x scale is enough because the matrix only ever gets uniform scales and
        // translations.
        return values[Matrix.MSCALE_X];
    }

    /** Keeps the picture over the view: centred when smaller, edges not pulled inside when larger. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rect);
            float dx = 0;
            float dy = 0;
            // When the picture is narrower than the view it is centred, e.g. view 1000 and picture
            // 800 at left 50 give dx = 100 - 50 = 50; when it is wider, only an edge that has
            // moved inside the view is shifted back.
            if (rect.width() <= getWidth()) {
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled || getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // The detector sees every event first; the centroid pan below also runs during a pinch, so
        // the picture follows the fingers' midpoint while it scales.
        scaleDetector.onTouchEvent(event);
        float x = 0;
        float y = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        if (count != lastPointerCount) {
            lastX = x;
            lastY = y;
            lastPointerCount = count;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                applyMatrix();
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
            default:
                break;
        }
        // Every event is consumed, so the ImageView's own click handling does not run while
        // enabled.
        return true;
    }
}
