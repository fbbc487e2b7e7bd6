// Stand-in for MPAndroidChart (com.github.mikephil.charting), which no registry here serves.
// Written from this project's calls (chart.ChartFragment, chart.formatter.*); only the members they call.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

/**
 * A pie chart: each entry is a slice whose angle is its share of the sum of all values, labelled
 * with its x value and its value. A hole in the middle shows the center text.
 */
public class PieChart extends Chart<PieData> {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float holeRadiusPercent = 50f;
    private String centerText = "";

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Radius of the hole in percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
        invalidate();
    }

    public void setCenterText(String text) {
        centerText = text;
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<Entry> entries = set.getEntries();
        float total = 0f;
        for (Entry entry : entries) {
            total += Math.abs(entry.getVal());
        }
        float pad = dp(8f);
        float radius = Math.min(getWidth(), getHeight()) / 2f - pad;
        if (total == 0f || radius <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        viewPortHandler.setContentRect(cx - radius, cy - radius, cx + radius, cy + radius);
        RectF oval = viewPortHandler.getContentRect();
        float hole = radius * holeRadiusPercent / 100f;

        Paint valuePaint = new Paint(textPaint);
        valuePaint.setTextSize(dp(set.getValueTextSize()));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setColor(Color.BLACK);
        // phaseY opens the pie clockwise from the top
        float angle = 270f;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = 360f * Math.abs(entry.getVal()) / total * phaseY;
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            double middle = Math.toRadians(angle + sweep / 2f);
            float textRadius = (radius + hole) / 2f;
            float x = cx + (float) Math.cos(middle) * textRadius;
            float y = cy + (float) Math.sin(middle) * textRadius;
            canvas.drawText(data.getXVal(entry.getXIndex()), x, y, valuePaint);
            canvas.drawText(set.getFormattedValue(entry, 0, viewPortHandler), x, y + valuePaint.getFontSpacing(), valuePaint);
            angle += sweep;
        }

        if (hole > 0f) {
            slicePaint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, hole, slicePaint);
            if (centerText != null && !centerText.isEmpty()) {
                // the text is wrapped to the width of a square inside the hole
                int width = (int) (hole * 1.4f);
                TextPaint centerPaint = new TextPaint(textPaint);
                centerPaint.setTextAlign(Paint.Align.LEFT);
                StaticLayout layout = new StaticLayout(centerText, centerPaint, Math.max(width, 1),
                        Layout.Alignment.ALIGN_CENTER, 1f, 0f, false);
                canvas.save();
                canvas.translate(cx - width / 2f, cy - layout.getHeight() / 2f);
                layout.draw(canvas);
                canvas.restore();
            }
        }
    }
}
