/*
 * An EditText that, after its normal drawing, strokes a #ced6e0 hairline along its last pixel row
 * from x 0 to width minus 1; it can only be built from XML.
 */
package com.mirero.ecloud.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LineEditText extends EditText{
	
	private Paint mPaint = new Paint();
	public LineEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.parseColor("#ced6e0"));
	}
	
	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawLine(0, getHeight() -1, getWidth() -1, getHeight() - 1, mPaint);
	}
}
