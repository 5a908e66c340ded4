/*
 * Draws a page indicator: a centered row of short horizontal strokes, one per page, with the
 * active page in white and the others in dark gray. setPageCount and setActivePage feed onDraw,
 * and only setActivePage asks for a redraw. onMeasure takes the width from the parent and derives
 * a thin height from it, chosen by the root view's orientation.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RSPageIndicator extends View {
    private final RectF bounds = new RectF();
    private int pageCount;
    private int activePage;
    private Paint borderPaint;
    private Paint accentPaint;
    private Paint activePaint;
    private Paint inactivePaint;

    public RSPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageCount = 2;
        activePage = 0;
        initPaints();
    }

    /**
     * Liefert die Größe aus der MeasureSpec, ohne Vorgabe 50.
     *
     * @param measureSpec
     * @return
     */
    private int measureDimension(int measureSpec) {
        // UNSPECIFIED gives 50 px, while AT_MOST and EXACTLY both return the parent's size.
        int result = 50;
        int specMode = View.MeasureSpec.getMode(measureSpec);
        int specSize = View.MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                /* Size is not specified, set default to 50 */
                result = 50;
                break;
            case MeasureSpec.AT_MOST:
                /* Size is specified by the parent */
                result = specSize;
                break;
            default:
                result = specSize;
                break;
        }
        return result;
    }

    /**
     * Initialisiert die Paint des Views.
     */
    protected void initPaints() {
        setFocusable(true);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3.0f);
        borderPaint.setStyle(Paint.Style.STROKE);

        accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        accentPaint.setColor(Color.BLUE);
        accentPaint.setStrokeWidth(1.0f);
        accentPaint.setStyle(Paint.Style.FILL);

        // Both stroke paints use width 8, so every page stroke is 8 px thick and only the color
        // marks the active page.
        activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        activePaint.setColor(Color.WHITE);
        activePaint.setStrokeWidth(8.0f);
        activePaint.setStyle(Paint.Style.FILL);

        inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        inactivePaint.setColor(Color.DKGRAY);
        inactivePaint.setStrokeWidth(8.0f);
        inactivePaint.setStyle(Paint.Style.FILL);
    }

    public int getActivePage() {
        return activePage;
    }

    public int getPageCount() {
        return pageCount;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.left = 0;
        bounds.top = 0;
        bounds.right = getWidth();
        bounds.bottom = getHeight();

        // Each stroke is 40 px long with 10 px gaps. For width 300 and 3 pages the row is 140 px
        // wide, so x starts at 80 and the strokes cover 80-120, 130-170 and 180-220. If the row is
        // wider than the view, x starts negative and the outer strokes are cut off at the edges.
        float w = 40;
        float m = 10;

        // Striche zentriert: Breite w je Seite, Abstand m dazwischen
        float x = (bounds.width() - (float) (w * pageCount + m * (pageCount - 1))) / 2;
        for (int i = 0; i < pageCount; i++) {
            // An activePage outside 0..pageCount-1 matches no index, so every stroke is drawn
            // inactive.
            if (i == activePage) {
                canvas.drawLine(x, bounds.bottom / 2, x + w, bounds.bottom / 2, activePaint);
            } else {
                canvas.drawLine(x, bounds.bottom / 2, x + w, bounds.bottom / 2, inactivePaint);
            }
            x += (w + m);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        int d;

        View rootview = this.getRootView();
        int w = rootview.getWidth();        // Get width from root window
        int h = rootview.getHeight();      // Get height from root window

        // The height is width/64 when the root is wider than tall and width/32 otherwise, so a 640
        // px width gives 10 or 20 px.
        d = w > h ? 64 : 32;

// Get the width measurement
        width = measureDimension(widthMeasureSpec);
// Get the height measurement
        height = width / d;

// MUST CALL THIS
        setMeasuredDimension(width, height);
    }

    /**
     * Calls invalidate so the highlight moves right away.
     */
    public void setActivePage(int activePage) {
        this.activePage = activePage;
        invalidate();
    }

    /**
     * Does not redraw, so the new count shows at the next draw; a count of 0 draws no strokes.
     */
    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
