package com.github.mikephil.charting.components;

/** Stand-in for MPAndroidChart 3.0.x's ComponentBase: a chart part that can be turned off. */
public abstract class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
