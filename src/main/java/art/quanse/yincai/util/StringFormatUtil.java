/*
 * Builds a SpannableStringBuilder from the whole text, then scans it left to right with indexOf
 * and attaches a separate foreground-colour span to each non-overlapping match. fillColor returns
 * this for chaining, and getResult reads the outcome.
 */
package art.quanse.yincai.util;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Colours every occurrence of highlightStr inside wholeStr with the colour resource given.
 */
public class StringFormatUtil {

    private final Context context;
    private final String wholeStr;
    private final String highlightStr;
    private final int colorRes;
    private SpannableStringBuilder result;

    public StringFormatUtil(Context context, String wholeStr, String highlightStr, int colorRes) {
        this.context = context;
        // A null whole text becomes empty, so neither indexOf nor the builder ever sees null.
        this.wholeStr = wholeStr == null ? "" : wholeStr;
        this.highlightStr = highlightStr;
        this.colorRes = colorRes;
    }

    public StringFormatUtil fillColor() {
        result = new SpannableStringBuilder(wholeStr);
        // A null or empty highlight leaves the text uncoloured; an empty needle would otherwise
        // match at the same index forever.
        if (highlightStr == null || highlightStr.isEmpty()) {
            return this;
        }
        int color = ContextCompat.getColor(context, colorRes);
        int start = wholeStr.indexOf(highlightStr);
        while (start >= 0) {
            int end = start + highlightStr.length();
            result.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Searching on from end keeps matches non-overlapping: in "aaaa" with "aa", the spans
            // cover 0-2 and 2-4, not 1-3.
            start = wholeStr.indexOf(highlightStr, end);
        }
        return this;
    }

    /** The coloured text (the plain text when fillColor was not called). */
    public SpannableStringBuilder getResult() {
        return result != null ? result : new SpannableStringBuilder(wholeStr);
    }
}
