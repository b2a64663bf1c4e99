// Stand-in for MPAndroidChart's BarChart (the library is not served by any registry here): a plain
// View, written from StatsGraphic's calls, that draws its BarData's bars scaled to the largest value
// (with their value texts, the x axis labels, optional borders, shadows, grid background and
// legend squares), animates their growth, and tells its OnChartValueSelectedListener which bar a tap
// selected. It has no zoom or drag, so the switches that turn those off only record their value.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Holds the chart's data, axes, legend and settings, and draws everything in onDraw: the content
 * rect is recomputed on every draw and size change, and xToPixel and yToPixel map data values into
 * it. Touches are mapped back through the same x range to pick a bar, and the result is kept in
 * highlighted and reported to the listener.
 */
public class BarChart extends View {

    private static final float AXIS_TEXT_DP = 10f;
    private static final int Y_LABEL_COUNT = 5;

    private BarData data;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Description description = new Description();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private OnChartValueSelectedListener selectionListener;
    private Highlight highlighted;

    private boolean drawBorders = false;
    private float borderWidth = 1f;
    private int borderColor = Color.BLACK;
    private boolean drawGridBackground = false;
    private boolean drawBarShadow = false;
    private boolean drawValueAboveBar = true;
    private boolean fitBars = false;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom = false;
    private boolean highlightPerDragEnabled = true;

    private float phaseX = 1f;
    private float phaseY = 1f;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BarChart(Context context) {
        super(context);
        init();
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    // ---- data ----

    public void setData(BarData data) {
        this.data = data;
        this.highlighted = null;
        notifyDataSetChanged();
    }

    public BarData getData() {
        return data;
    }

    public BarData getBarData() {
        return data;
    }

    /** Recomputes the drawing area from the current data and settings, and redraws. */
    public void notifyDataSetChanged() {
        computeContentRect();
        invalidate();
    }

    /** The stand-in takes no custom offsets, so this only recomputes the drawing area. */
    public void resetViewPortOffsets() {
        notifyDataSetChanged();
    }

    // ---- components ----

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    // ---- appearance ----

    public void setDrawBorders(boolean enabled) {
        this.drawBorders = enabled;
    }

    /** In dp. */
    public void setBorderWidth(float width) {
        this.borderWidth = width;
    }

    public void setBorderColor(int color) {
        this.borderColor = color;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        this.drawBarShadow = enabled;
    }

    public void setDrawValueAboveBar(boolean enabled) {
        this.drawValueAboveBar = enabled;
    }

    /** When set, the x range ends at the outer edges of the first and last bars. */
    public void setFitBars(boolean enabled) {
        this.fitBars = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
        this.highlightPerDragEnabled = enabled;
    }

    /** Grows the bars from the left (x) and from the base line (y) over the given milliseconds. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        ValueAnimator animX = ValueAnimator.ofFloat(0f, 1f);
        animX.setDuration(durationMillisX);
        animX.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        ValueAnimator animY = ValueAnimator.ofFloat(0f, 1f);
        animY.setDuration(durationMillisY);
        animY.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseY = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        phaseX = 0f;
        phaseY = 0f;
        animX.start();
        animY.start();
    }

    // ---- selection ----

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    public Highlight getHighlighted() {
        return highlighted;
    }

    /**
     * Selects the bar at position x in data set dataSetIndex (a negative index: in the first data
     * set that has a bar at x) and tells the listener; with no such bar the selection is cleared
     * and the listener told that nothing is selected.
     */
    public void highlightValue(float x, int dataSetIndex) {
        if (data != null) {
            for (int i = 0; i < data.getDataSets().size(); i++) {
                // A negative index here searches every data set for a bar at exactly x. The
                // library's highlightValue clears the selection for any index outside the data
                // sets instead.
                if (dataSetIndex >= 0 && i != dataSetIndex) {
                    continue;
                }
                for (BarEntry e : data.getDataSets().get(i).getEntries()) {
                    if (e.getX() == x) {
                        select(e, i);
                        return;
                    }
                }
            }
        }
        clearSelection();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // Each release selects the bar under the finger again, including the one already
            // highlighted. The library's tap handling clears the selection when the same bar is
            // tapped a second time.
            selectAtPixel(event.getX());
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Selects the bar whose column (half an x unit to each side of it) holds the pixel. */
    private void selectAtPixel(float px) {
        RectF content = viewPortHandler.getContentRect();
        if (content.width() <= 0 || px < content.left || px > content.right) {
            clearSelection();
            return;
        }
        float value = minX() + (px - content.left) / content.width() * (maxX() - minX());
        BarEntry best = null;
        int bestSet = -1;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            for (BarEntry e : data.getDataSets().get(i).getEntries()) {
                if (best == null || Math.abs(e.getX() - value) < Math.abs(best.getX() - value)) {
                    best = e;
                    bestSet = i;
                }
            }
        }
        if (best != null && Math.abs(best.getX() - value) <= 0.5f) {
            select(best, bestSet);
        } else {
            clearSelection();
        }
    }

    private void select(Entry e, int dataSetIndex) {
        highlighted = new Highlight(e.getX(), e.getY(), dataSetIndex, xToPixel(e.getX()), yToPixel(e.getY()));
        invalidate();
        if (selectionListener != null) {
            selectionListener.onValueSelected(e, highlighted);
        }
    }

    private void clearSelection() {
        highlighted = null;
        invalidate();
        if (selectionListener != null) {
            selectionListener.onNothingSelected();
        }
    }

    // ---- geometry ----

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float minX() {
        if (data == null) {
            return 0f;
        }
        // Without fitBars the library's x range runs from exactly the smallest to the largest x,
        // so the outer bars are cut in half at the edges. This stub pads half an x unit on each
        // side instead, so with x from 0 to 4 the range is -0.5 to 4.5 and every bar shows whole.
        return data.getXMin() - (fitBars ? data.getBarWidth() / 2f : 0.5f);
    }

    private float maxX() {
        if (data == null) {
            return 1f;
        }
        return data.getXMax() + (fitBars ? data.getBarWidth() / 2f : 0.5f);
    }

    private float yLow() {
        return data == null ? 0f : Math.min(0f, data.getYMin());
    }

    private float yHigh() {
        float high = data == null ? 1f : Math.max(0f, data.getYMax());
        return high > yLow() ? high : yLow() + 1f;
    }

    private float xToPixel(float x) {
        RectF c = viewPortHandler.getContentRect();
        float range = maxX() - minX();
        return c.left + (range == 0f ? 0.5f : (x - minX()) / range) * c.width();
    }

    private float yToPixel(float y) {
        RectF c = viewPortHandler.getContentRect();
        return c.bottom - (y - yLow()) / (yHigh() - yLow()) * c.height();
    }

    private boolean legendShown() {
        if (!legend.isEnabled() || data == null) {
            return false;
        }
        for (BarDataSet set : data.getDataSets()) {
            if (legend.getFormSize() > 0 || (set.getLabel() != null && !set.getLabel().isEmpty())) {
                return true;
            }
        }
        return false;
    }

    private void computeContentRect() {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float labelRow = dp(AXIS_TEXT_DP + 4f);
        if (xAxis.isEnabled()) {
            XAxis.XAxisPosition pos = xAxis.getPosition();
            if (pos == XAxis.XAxisPosition.BOTTOM || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                bottom -= labelRow;
            }
            if (pos == XAxis.XAxisPosition.TOP || pos == XAxis.XAxisPosition.BOTH_SIDED) {
                top += labelRow;
            }
        }
        if (legendShown()) {
            bottom -= dp(Math.max(legend.getFormSize(), AXIS_TEXT_DP) + 4f);
        }
        if (drawValueAboveBar && data != null) {
            float largest = 0f;
            for (BarDataSet set : data.getDataSets()) {
                largest = Math.max(largest, set.getValueTextSize());
            }
            top += dp(largest + 2f);
        }
        viewPortHandler.getContentRect().set(left, top, Math.max(left, right), Math.max(top, bottom));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeContentRect();
    }

    // ---- drawing ----

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        computeContentRect();
        RectF content = viewPortHandler.getContentRect();

        if (data == null || data.getDataSets().isEmpty()) {
            textPaint.setColor(Color.rgb(247, 189, 51));
            textPaint.setTextSize(dp(12f));
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }

        if (drawGridBackground) {
            barPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, barPaint);
        }

        drawYAxis(canvas, axisLeft, content.left);
        drawYAxis(canvas, axisRight, content.right);
        drawXAxis(canvas, content);

        float halfBar = data.getBarWidth() / 2f;
        float lastShownX = minX() + (maxX() - minX()) * phaseX;
        for (int i = 0; i < data.getDataSets().size(); i++) {
            BarDataSet set = data.getDataSets().get(i);
            for (BarEntry e : set.getEntries()) {
                if (e.getX() - halfBar > lastShownX) {
                    continue;
                }
                float l = xToPixel(e.getX() - halfBar);
                float r = xToPixel(e.getX() + halfBar);
                float base = yToPixel(0f);
                float end = yToPixel(e.getY() * phaseY);
                if (drawBarShadow) {
                    barPaint.setColor(Color.rgb(215, 215, 215));
                    canvas.drawRect(l, content.top, r, content.bottom, barPaint);
                }
                rect.set(l, Math.min(base, end), r, Math.max(base, end));
                barPaint.setColor(set.getColor());
                canvas.drawRect(rect, barPaint);
                if (highlighted != null && highlighted.getDataSetIndex() == i && highlighted.getX() == e.getX()) {
                    barPaint.setColor(set.getHighLightColor());
                    barPaint.setAlpha(set.getHighLightAlpha());
                    canvas.drawRect(rect, barPaint);
                    barPaint.setAlpha(255);
                }
                drawValue(canvas, set, i, e, (l + r) / 2f, rect);
            }
        }

        if (drawBorders) {
            linePaint.setColor(borderColor);
            linePaint.setStrokeWidth(dp(borderWidth));
            canvas.drawRect(content, linePaint);
        }

        if (legendShown()) {
            drawLegend(canvas);
        }
    }

    private void drawValue(Canvas canvas, BarDataSet set, int dataSetIndex, BarEntry e, float centerX, RectF bar) {
        String text = data.getValueFormatter() != null
                ? data.getValueFormatter().getFormattedValue(e.getY(), e, dataSetIndex, viewPortHandler)
                : plain(e.getY());
        float size = dp(set.getValueTextSize());
        textPaint.setTextSize(size);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        float y = drawValueAboveBar ? bar.top - dp(2f) : bar.top + size + dp(2f);
        canvas.drawText(text, centerX, y, textPaint);
    }

    private void drawXAxis(Canvas canvas, RectF content) {
        if (!xAxis.isEnabled()) {
            return;
        }
        XAxis.XAxisPosition pos = xAxis.getPosition();
        boolean bottom = pos != XAxis.XAxisPosition.TOP && pos != XAxis.XAxisPosition.TOP_INSIDE;
        boolean top = pos != XAxis.XAxisPosition.BOTTOM && pos != XAxis.XAxisPosition.BOTTOM_INSIDE;
        float size = dp(AXIS_TEXT_DP);

        if (xAxis.isDrawAxisLineEnabled() && xAxis.getAxisLineWidth() > 0) {
            linePaint.setColor(Color.GRAY);
            linePaint.setStrokeWidth(dp(xAxis.getAxisLineWidth()));
            if (bottom) {
                canvas.drawLine(content.left, content.bottom, content.right, content.bottom, linePaint);
            }
            if (top) {
                canvas.drawLine(content.left, content.top, content.right, content.top, linePaint);
            }
        }

        float step = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
        float first = (float) Math.ceil(minX() / step) * step;
        textPaint.setTextSize(size);
        textPaint.setColor(xAxis.getTextColor());
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(xAxis.getGridLineWidth()));
        for (int n = 0; first + n * step <= maxX(); n++) {
            float value = first + n * step;
            float px = xToPixel(value);
            if (xAxis.isDrawGridLinesEnabled() && xAxis.getGridLineWidth() > 0) {
                canvas.drawLine(px, content.top, px, content.bottom, linePaint);
            }
            String label = xAxis.getValueFormatter() != null
                    ? xAxis.getValueFormatter().getFormattedValue(value, xAxis)
                    : plain(value);
            if (bottom) {
                float y = pos == XAxis.XAxisPosition.BOTTOM_INSIDE ? content.bottom - dp(2f) : content.bottom + size + dp(2f);
                canvas.drawText(label, px, y, textPaint);
            }
            if (top) {
                float y = pos == XAxis.XAxisPosition.TOP_INSIDE ? content.top + size + dp(2f) : content.top - dp(2f);
                canvas.drawText(label, px, y, textPaint);
            }
        }
    }

    /** Draws an enabled y axis inside the content area, so it takes no room from the bars. */
    private void drawYAxis(Canvas canvas, YAxis axis, float atX) {
        if (!axis.isEnabled()) {
            return;
        }
        RectF content = viewPortHandler.getContentRect();
        if (axis.isDrawAxisLineEnabled() && axis.getAxisLineWidth() > 0) {
            linePaint.setColor(Color.GRAY);
            linePaint.setStrokeWidth(dp(axis.getAxisLineWidth()));
            canvas.drawLine(atX, content.top, atX, content.bottom, linePaint);
        }
        float granularity = axis.getGranularity() > 0 ? axis.getGranularity() : 1f;
        float step = (float) Math.ceil((yHigh() - yLow()) / Y_LABEL_COUNT / granularity) * granularity;
        textPaint.setTextSize(dp(AXIS_TEXT_DP));
        textPaint.setColor(axis.getTextColor());
        textPaint.setTextAlign(axis.getAxisDependency() == YAxis.AxisDependency.LEFT ? Paint.Align.LEFT : Paint.Align.RIGHT);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(dp(axis.getGridLineWidth()));
        float first = (float) Math.ceil(yLow() / step) * step;
        for (int n = 0; first + n * step <= yHigh(); n++) {
            float value = first + n * step;
            float py = yToPixel(value);
            if (axis.isDrawGridLinesEnabled() && axis.getGridLineWidth() > 0) {
                canvas.drawLine(content.left, py, content.right, py, linePaint);
            }
            String label = axis.getValueFormatter() != null
                    ? axis.getValueFormatter().getFormattedValue(value, axis)
                    : plain(value);
            float x = axis.getAxisDependency() == YAxis.AxisDependency.LEFT ? atX + dp(2f) : atX - dp(2f);
            canvas.drawText(label, x, py - dp(2f), textPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        float form = dp(legend.getFormSize());
        float size = dp(AXIS_TEXT_DP);
        float x = getPaddingLeft();
        float bottom = getHeight() - getPaddingBottom() - dp(2f);
        textPaint.setTextSize(size);
        textPaint.setColor(legend.getTextColor());
        textPaint.setTextAlign(Paint.Align.LEFT);
        for (BarDataSet set : data.getDataSets()) {
            if (form > 0) {
                barPaint.setColor(set.getColor());
                canvas.drawRect(x, bottom - form, x + form, bottom, barPaint);
                x += form + dp(4f);
            }
            String label = set.getLabel();
            if (label != null && !label.isEmpty()) {
                canvas.drawText(label, x, bottom, textPaint);
                x += textPaint.measureText(label) + dp(8f);
            }
        }
    }

    private static String plain(float value) {
        return value == (int) value ? String.valueOf((int) value) : String.format("%.1f", value);
    }
}
