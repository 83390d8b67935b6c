/*
 * Stand-in for the options of com.zhpan.indicator's IndicatorView, a library that is not
 * served: only what the app sets.
 */
package com.zhpan.indicator.option;

public class IndicatorOptions {
    public int normalColor;
    public int selectedColor;
    public float normalWidth;
    public float selectedWidth;
    public int style;
    public int animationMode;
    public int pageCount;

    public void setColors(int normalColor, int selectedColor) {
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    public void setSelectedWidth(float selectedWidth) {
        this.selectedWidth = selectedWidth;
    }

    public void setNormalWidth(float normalWidth) {
        this.normalWidth = normalWidth;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setAnimationMode(int animationMode) {
        this.animationMode = animationMode;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
