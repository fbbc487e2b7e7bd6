// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/**
 * A bar chart with horizontal bars: the x labels run down the left side, one slot each, and each
 * entry's bar runs from zero to its value, with the value written at its end. The value axis is
 * labelled at the top by the left axis and at the bottom by the right axis.
 */
public class HorizontalBarChart extends Chart<BarData> {

    private static final int AXIS_STEPS = 4;

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();

    public HorizontalBarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        gridPaint.setColor(Color.LTGRAY);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    @Override
    protected void drawData(Canvas canvas) {
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getEntries();
        int slots = data.getXVals().size();
        float min = 0f;
        float max = 0f;
        for (BarEntry entry : entries) {
            slots = Math.max(slots, entry.getXIndex() + 1);
            min = Math.min(min, entry.getVal());
            max = Math.max(max, entry.getVal());
        }
        if (max == min) {
            max = min + 1f;
        }

        Paint valuePaint = new Paint(textPaint);
        valuePaint.setTextSize(dp(set.getValueTextSize()));
        float pad = dp(4f);
        float lineHeight = textPaint.getFontSpacing();
        float labelWidth = 0f;
        for (String label : data.getXVals()) {
            labelWidth = Math.max(labelWidth, textPaint.measureText(label));
        }
        float valueWidth = 0f;
        for (BarEntry entry : entries) {
            valueWidth = Math.max(valueWidth, valuePaint.measureText(set.getFormattedValue(entry, 0, viewPortHandler)));
        }
        float left = pad + labelWidth + pad + (min < 0 ? valueWidth + pad : 0f);
        viewPortHandler.setContentRect(left, pad + lineHeight + pad,
                getWidth() - pad - valueWidth - pad, getHeight() - pad - 2 * lineHeight - pad);
        RectF content = viewPortHandler.getContentRect();

        // value axis: grid lines with the left axis' labels above and the right axis' below
        textPaint.setTextAlign(Paint.Align.CENTER);
        for (int step = 0; step <= AXIS_STEPS; step++) {
            float value = min + (max - min) * step / AXIS_STEPS;
            float x = content.left + content.width() * step / AXIS_STEPS;
            canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
            canvas.drawText(axisLeft.getFormattedLabel(value), x, content.top - pad, textPaint);
            canvas.drawText(axisRight.getFormattedLabel(value), x, content.bottom + lineHeight, textPaint);
        }

        // x labels, skipping some where they would crowd unless a skip count was set
        float slotHeight = content.height() / slots;
        int skip = xAxis.getLabelsToSkip() >= 0 ? xAxis.getLabelsToSkip()
                : Math.max(0, (int) Math.ceil(lineHeight / slotHeight) - 1);
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < slots; i += skip + 1) {
            canvas.drawText(data.getXVal(i), pad + labelWidth,
                    content.top + slotHeight * (i + 0.5f) + lineHeight / 3f, textPaint);
        }

        // bars: phaseX reveals the entries in turn, phaseY grows their length
        float zero = content.left + content.width() * (0f - min) / (max - min);
        float space = slotHeight * set.getBarSpacePercent() / 100f / 2f;
        int shown = Math.round(entries.size() * phaseX);
        for (int j = 0; j < shown; j++) {
            BarEntry entry = entries.get(j);
            float end = zero + content.width() * entry.getVal() * phaseY / (max - min);
            float top = content.top + slotHeight * entry.getXIndex();
            barPaint.setColor(set.getColor(j));
            canvas.drawRect(Math.min(zero, end), top + space, Math.max(zero, end), top + slotHeight - space, barPaint);
            boolean negative = entry.getVal() < 0;
            valuePaint.setTextAlign(negative ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(set.getFormattedValue(entry, 0, viewPortHandler), end + (negative ? -pad : pad),
                    top + slotHeight / 2f + valuePaint.getTextSize() / 3f, valuePaint);
        }
    }
}
