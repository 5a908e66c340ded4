/*
 * A banner-shaped view that draws nothing and sizes itself as a strip whose height is a fixed
 * fraction of its width.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RSAdView extends View {

    private Paint paint;

    //------------------------------------------------------------

    private int measureSize(int measureSpec) {
        final int measureMode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if (measureMode == MeasureSpec.UNSPECIFIED) {
            // Fall back to a fixed size if mode is UNSPECIFIED
            size = 200;
        }
        return size;
    }

    protected void setupPaint() {
        setFocusable(true);

        paint = new Paint(1);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(3f);

        paint.setStyle(Paint.Style.STROKE);
    }

    //------------------------------------------------------------

    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final View rootView = getRootView();
        // Height is width / 16 when the root view is wider than it is tall, otherwise width / 8;
        // e.g. a width of 1080 in portrait gives 135 px. Before the root is laid out, both of its
        // sides are 0, so the divisor 8 applies.
        int div = rootView.getWidth() > rootView.getHeight() ? 16 : 8;
        // Only the width spec is read, and the height spec is ignored.
        final int width = measureSize(widthMeasureSpec);
        final int height = width / div;
        setMeasuredDimension(width, height);
    }

    //------------------------------------------------------------

    public RSAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupPaint();
    }

    public RSAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPaint();
    }
}
