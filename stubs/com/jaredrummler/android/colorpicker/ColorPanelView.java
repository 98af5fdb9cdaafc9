// Stand-in for the colour-picker library's ColorPanelView: a view that fills itself with one colour.
package com.jaredrummler.android.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {
    private int color = Color.BLACK;

    public ColorPanelView(Context context) {
        super(context);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Plain fill only; the library's panel also draws a border and a checkered backdrop behind
        // translucent colours.
        canvas.drawColor(color);
    }
}
