/*
 * Draws the text turned 270 degrees, using the rotation in RotateTextView_90.
 */
package com.eldefen.zyexperts.customi;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 文字旋转270度显示
 */
public class RotateTextView_270 extends RotateTextView_90 {

	public RotateTextView_270(Context context, AttributeSet attrs) {
		super(context, attrs, 270);
	}
}
