/*
 * Draws a recorder-style chart made of horizontal value grid lines, vertical hour ticks and one
 * vertical line per sample from a DataSeries, each line mirrored around the vertical center of the
 * view. onSizeChanged fills dataBounds with the view size and calls updateScale, which derives
 * axisMin and pixelsPerUnit from the ends of valueAxis. onDraw uses that shared scale to place
 * each sample's level. The series starts as a MemorySeries created in initPaints and can be
 * replaced with setDiagramDataSeries. The grid and ticks are drawn first, so the samples appear on
 * top of them.
 */
package de.pelnevan.tools.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.chart.DataSeries;
import app.chart.MemorySeries;
import syvaro.NoiseSample;

/*
 Ein einfacher Messschreiber.
 Die Zeitachse ist von 22:00 Uhr bis 6:00 Uhr beschriftet.
 */
public class ShortDiagramViewEx extends View {

    // Bereich des Charts
    private final RectF dataBounds = new RectF();
    // optische Features
    private final boolean gridEnabled;
    private final boolean labelsEnabled;
    private final boolean markersEnabled;
    private final String[] timeLabels = new String[]{"22:00", "23:00", "0:00", "1:00", "2:00", "3:00", "4:00", "5:00", "6:00"};
    private Paint strokePaint;
    private Paint borderPaint;
    private Paint gridPaint;
    private Paint majorGridPaint;
    private Paint tickPaint;
    private Paint alertPaint;
    private Paint dataPaint;
    private Paint markerPaint;
    private Paint goodPaint;
    private Paint labelPaint;
    private Paint extraPaint;
    // Datenreihe
    private DataSeries dataSeries;
    // Wert aktulle Y-Achse
    private double value;
    /**
     * Default scale from -60 to 60 in steps of 10; updateScale reads only its first and last
     * entries.
     */
    private final float[] defaultValueAxis = new float[]{-60, -50, -40, -30, -20, -10, 0, 10, 20, 30, 40, 50, 60};
    private float[] valueAxis = defaultValueAxis;
    private final String[] axisLabels;

    // Unterer Wert der Werteachse
    private double axisMin;

    /**
     * Pixels per value unit, 0 until the first size change with a non-empty frame sets it.
     */
    private float pixelsPerUnit = 0;

    // wird bei Größenänderung gesetzt und nach dem Zeichnen gelöscht
    private boolean needsLayout = true;

    // Konstruktor.
    public ShortDiagramViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);

        gridEnabled = false;
        labelsEnabled = false;
        markersEnabled = false;

        axisLabels = timeLabels;

        initPaints();
    }

    // Passt die Skala so ein, daß alles, was angezeigt werden soll, auf die Fläche passt.
    private void updateScale(RectF pictureFrame) {
        // While the frame has no area, the previous scale stays in place.
        if (pictureFrame.width() > 0 && pictureFrame.height() > 0) {
            // Werte sind gültig
            axisMin = valueAxis[0];

            double axisMax = valueAxis[valueAxis.length - 1];

            // With the default axis -60..60 and a 600 px high frame this is 600/120 = 5 px per
            // unit. The axis ends must differ, or the division gives an infinite or NaN scale.
            pixelsPerUnit = (float) (pictureFrame.height() / (axisMax - axisMin));

            // The scale has already been taken from the current axis. After this, valueAxis points
            // back to defaultValueAxis, so an axis passed to setValueAxis feeds only this one
            // scale computation.
            valueAxis = defaultValueAxis;
        }
    }

    private void reset() {
    }

    private void drawTimeAxis(Canvas canvas, RectF pictureFrame, String[] timeLabels) {
        canvas.drawRect(pictureFrame, borderPaint);
        // Text size and stroke widths follow the frame height; 600 px gives 37.5 px text, about
        // 1.2 px grid and 2.3 px ticks.
        labelPaint.setTextSize(pictureFrame.height() / 16);

        gridPaint.setStrokeWidth(pictureFrame.height() / 512);
        tickPaint.setStrokeWidth(pictureFrame.height() / 256);

        // Six steps per hour: 9 labels give 8 hours and 48 steps. Only multiples of 6 from 6 to 42
        // get a line, which makes 7 full-height hour ticks between the borders. The label strings
        // only set the count here.
        int timeTicks = (timeLabels.length - 1) * 6; // Fortlaufendes Ticken der X-Achse
        float timeRatio = pictureFrame.width() / timeTicks;

        for (int t = 1; t <= timeTicks - 1; t++) {
            if (t % 6 == 0)    // nur jeder sechste Takt mit tick
            {
                canvas.drawLine(t * timeRatio, 0, t * timeRatio, pictureFrame.height(), tickPaint);
            }
        }
    }

    private void drawValueAxis(Canvas canvas, RectF pictureFrame, float[] vA, boolean valueFirst) {
        canvas.drawRect(pictureFrame, borderPaint);
        labelPaint.setTextSize(pictureFrame.height() / 16);

        gridPaint.setStrokeWidth(pictureFrame.height() / 512);
        tickPaint.setStrokeWidth(pictureFrame.height() / 256);

        float tickOffset = (float) ((pictureFrame.bottom - pictureFrame.top) / 8); // rechnen nach oben

        // Five steps per axis interval: the default 13-entry axis gives 60 steps, and a line at
        // every fifth step from 5 to 55 gives 11 grid lines between the bottom and top borders.
        int valueTicks = (vA.length - 1) * 5;        // Fortlaufendes Ticken der Y-Achse
        float valueRatio = pictureFrame.height() / valueTicks;

        int labelIndex = 1;
        for (int t = 1; t <= valueTicks - 1; t++) {
            if (t % 5 == 0) // nur alle 5 Takte mit tick
            {
                float xBottom = pictureFrame.height();
                float xTop = t * valueRatio;
                float yRight = pictureFrame.width();
                float yLeft = pictureFrame.height() - t * valueRatio;
                // Both ends get the same y, height - t*valueRatio, so each line runs horizontally
                // across the full width, counted up from the bottom.
                canvas.drawLine(0, xBottom - xTop, yRight, yLeft, tickPaint);

                // Labels für jeden fünften
                if (valueFirst) {
                    String s = String.valueOf(vA[labelIndex]);

                    Rect rect = new Rect();
                    labelPaint.getTextBounds(s, 0, s.length(), rect);
                    float textWidth = rect.exactCenterX();
                    float textHeight = rect.exactCenterY();

                    // The text is shifted by the centre of its bounds and raised an eighth of the
                    // frame height above its line.
                    canvas.drawText(String.valueOf(vA[labelIndex]), yRight - textWidth, yLeft - textHeight - tickOffset, labelPaint);
                }
                labelIndex++;
            }
        }
    }

    private void drawSeries(Canvas canvas, RectF pictureFrame, boolean alwaysRightAlign) {
        // Zeichnet je Sample eine senkrechte Linie, symmetrisch zur Mitte
        if (dataSeries == null)
            return;

        int seriesSize = dataSeries.size();
        if (seriesSize <= 0)
            return;


        // One sample per pixel, so only the last width samples fit and drawing starts at size -
        // width. For example, 1000 samples on 400 px start at index 600 and fill x 0..399. With
        // 100 samples the start is clamped to 1, so sample 0 is not drawn and x runs 0..98.
        int seriesIndex = (int) (seriesSize - pictureFrame.width());
        if (seriesIndex < 1) {
            seriesIndex = 1;        // 1 bleibt immer draußen
        }
        int seriesStart = seriesIndex;

        int delta = 0;
        // Right-aligned mode draws only the newest sample, at x = min(size-1, width); onDraw
        // passes false.
        if (alwaysRightAlign) {
            seriesStart = seriesSize - 1;
            delta = seriesStart > pictureFrame.width() ? (int) pictureFrame.width() : seriesStart;
        }

        if (seriesSize > 0) {
            for (int t = seriesStart; t <= seriesSize - 1; t++) {
                NoiseSample ns = dataSeries.get(t);
                float x = pictureFrame.left + t - seriesStart + delta;        // von links nach rechts von der Achse weg
                // y is the level measured up from the bottom, and the line runs from y to its
                // mirror height - y. With height 600, axisMin -60 and 5 px per unit, level 30
                // gives y 150 and a line from 150 to 450, while level 0 gives a zero-length line
                // at mid-height.
                float y = pictureFrame.height() - (float) (ns.getLevel() - axisMin) * pixelsPerUnit;
                canvas.drawLine(x, y, x, pictureFrame.height() / 2 + (pictureFrame.height() / 2 - y), dataPaint);
            }
        }
    }

    public void refresh() {
    }

    protected void initPaints() {
        setFocusable(true);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(1.0f);
        strokePaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(3.0f);
        borderPaint.setStyle(Paint.Style.STROKE);

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(3.0f);
        gridPaint.setStyle(Paint.Style.STROKE);

        majorGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        majorGridPaint.setColor(Color.WHITE);
        majorGridPaint.setStrokeWidth(6.0f);
        majorGridPaint.setStyle(Paint.Style.STROKE);

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setColor(Color.GRAY);
        tickPaint.setStrokeWidth(9.0f);
        tickPaint.setStyle(Paint.Style.STROKE);

        alertPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        alertPaint.setColor(Color.RED);
        alertPaint.setStrokeWidth(6.0f);
        alertPaint.setStyle(Paint.Style.STROKE);

        dataPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dataPaint.setColor(Color.rgb(0, 153, 205));    // deepskyblue3
        dataPaint.setStrokeWidth(2.0f);
        dataPaint.setAlpha(125);
        dataPaint.setStyle(Paint.Style.STROKE);

        markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        markerPaint.setColor(Color.RED);
        markerPaint.setStrokeWidth(2.0f);
        markerPaint.setStyle(Paint.Style.STROKE);

        goodPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        goodPaint.setColor(Color.GREEN);
        goodPaint.setStrokeWidth(2.0f);
        goodPaint.setStyle(Paint.Style.STROKE);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(28.0f);
        labelPaint.setStrokeWidth(1.0f);
        labelPaint.setStyle(Paint.Style.FILL);

        extraPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // Gives drawSeries a series to read before setDiagramDataSeries is called.
        dataSeries = new MemorySeries("Initial");
    }

    public DataSeries getDiagramDataSeries() {
        return dataSeries;
    }

    public double getValue() {
        return value;
    }

    public float[] getValueAxis() {
        return valueAxis;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // valueFirst is false here, so the value grid is drawn without labels.
        drawValueAxis(canvas, dataBounds, valueAxis, false);
        drawTimeAxis(canvas, dataBounds, axisLabels);

        drawSeries(canvas, dataBounds, false);
        needsLayout = false;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // dataBounds must be filled before updateScale, which reads its size; the superclass call
        // comes last.
        needsLayout = true; // neue Frameabmessungen anwenden
        dataBounds.left = 0;
        dataBounds.top = 0;
        dataBounds.right = getWidth();
        dataBounds.bottom = getHeight();

        updateScale(dataBounds);
        reset();

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * A null series is accepted, and drawSeries then draws no samples.
     */
    public void setDiagramDataSeries(DataSeries ds) {
        dataSeries = ds;
    }

    public void setValue(double d) {
        value = d;
    }

    /**
     * onDraw uses this array for the value grid, but the scale only picks it up at the next size
     * change.
     */
    public void setValueAxis(float[] va) {
        valueAxis = va;
    }
}
