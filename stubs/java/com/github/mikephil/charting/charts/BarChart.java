package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.Locale;

/**
 * Stand-in for MPAndroidChart 3.0.x's BarChart: a View that draws plain bars from the data it is
 * given. The x range runs over the entries' x values (half a slot each side), the y range from the
 * left axis minimum (default: the lower of 0 and the data) to the highest bar; the x axis line and
 * the top value are drawn, with the x labels at the ends and the description at the bottom right
 * when enabled. There is no touch, zoom or highlight here.
 */
public class BarChart extends View {

    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint barPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private BarData data;
    private final String noDataText = "No chart data available.";
    private boolean fitBars;

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(10 * density);
        textPaint.setColor(Color.DKGRAY);
        linePaint.setColor(Color.GRAY);
        linePaint.setStrokeWidth(density);
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    /**
     * onDraw never reads the right axis, so nothing is drawn for it, although MPAndroidChart draws
     * right-axis labels by default.
     */
    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Bars are always drawn whole inside the chart here. */
    public void setFitBars(boolean enabled) {
        fitBars = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineHeight = textPaint.getTextSize() * 1.4f;
        if (data == null || entryCount() == 0) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0f, maxY = 0f;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                minY = Math.min(minY, e.getY());
                maxY = Math.max(maxY, e.getY());
            }
        }
        if (!Float.isNaN(axisLeft.getAxisMinimum())) minY = axisLeft.getAxisMinimum();
        if (maxY <= minY) maxY = minY + 1f;
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float top = getPaddingTop() + lineHeight;
        float bottom = getHeight() - getPaddingBottom() - 2 * lineHeight;
        float slotStart = minX - 0.5f;
        float slots = maxX - minX + 1f;
        float xScale = (right - left) / slots;
        float yScale = (bottom - top) / (maxY - minY);
        float baseline = bottom - (Math.max(0f, minY) - minY) * yScale;

        for (int s = 0; s < data.getDataSetCount(); s++) {
            BarDataSet set = data.getDataSetByIndex(s);
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float center = left + (e.getX() - slotStart) * xScale;
                float half = data.getBarWidth() * xScale / 2f;
                float valueTop = bottom - (e.getY() - minY) * yScale;
                barPaint.setColor(set.getColor(i));
                canvas.drawRect(center - half, Math.min(valueTop, baseline), center + half,
                        Math.max(valueTop, baseline), barPaint);
            }
        }

        // The position set on XAxis is never read, so the line and end labels always sit at the
        // bottom, although MPAndroidChart's default position is the top.
        if (xAxis.isEnabled()) {
            canvas.drawLine(left, bottom, right, bottom, linePaint);
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(minX), left, bottom + lineHeight, textPaint);
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(format(maxX), right, bottom + lineHeight, textPaint);
        }
        if (axisLeft.isEnabled()) {
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(format(maxY), left, top - lineHeight / 4, textPaint);
        }
        float footer = getHeight() - getPaddingBottom() - lineHeight / 4;
        if (description.isEnabled() && description.getText() != null) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description.getText(), right, footer, textPaint);
        }
    }

    private int entryCount() {
        int count = 0;
        for (int s = 0; s < data.getDataSetCount(); s++) {
            count += data.getDataSetByIndex(s).getEntryCount();
        }
        return count;
    }

    private static String format(float value) {
        return value == (long) value ? Long.toString((long) value) : String.format(Locale.US, "%.1f", value);
    }
}
