/*
 * Cycles through a set of texts, showing each one for four seconds. setTexts shows the first text
 * and schedules the runnable. The runnable moves the index on, fades the view out, swaps the text
 * once the fade ends, fades it back in and reschedules itself. Detaching the view cancels the
 * cycle.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows its texts one after another, fading from one to the next.
 */
public class FadingTextView extends AppCompatTextView {
    private static final long SHOW_MILLIS = 4000;
    private String[] texts;
    private int index;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Wraps to 0 after the last text, so with three texts the index runs 1, 2, 0, 1.
            index = (index + 1) % texts.length;
            animate().alpha(0f).withEndAction(() -> {
                setText(texts[index]);
                animate().alpha(1f);
            });
            postDelayed(this, SHOW_MILLIS);
        }
    };

    public FadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTexts(String[] texts) {
        this.texts = texts;
        index = 0;
        setText(texts[0]);
        removeCallbacks(next);
        if (texts.length > 1) {
            postDelayed(next, SHOW_MILLIS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
