/*
 * Draws a white anti-aliased outline around the view's edges to mark where the camera focuses.
 */
package com.dortevik.app.vertifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import util.memory.MemoryUtil;

/**
 * The square drawn where the camera focuses.
 */
public class VertifiFocusView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VertifiFocusView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * MemoryUtil.ratio);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The rectangle is inset by the stroke width so the stroke, which is centred on the edges,
        // stays inside the view: a 4 px stroke in a 100 px view spans 4 to 96.
        float inset = paint.getStrokeWidth();
        canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
    }
}
