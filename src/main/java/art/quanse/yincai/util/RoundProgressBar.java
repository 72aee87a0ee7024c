/*
 * Draws a grey full circle as the track, then a red arc running clockwise from the top whose sweep
 * is the progress share of 360 degrees, then the percentage text centred over both. setProgress
 * clamps the value and requests a redraw. All sizes scale with the view and the screen density.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress ring (0-100) with the percentage in the middle.
 */
public class RoundProgressBar extends View {

    private static final int MAX = 100;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Values outside 0 to 100 are clamped, so 130 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float stroke = 6 * density;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The radius is inset by the stroke width so the ring stays inside the view; a view too
        // small for that leaves the radius at or below zero, and nothing is drawn.
        float radius = Math.min(cx, cy) - stroke;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.parseColor("#FFE5E5E5"));
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.parseColor("#FFE84C3D"));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // An angle of -90 starts the arc at twelve o'clock; progress 25 sweeps 360 * 25 / 100 = 90
        // degrees, a quarter ring.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(0);
        paint.setTextSize(radius / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // far enough to centre the glyphs vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
