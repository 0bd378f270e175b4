/*
 * Tests the deposit screen, which fetches the user's order from the site server in the background
 * and shows it. It pays only after the protocol box is ticked, through a popup of payment choices.
 * BCPay.setResult decides what a payment returns, and the outcome shows in a toast, in whether the
 * screen finishes, and in RegularIP.change.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.eldefen.zyexperts.bean.RegularIP;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.beecloud.BCPay;

@RunWith(RobolectricTestRunner.class)
public class DepositTest extends Phone {

	/**
	 * Resets the payment result after each test so a success set by one test cannot reach the
	 * next.
	 */
	@After
	public void unpaid() {
		BCPay.setResult("FAIL");
	}

	private static String text(DepositActivity deposit, int id) {
		return ((TextView) deposit.findViewById(id)).getText().toString();
	}

	/** The deposit screen with the user's order on the server, read and shown. */
	private DepositActivity depositWithOrder() throws Exception {
		// The server serves files from the temporary site folder, so writing order.aspx there
		// supplies the order the screen reads.
		write(new File(site.getRoot(), "zyexpert/Web/WebAndroid/Index/order.aspx"),
				"[{\"orderfee\":\"1234\",\"title\":\"专家保证金\",\"ordercode\":\"D20261215001\"}]");
		DepositActivity deposit = open(DepositActivity.class, "缴纳保证金", "Index/order.aspx?useruid=42");
		// The order arrives off the main thread, so the test polls until the money text is filled.
		waitFor(() -> text(deposit, R.id.tv_deposit_money).length() > 0);
		return deposit;
	}

	/**
	 * Ticks the protocol box, confirms, and clicks one choice in the popup that opens; way is the
	 * id of that choice in the popup's content view.
	 */
	private static PopupWindow payWith(DepositActivity deposit, int way) {
		((CheckBox) deposit.findViewById(R.id.et_register_check_id)).setChecked(true);
		deposit.findViewById(R.id.btn_yes).performClick();
		PopupWindow popup = shadowOf((Application) app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(way).performClick();
		return popup;
	}

	@Test
	public void theServersOrderIsShownAndNoOrderLeavesTheViewsAndPaysNothing() throws Exception {
		DepositActivity deposit = depositWithOrder();
		assertEquals("缴纳保证金", text(deposit, R.id.tv_deposit));
		// The fee is kept in hundredths, so "1234" is shown as 12.34.
		assertEquals("￥12.34元", text(deposit, R.id.tv_deposit_money));
		assertEquals("专家保证金", text(deposit, R.id.tv_shoping));
		assertEquals("D20261215001", text(deposit, R.id.tv_number));

		DepositActivity none = open(DepositActivity.class, "缴纳保证金", "Index/none.aspx");
		// With no order file there is nothing to wait for, so the test sleeps briefly, runs the
		// main looper, and then checks that the views stayed empty and that paying does nothing.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(none, R.id.tv_deposit_money));
		assertEquals("", text(none, R.id.tv_number));
		payWith(none, R.id.ll_ali);
		payWith(none, R.id.ll_wx);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertFalse(none.isFinishing());
	}

	@Test
	public void payingWaitsForTheProtocolToBeAgreedAndTheProtocolOpens() throws Exception {
		DepositActivity deposit = depositWithOrder();
		deposit.findViewById(R.id.btn_yes).performClick();
		assertEquals("请阅读协议条款", ShadowToast.getTextOfLatestToast());
		// Without the ticked box only a toast appears and no popup opens.
		assertEquals(null, shadowOf((Application) app()).getLatestPopupWindow());
		((CheckBox) deposit.findViewById(R.id.et_register_check_id)).setChecked(true);
		deposit.findViewById(R.id.btn_yes).performClick();
		assertTrue(shadowOf((Application) app()).getLatestPopupWindow().isShowing());

		deposit.findViewById(R.id.btn_protocol).performClick();
		ReadProcotolActivity protocol = Robolectric.buildActivity(
				ReadProcotolActivity.class, shadowOf(deposit).getNextStartedActivity()).setup().get();
		assertEquals(RegularIP.static_ip + "/zyexpert/Web/WebAndroid/Index/PayProtocol.aspx",
				loaded(protocol, R.id.wv_read));
	}

	@Test
	public void weChatIsMissingAndAnUnpaidAlipayLeavesTheScreenOpen() throws Exception {
		DepositActivity deposit = depositWithOrder();
		PopupWindow popup = payWith(deposit, R.id.ll_wx);
		// The ll_wx choice closes the popup, toasts that the app it needs is missing, and leaves
		// no progress dialog showing.
		assertFalse(popup.isShowing());
		assertEquals("您尚未安装微信或者安装的微信版本不支持", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		payWith(deposit, R.id.ll_ali);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("支付失败"));
		assertFalse(deposit.isFinishing());
		// A failed payment leaves change at the "1" that Phone sets.
		assertEquals("1", RegularIP.change);
	}

	@Test
	public void aPaidAlipayClosesTheScreenAndMarksTheHomeForReload() throws Exception {
		BCPay.setResult("SUCCESS");
		DepositActivity deposit = depositWithOrder();
		payWith(deposit, R.id.ll_ali);
		assertEquals("用户支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(deposit.isFinishing());
		// Change "2" is the value that makes OneActivity reload on its next resume.
		assertEquals("2", RegularIP.change);
	}
}
