// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A view that draws chart data. Animations grow the drawing: phaseX and phaseY go from 0 to 1 and
 * each chart scales its drawing by them.
 */
public abstract class Chart<T extends ChartData<?>> extends View {

    protected T data;
    protected final ViewPortHandler viewPortHandler = new ViewPortHandler();
    protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected float phaseX = 1f;
    protected float phaseY = 1f;
    private String description = "";

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextSize(dp(10f));
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** A text drawn in the bottom right corner; "" draws none. */
    public void setDescription(String description) {
        this.description = description;
        invalidate();
    }

    public void animateY(int durationMillis) {
        animatePhase(false, durationMillis);
    }

    public void animateXY(int durationMillisX, int durationMillisY) {
        animatePhase(true, durationMillisX);
        animatePhase(false, durationMillisY);
    }

    private void animatePhase(final boolean x, int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(durationMillis);
        animator.addUpdateListener(animation -> {
            if (x) {
                phaseX = (Float) animation.getAnimatedValue();
            } else {
                phaseY = (Float) animation.getAnimatedValue();
            }
            invalidate();
        });
        animator.start();
    }

    protected float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getEntries().isEmpty()) {
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data", getWidth() / 2f, getHeight() / 2f, textPaint);
            return;
        }
        drawData(canvas);
        if (description != null && !description.isEmpty()) {
            textPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - dp(4f), getHeight() - dp(4f), textPaint);
        }
    }

    /** Draws the data, which is set and not empty. */
    protected abstract void drawData(Canvas canvas);
}
