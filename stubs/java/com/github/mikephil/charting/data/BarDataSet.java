package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for MPAndroidChart 3.0.x's BarDataSet: a list of bars and their colours (the label is not drawn). */
public class BarDataSet {

    private final List<BarEntry> entries;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public BarDataSet(List<BarEntry> yVals, String label) {
        this.entries = yVals != null ? yVals : new ArrayList<BarEntry>();
    }

    /** The bars take these colours in turn. */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    /** Nothing is touched or highlighted here. */
    public void setHighLightAlpha(int alpha) {
    }

    public int getEntryCount() {
        return entries.size();
    }

    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
