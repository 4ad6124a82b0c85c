/*
 * An EditText that draws a white underline along its bottom edge over its normal rendering; only
 * the XML constructor exists.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditNoBottomText extends EditText {
    
    private Paint mPaint = new Paint();

    public LineEditNoBottomText(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        mPaint.setStyle(Paint.Style.STROKE);      //设置画笔为线性
        mPaint.setColor(Color.WHITE);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        // The default stroke width of 0 gives a one-pixel hairline, e.g. from (0, 47) to (299, 47)
        // in a 300 by 48 view.
        super.onDraw(canvas);           //调用父类绘制
        //起点坐标 x,y；        终点坐标x,y 
        canvas.drawLine(0, getHeight()-1, getWidth()-1, getHeight()-1, mPaint);
    }
}
