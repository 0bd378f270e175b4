/*
 * Draws the text turned 180 degrees, using the rotation in RotateTextView_90.
 */
package com.eldefen.zyexperts.customi;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 文字旋转180度显示
 */
public class RotateTextView_180 extends RotateTextView_90 {

	public RotateTextView_180(Context context, AttributeSet attrs) {
		super(context, attrs, 180);
	}
}
