package com.eldefen.zyexperts.customi;

import android.content.Context;
import android.graphics.Canvas;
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

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(degrees, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
