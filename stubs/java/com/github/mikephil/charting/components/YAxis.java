package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x's YAxis. */
public class YAxis extends AxisBase {

    private float axisMinimum = Float.NaN;

    /** The value at the bottom of the axis (by default the lower of 0 and the data's minimum). */
    public void setAxisMinimum(float min) {
        axisMinimum = min;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }
}
