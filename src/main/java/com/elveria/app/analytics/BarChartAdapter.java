/*
 * Draws one titled bar chart row in a list. A recycled row keeps its chart and only gets the title
 * and the data held by ChartItem again.
 */
package com.elveria.app.analytics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import billions.subs.mager.R;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;

/**
 * A titled bar chart row; until its data arrives the chart shows the chart's no-data text.
 */
public class BarChartAdapter extends ChartItem {
    String title;

    public BarChartAdapter(BarData chartData, Context c, String title) {
        super(chartData);
        this.title = title;
    }

    @Override
    public int getItemType() {
        return TYPE_BARCHART;
    }

    @Override
    public View getView(int position, View convertView, Context c) {
        ViewHolder holder;
        // Styling runs only when a row is inflated; recycled rows keep it.
        if (convertView == null) {
            convertView = LayoutInflater.from(c).inflate(R.layout.item_bar_chart, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.tv_chart_title);
            holder.chart = convertView.findViewById(R.id.bar_chart);
            holder.chart.getDescription().setEnabled(false);
            holder.chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
            holder.chart.getXAxis().setDrawGridLines(false);
            holder.chart.getAxisLeft().setAxisMinimum(0f);
            holder.chart.getAxisRight().setEnabled(false);
            holder.chart.setFitBars(true);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(title);
        // Rebound on every call, so a recycled row never keeps another item's data.
        holder.chart.setData(mChartData);
        return convertView;
    }

    /**
     * Kept as the row's view tag, so findViewById runs only on inflation.
     */
    static class ViewHolder {
        TextView title;
        BarChart chart;
    }
}
