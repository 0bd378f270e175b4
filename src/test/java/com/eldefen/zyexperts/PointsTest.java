/*
 * Robolectric tests of the points dialog that page calls raise: its message shows the given text,
 * and its positive button closes both the dialog and the screen. One test also checks that
 * TowActivity reloads its page once on resume after a points call, and that another points call
 * finishes an open TowActivity.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.eldefen.zyexperts.bean.RegularIP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PointsTest extends Phone {

	/** The points dialog shows the text; its button closes it and the screen. */
	private static void confirm(Activity screen, String text) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(text, ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		// Checked before the click so that the finishing asserted afterwards is caused by the
		// button.
		assertFalse(screen.isFinishing());
		dialog.findViewById(R.id.positiveButton).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void chooseShowsThePointsThenTowReloadsOnce() {
		logIn("42");
		// The address ends in uid= so that the reload can be seen appending the logged-in uid, 42.
		TowActivity tow = open(TowActivity.class, "行业", "trade.aspx?uid=");
		pageFinished(tow, R.id.wv_tow);
		ChooseActivity choose = open(ChooseActivity.class, "选择行业", "c.aspx");
		choose.findViewById(R.id.rb_choose).performClick();
		((ChooseActivity.JsInteration) page(choose, R.id.wv_choose, "other_again")).newtow_point("积分+10");
		confirm(choose, "积分+10");

		// The first resume after the points call reloads the full address with the uid; once that
		// page has finished, a second resume only runs sayHello, so the reload happens once.
		tow.onResume();
		assertEquals(RegularIP.static_ip1 + "trade.aspx?uid=42", loaded(tow, R.id.wv_tow));
		pageFinished(tow, R.id.wv_tow);
		tow.onResume();
		assertEquals("javascript:sayHello()", loaded(tow, R.id.wv_tow));
	}

	@Test
	public void threePageTowPointShowsThePoints() {
		ThreePageActivity threePage = open(ThreePageActivity.class, "发帖", "post.aspx");
		((ThreePageActivity.JsInteration) page(threePage, R.id.wv_three_page, "other_point")).tow_point("积分+3");
		confirm(threePage, "积分+3");
	}

	@Test
	public void threePageOnePointClosesTowAndShowsThePoints() {
		TowActivity tow = open(TowActivity.class, "设置", "set.aspx");
		ThreePageActivity threePage = open(ThreePageActivity.class, "发帖", "post.aspx");
		((ThreePageActivity.JsInteration) page(threePage, R.id.wv_three_page, "other_Fourpage")).one_point("积分+5");
		// The one_point call must finish the TowActivity opened earlier, before its own dialog is
		// confirmed.
		assertTrue(tow.isFinishing());
		confirm(threePage, "积分+5");
	}
}
