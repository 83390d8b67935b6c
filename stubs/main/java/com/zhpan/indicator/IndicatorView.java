/*
 * Stand-in for com.zhpan.indicator's IndicatorView, a library that is not served: a row of one
 * dot per page in the normal colour, the current page's dot wider and in the selected colour.
 */
package com.zhpan.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zhpan.indicator.option.IndicatorOptions;

public class IndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private IndicatorOptions options = new IndicatorOptions();
    private int currentPage;

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorOptions(IndicatorOptions options) {
        this.options = options;
        invalidate();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = getHeight();
        float gap = options.normalWidth / 2;
        float x = 0;
        for (int i = 0; i < options.pageCount; i++) {
            float width = i == currentPage ? options.selectedWidth : options.normalWidth;
            paint.setColor(i == currentPage ? options.selectedColor : options.normalColor);
            canvas.drawRoundRect(x, 0, x + width, height, height / 2, height / 2, paint);
            x += width + gap;
        }
    }
}
