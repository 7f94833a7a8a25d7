/*
 * Base for analytics list rows. A subclass reports its view type and builds or rebinds a row from
 * the BarData held here, which setData can replace later.
 */
package com.elveria.app.analytics;

import android.content.Context;
import android.view.View;

import com.github.mikephil.charting.data.BarData;

/**
 * One row of the analytics chart list: holds its chart data and draws itself into a list row.
 */
public abstract class ChartItem {
    protected static final int TYPE_BARCHART = 0;

    protected BarData mChartData;

    public ChartItem(BarData chartData) {
        mChartData = chartData;
    }

    /**
     * Takes effect the next time this row's getView runs.
     */
    public void setData(BarData chartData) {
        mChartData = chartData;
    }

    /** The list view type of this row, below the list's view type count. */
    public abstract int getItemType();

    public abstract View getView(int position, View convertView, Context c);
}
