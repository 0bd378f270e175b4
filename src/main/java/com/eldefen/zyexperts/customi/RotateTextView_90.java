/*
 * Draws a TextView's text turned by a fixed angle around the view's centre. Subclasses pass 180 or
 * 270 to the protected constructor.
 */
package com.eldefen.zyexperts.customi;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文字旋转90度显示（手机横持时的提示）
 */
public class RotateTextView_90 extends TextView {
	private final int degrees;

	public RotateTextView_90(Context context, AttributeSet attrs) {
		this(context, attrs, 90);
	}

	protected RotateTextView_90(Context context, AttributeSet attrs, int degrees) {
		super(context, attrs);
		this.degrees = degrees;
	}

	// 转90度或270度时宽高互换
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// For 90 or 270 degrees the text is measured with width and height swapped, then the
		// result is swapped back. For example, text measured at 300x50 takes 50x300 on screen.
		if (degrees % 180 == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		} else {
			super.onMeasure(heightMeasureSpec, widthMeasureSpec);
			setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
		}
	}

	// 以控件中心旋转后画出文字
	@Override
	protected void onDraw(Canvas canvas) {
		// TextView's own drawing is not called; only its text layout is drawn, with the current
		// text colour set on the paint first.
		Layout layout = getLayout();
		getPaint().setColor(getCurrentTextColor());
		canvas.save();
		canvas.translate(getWidth() / 2f, getHeight() / 2f);
		canvas.rotate(degrees);
		// After moving to the view centre and rotating, the layout is shifted back by half its
		// size so that it turns around its own centre.
		canvas.translate(-layout.getWidth() / 2f, -layout.getHeight() / 2f);
		layout.draw(canvas);
		canvas.restore();
	}
}
