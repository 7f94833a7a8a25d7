package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x's Legend: the data sets' labels and colours. */
public class Legend extends ComponentBase {
}
