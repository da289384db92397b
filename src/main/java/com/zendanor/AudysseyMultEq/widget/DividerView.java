/*
 * Draws one dashed line through the middle of the view, either across or down. Gap, dash length,
 * thickness and orientation come from XML attributes, with built-in defaults. The constructor
 * builds the dashed Paint once, and onDraw reuses it on every draw.
 */
package com.zendanor.AudysseyMultEq.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zendanor.AudysseyMultEq.R;

public class DividerView extends View {
    public static int ORIENTATION_HORIZONTAL = 0;
    public static int ORIENTATION_VERTICAL = 1;
    
    private Paint mPaint;
    private int orientation;
    
    public DividerView(Context context) {
        this(context, null);
    }
    
    public DividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // These pixel defaults apply whenever the layout leaves an attribute out, and also when
        // attrs is null from the one-argument constructor.
        int dashGap = 5;
        int dashLength = 5;
        int dashThickness = 3;
        int dashColor;
        
        // The colour is fixed to white, because no attribute is read for it.
        dashColor = Color.parseColor("#ffffff");
        
        Resources.Theme theme = context.getTheme();
    
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.DividerView, 0, 0);
        try {
            dashGap = a.getDimensionPixelSize(R.styleable.DividerView_dashGap, dashGap);
            dashLength = a.getDimensionPixelSize(R.styleable.DividerView_dashLength, dashLength);
            dashThickness = a.getDimensionPixelSize(R.styleable.DividerView_dashThickness, dashThickness);
            orientation = a.getInt(R.styleable.DividerView_orientation, ORIENTATION_HORIZONTAL);
        } finally {
            // Recycling in finally returns the TypedArray to the pool even if one of the reads
            // above throws.
            a.recycle();
        }
        
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(dashColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dashThickness);
        // The intervals alternate drawn and skipped lengths, so the defaults of 5 and 5 give a 5px
        // dash, then a 5px gap, and repeat.
        mPaint.setPathEffect(new DashPathEffect(new float[]{dashLength,dashGap}, 0));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Any orientation other than 0 falls to the vertical branch, not only
        // ORIENTATION_VERTICAL.
        if (orientation == ORIENTATION_HORIZONTAL) {
            // Halving the height centres the line, so a 10px-high view draws at y = 5.
            float y = getHeight() * 0.5f;
            canvas.drawLine(0, y, getWidth(), y, mPaint);
            
        } else {
            float x = getWidth() * 0.5f;
            canvas.drawLine(x, 0, x, getHeight(), mPaint);
        }
    }
}
