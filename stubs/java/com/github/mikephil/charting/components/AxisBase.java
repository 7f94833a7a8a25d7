package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x's AxisBase. */
public abstract class AxisBase extends ComponentBase {

    /** No grid lines are drawn here. */
    public void setDrawGridLines(boolean enabled) {
    }
}
