/*
 * Adds nothing to FramePoint_choose.
 */
package com.eldefen.zyexperts.point;

import android.app.Activity;

/**
 * 积分提示框，与FramePoint_choose相同
 */
public class FramePoint_two extends FramePoint_choose {

	public FramePoint_two(Activity activity) {
		super(activity);
	}
}
