/*
 * The constructor caps input and hides the stock cursor and background, onSelectionChanged pins
 * the caret to the end, and onDraw paints the boxes in place of the normal text. Drawing reads
 * getContent each time, so typed characters and the highlighted next box stay in step.
 */
package art.quanse.yincai.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Code input drawn as a row of BOX_COUNT boxes, one character per box; getContent() returns what
 * was typed.
 */
public class VerificationView extends AppCompatEditText {

    private static final int BOX_COUNT = 8;
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();

    public VerificationView(Context context) {
        this(context, null);
    }

    public VerificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The length filter keeps the text at BOX_COUNT characters or fewer, so onDraw never has
        // more characters than boxes.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(BOX_COUNT)});
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        setSingleLine(true);
        setCursorVisible(false);
        setLongClickable(false);
        setBackgroundColor(Color.TRANSPARENT);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.parseColor("#FF333333"));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public String getContent() {
        return getText() == null ? "" : getText().toString().trim();
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // setSelection calls this method again, but then both ends equal the length, so the check
        // ends the recursion.
        super.onSelectionChanged(selStart, selEnd);
        // typing always goes to the end
        if (getText() != null && (selStart != getText().length() || selEnd != getText().length())) {
            setSelection(getText().length());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float gap = 6 * density;
        // Example: width 400 px, height 60 px and density 2 give gap 12, a width share of (400 -
        // 84) / 8 = 39.5 and a height limit of 58, so size is 39.5; left is then 0 and top 10.25.
        float size = Math.min((getWidth() - gap * (BOX_COUNT - 1)) / BOX_COUNT, getHeight() - boxPaint.getStrokeWidth());
        if (size <= 0) {
            return;
        }
        float left = (getWidth() - size * BOX_COUNT - gap * (BOX_COUNT - 1)) / 2;
        float top = (getHeight() - size) / 2;
        String text = getContent();
        textPaint.setTextSize(size * 0.5f);
        for (int i = 0; i < BOX_COUNT; i++) {
            float x = left + i * (size + gap);
            box.set(x, top, x + size, top + size);
            // The box at index text.length(), the next one to fill, is highlighted only while the
            // view has focus; with all boxes filled, none is highlighted.
            boxPaint.setColor(i == text.length() && hasFocus() ? Color.parseColor("#FFE84C3D") : Color.parseColor("#FFCCCCCC"));
            canvas.drawRoundRect(box, 4 * density, 4 * density, boxPaint);
            if (i < text.length()) {
                float baseline = box.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
                canvas.drawText(String.valueOf(text.charAt(i)), box.centerX(), baseline, textPaint);
            }
        }
    }
}
