/*
 * Drives the app's screens under Robolectric against the site server that Phone starts. It checks
 * which address each WebView loads, how each screen reacts to load errors and connectivity, and
 * which screen each page callback starts. Page callbacks are called directly on the objects
 * registered under JavaScript names, and started screens are read back in order from the shadow
 * activity. The static RegularIP fields carry the uid and the change flag between screens, so
 * several tests check them after a call.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest extends Phone {

	/** A screen, the address it loads for again "p.aspx?u=" after logIn("42"), and its views. */
	private static final Object[][] SCREENS = {
			{ MainActivity.class, "/zyexpert/Web/WebAndroid/login.aspx", R.id.wv_login, R.id.btn_main, R.id.iv_main, 0 },
			{ OneActivity.class, "/zyexpert/Web/WebAndroid/index.aspx?useruid=42", R.id.wv_home_page, R.id.btn_one, R.id.iv_one, 0 },
			{ TowActivity.class, "p.aspx?u=42", R.id.wv_tow, R.id.btn_tow, R.id.iv_tow, R.id.rb_tow },
			{ ThreeActivity.class, "p.aspx?u=42", R.id.wv_three, R.id.btn_three, R.id.iv_three, R.id.imv_three },
			{ FourActivity.class, "p.aspx?u=42", R.id.wv_four, R.id.btn_four, R.id.iv_four, R.id.imv_four },
			{ ThreePageActivity.class, "p.aspx?u=42", R.id.wv_three_page, R.id.btn_three_page, R.id.iv_three_page, R.id.imv_three_page },
			{ ChooseActivity.class, "p.aspx?u=42", R.id.wv_choose, R.id.btn_choose, R.id.iv_choose, R.id.imv_choose_back },
			{ CategoinesActivity.class, "p.aspx?u=", R.id.wv_categonies, R.id.btn_cat_1, R.id.iv_cat, R.id.imv_cat },
			{ QualificationActivity.class, "p.aspx?u=", R.id.wv_qua, R.id.btn_qua, R.id.iv_qua, R.id.imv_qua },
			{ NowQualificationActivity.class, "p.aspx?u=", R.id.wv_now_qua, R.id.btn_now, R.id.iv_now, R.id.imv_now_qua },
			{ LoseActivity.class, "p.aspx?u=", R.id.wv_lose, R.id.btn_lose, R.id.iv_lose, R.id.imv_lose },
			{ PasswordActivity.class, "p.aspx?u=", R.id.wv_password, R.id.btn_password, R.id.iv_password, R.id.imv_password },
			{ SignUpActivity.class, "p.aspx?u=", R.id.wv_sign_up, R.id.btn_sign, R.id.iv_sign, R.id.imv_sign_up },
			{ ProtocolActivity.class, "p.aspx?u=", R.id.wv_protocol, R.id.btn_pro, R.id.iv_pro, R.id.imv_protocol },
			{ ReadProcotolActivity.class, "/zyexpert/Web/WebAndroid/Index/PayProtocol.aspx", R.id.wv_read, R.id.btn_read, R.id.iv_read, R.id.imv_read },
	};

	/**
	 * A tail starting with a slash is joined to the server root, and any other tail to the
	 * WebAndroid folder. For example, "p.aspx?u=42" becomes static_ip1 + "p.aspx?u=42", where
	 * Phone sets static_ip1 to the root plus "/zyexpert/Web/WebAndroid/".
	 */
	private static String address(Object[] screen) {
		String tail = (String) screen[1];
		return tail.startsWith("/") ? RegularIP.static_ip + tail : RegularIP.static_ip1 + tail;
	}

	/**
	 * Every row gets the same title and again value, so the only difference between the expected
	 * tails is whether the screen appends RegularIP.uid. Column 0 is held as Object, hence the
	 * unchecked cast.
	 */
	@SuppressWarnings("unchecked")
	private static Activity open(Object[] screen) {
		return open((Class<? extends Activity>) screen[0], "页面", "p.aspx?u=");
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so successive calls walk the screens a
	 * test started, in order, and each must match the expected class name.
	 */
	private static Intent next(Activity screen, Class<?> expected) {
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void loginScreenAnswersThePage() {
		MainActivity main = open(MainActivity.class, null, null);
		assertEquals(RegularIP.static_ip + "/zyexpert/Web/WebAndroid/login.aspx", loaded(main, R.id.wv_login));
		// The loading dialog stays up until the WebView client reports the page finished.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		pageFinished(main, R.id.wv_login);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// nohttp answers the page by loading btn_val with '1' while online and '0' after
		// online(false).
		MainActivity.JsInteration page = page(main, R.id.wv_login, "other_point");
		page.nohttp();
		assertEquals("javascript:btn_val('1')", loaded(main, R.id.wv_login));
		online(false);
		page.nohttp();
		assertEquals("javascript:btn_val('0')", loaded(main, R.id.wv_login));
		page.toast_lose();
		assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
		page.point("积分+5");
		assertEquals("积分+5", ShadowToast.getTextOfLatestToast());

		// Each page call must start exactly the named screen, passing the page's title and address
		// as the "title" and "again" extras.
		page.forgetPassword("找回密码", "pw.aspx");
		Intent intent = next(main, PasswordActivity.class);
		assertEquals("找回密码", intent.getStringExtra("title"));
		assertEquals("pw.aspx", intent.getStringExtra("again"));
		page.sign("注册", "s.aspx");
		assertEquals("s.aspx", next(main, SignUpActivity.class).getStringExtra("again"));
		page.login_review("资格", "n.aspx");
		assertEquals("n.aspx", next(main, NowQualificationActivity.class).getStringExtra("again"));
		page.login_review_lost("审核", "l.aspx");
		assertEquals("l.aspx", next(main, LoseActivity.class).getStringExtra("again"));
		page.login_success_classify("分类", "c.aspx");
		assertEquals("分类", next(main, CategoinesActivity.class).getStringExtra("title"));
	}

	/** Calls the page's method as the WebView does, on its bridge thread. */
	private static void fromBridge(Runnable call) throws Exception {
		// join waits for the call to return, so anything it loaded directly would already show.
		// Only work it posted to the main looper is still pending.
		Thread bridge = new Thread(call, "JavaBridge");
		bridge.start();
		bridge.join();
	}

	@Test
	public void theNetworkChecksAnswerThePageOnTheUiThread() throws Exception {
		MainActivity main = open(MainActivity.class, null, null);
		MainActivity.JsInteration login = page(main, R.id.wv_login, "other_point");
		fromBridge(login::nohttp);
		// Right after the bridge call the WebView still shows the login address. The answer
		// appears only once the main looper runs, which shows nohttp posts its load to the UI
		// thread.
		assertEquals(RegularIP.static_ip + "/zyexpert/Web/WebAndroid/login.aspx", loaded(main, R.id.wv_login));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:btn_val('1')", loaded(main, R.id.wv_login));

		// Offline, the home page's nohttp_tow answers with order('0') the same way.
		online(false);
		OneActivity one = open(OneActivity.class, null, null);
		OneActivity.JsInteration home = page(one, R.id.wv_home_page, "other_point");
		fromBridge(home::nohttp_tow);
		assertTrue(loaded(one, R.id.wv_home_page).contains("index.aspx"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:order('0')", loaded(one, R.id.wv_home_page));
	}

	@Test
	public void loggingInStoresTheUidForLaterAddressesAndLoggingOutRemovesIt() {
		MainActivity main = open(MainActivity.class, null, null);
		MainActivity.JsInteration login = page(main, R.id.wv_login, "other_forgetpassword");
		// login_homepage keeps the uid in RegularIP.uid, closes the login screen and starts
		// OneActivity, and later screens append that uid to their addresses.
		login.login_homepage("42");
		assertEquals("42", RegularIP.uid);
		assertTrue(main.isFinishing());
		next(main, OneActivity.class);

		OneActivity one = open(OneActivity.class, null, null);
		assertEquals(RegularIP.static_ip + "/zyexpert/Web/WebAndroid/index.aspx?useruid=42",
				loaded(one, R.id.wv_home_page));
		TowActivity tow = open(TowActivity.class, "设置", "set.aspx?uid=");
		assertEquals(RegularIP.static_ip1 + "set.aspx?uid=42", loaded(tow, R.id.wv_tow));

		TowActivity.JsInteration page = page(tow, R.id.wv_tow, "other_threepage");
		// three_userback returns to the login and clears both the static uid and the stored
		// "useruid" preference, so the next screen's address ends with an empty uid.
		page.three_userback();
		next(tow, MainActivity.class);
		assertEquals("", RegularIP.uid);
		assertEquals("", new SharedPreferencesInformation(app()).getInformation().get("useruid"));
		ThreeActivity three = open(ThreeActivity.class, "设置", "set.aspx?uid=");
		assertEquals(RegularIP.static_ip1 + "set.aspx?uid=", loaded(three, R.id.wv_three));
	}

	@Test
	public void everyScreenGoesOfflineOnALoadErrorAndRetriesOnlyWhenOnline() throws Exception {
		// Logging in first makes the rows whose screens append the uid load the "u=42" addresses.
		logIn("42");
		for (Object[] row : SCREENS) {
			Activity screen = open(row);
			int frame = (Integer) row[2];
			View retry = screen.findViewById((Integer) row[3]);
			View offlineImage = screen.findViewById((Integer) row[4]);
			String address = address(row);
			// Each assertion names the screen's class, so a failure shows which row broke.
			assertEquals(row[0].toString(), address, loaded(screen, frame));
			assertEquals(View.GONE, retry.getVisibility());

			// A load error hides the WebView's frame and shows the offline picture and the retry
			// button.
			shadowOf(web(screen, frame)).getWebViewClient().onReceivedError(web(screen, frame), -2,
					"offline", address);
			assertEquals(View.GONE, screen.findViewById(frame).getVisibility());
			assertEquals(View.VISIBLE, offlineImage.getVisibility());
			assertEquals(View.VISIBLE, retry.getVisibility());

			// While offline, the retry button only toasts; it neither reloads nor hides itself.
			online(false);
			retry.performClick();
			assertEquals("请检查你的手机是否联网", ShadowToast.getTextOfLatestToast());
			assertEquals(address, loaded(screen, frame));
			assertEquals(View.VISIBLE, retry.getVisibility());

			online(true);
			// Going back online and finishing a page does not by itself clear the offline state;
			// only a retry does.
			shadowOf(web(screen, frame)).getWebViewClient().onPageFinished(web(screen, frame), address);
			assertEquals(View.VISIBLE, retry.getVisibility());
			retry.performClick();
			// An error after a retry keeps the offline state through the following page-finished
			// call, so the error has to be remembered until that page ends.
			shadowOf(web(screen, frame)).getWebViewClient().onReceivedError(web(screen, frame), -2,
					"offline", address);
			pageFinished(screen, frame);
			assertEquals(row[0].toString(), View.VISIBLE, retry.getVisibility());
			assertEquals(View.GONE, screen.findViewById(frame).getVisibility());
			// A retry while online reloads the row's address. A page that then finishes without an
			// error shows the WebView again and hides the picture and the button.
			retry.performClick();
			assertEquals(row[0].toString(), address, loaded(screen, frame));
			pageFinished(screen, frame);
			assertEquals(View.VISIBLE, screen.findViewById(frame).getVisibility());
			assertEquals(View.GONE, offlineImage.getVisibility());
			assertEquals(View.GONE, retry.getVisibility());
		}
	}

	@Test
	public void everyScreenClosesOnItsBackButtonAndOpensTheLoginOnLogin() throws Exception {
		for (Object[] row : SCREENS) {
			// Column 5 is 0 for screens without a back button; every other screen must finish when
			// that button is clicked.
			if ((Integer) row[5] != 0) {
				Activity screen = open(row);
				screen.findViewById((Integer) row[5]).performClick();
				assertTrue(row[0].toString(), screen.isFinishing());
			}
			Activity screen = open(row);
			Object page = page(screen, (Integer) row[2], "other_login");
			// MainActivity is skipped once its page object is fetched, so only the other screens
			// are checked for returning to the login.
			if (screen instanceof MainActivity) {
				continue;
			}
			// Each screen's page object has its own class, so login is looked up and called by
			// reflection.
			page.getClass().getMethod("login").invoke(page);
			next(screen, MainActivity.class);
			assertTrue(row[0].toString(), screen.isFinishing());
		}
	}

	@Test
	public void aDoubleBackPressWithinTwoSecondsClosesEveryRegisteredScreen() throws Exception {
		// ProtocolActivity is opened too and must stay open, so the exit closes only OneActivity
		// and TowActivity, not every open screen.
		OneActivity one = open(OneActivity.class, null, null);
		TowActivity tow = open(TowActivity.class, "设置", "set.aspx");
		ProtocolActivity protocol = open(ProtocolActivity.class, "协议", "p.aspx");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

		assertTrue(one.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// Waiting 2100 ms lets the two-second window lapse, so the next press counts as a first
		// press again and shows the same toast instead of exiting.
		Thread.sleep(2100);
		ShadowToast.reset();
		one.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(one.isFinishing());

		// A press within two seconds of the previous one exits.
		one.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(one.isFinishing());
		assertTrue(tow.isFinishing());
		assertFalse(protocol.isFinishing());

		// The login screen also exits on a double press.
		MainActivity main = open(MainActivity.class, null, null);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		main.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void pageCallsMoveBetweenTheScreens() {
		logIn("42");
		OneActivity one = open(OneActivity.class, null, null);
		// Each page object is fetched under the name its screen registers it with, and each
		// callback must start the named screen with the title in that screen's own extra key.
		OneActivity.JsInteration onePage = page(one, R.id.wv_home_page, "other_towpage");
		onePage.tow_page("个人信息", "me.aspx?uid=");
		Intent intent = next(one, TowActivity.class);
		assertEquals("个人信息", intent.getStringExtra("towalltitle"));
		assertEquals("me.aspx?uid=", intent.getStringExtra("again"));
		onePage.margin_payment("保证金", "pay.aspx");
		assertEquals("保证金", next(one, DepositActivity.class).getStringExtra("moneytitle"));

		TowActivity tow = open(TowActivity.class, "设置", "set.aspx");
		TowActivity.JsInteration towPage = page(tow, R.id.wv_tow, "other_threepage");
		towPage.self("行业", "c.aspx");
		assertEquals("行业", next(tow, ChooseActivity.class).getStringExtra("choosetitle"));
		towPage.three_page_towparameter("修改昵称", "n.aspx");
		assertEquals("修改昵称", next(tow, ThreeActivity.class).getStringExtra("threealltitle"));
		towPage.postal("发帖", "post.aspx");
		assertEquals("post.aspx", next(tow, ThreePageActivity.class).getStringExtra("again"));
		towPage.tow_assign();
		next(tow, OneActivity.class);
		// scal passes the picture URL to PhotoActivity under "photourl".
		towPage.scal("http://pic/1.jpg");
		assertEquals("http://pic/1.jpg", next(tow, PhotoActivity.class).getStringExtra("photourl"));

		ThreeActivity three = open(ThreeActivity.class, "问答", "q.aspx");
		ThreeActivity.JsInteration threePage = page(three, R.id.wv_three, "other_Fourpage");
		threePage.three_modifytel("修改手机", "tel.aspx");
		assertEquals("修改手机", next(three, FourActivity.class).getStringExtra("fouralltitle"));
		// three_submitback starts OneActivity and toasts the message, while tow_point toasts and
		// finishes the screen.
		threePage.three_submitback("已提交");
		next(three, OneActivity.class);
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());
		threePage.tow_point("积分+1");
		assertTrue(three.isFinishing());
		assertEquals("积分+1", ShadowToast.getTextOfLatestToast());
		three = open(ThreeActivity.class, "问答", "q.aspx");
		((ThreeActivity.JsInteration) page(three, R.id.wv_three, "other_point")).one_point("积分+2");
		// one_point also finishes the TowActivity this test opened earlier, through its static
		// towActivity reference, so this check depends on that earlier open.
		assertTrue(three.isFinishing());
		assertTrue(TowActivity.towActivity.isFinishing());
		three = open(ThreeActivity.class, "问答", "q.aspx");
		((ThreeActivity.JsInteration) page(three, R.id.wv_three, "other_point")).three_feedback_submit("a", "b");
		assertTrue(three.isFinishing());

		ThreePageActivity threePageScreen = open(ThreePageActivity.class, "发帖", "post.aspx");
		((ThreePageActivity.JsInteration) page(threePageScreen, R.id.wv_three_page, "other_Fourpage"))
				.three_modifytel("修改手机", "tel.aspx");
		assertEquals("tel.aspx", next(threePageScreen, FourActivity.class).getStringExtra("again"));

		FourActivity four = open(FourActivity.class, "修改手机", "tel.aspx");
		((FourActivity.JsInteration) page(four, R.id.wv_four, "other_over")).four_submit();
		next(four, MainActivity.class);

		ChooseActivity choose = open(ChooseActivity.class, "行业", "c.aspx");
		// The rb_choose button sets RegularIP.change to "3" and asks the page to finish by loading
		// javascript:finish().
		choose.findViewById(R.id.rb_choose).performClick();
		assertEquals("3", RegularIP.change);
		assertEquals("javascript:finish()", loaded(choose, R.id.wv_choose));
		((ChooseActivity.JsInteration) page(choose, R.id.wv_choose, "other_again")).choose_tow("个人信息");
		assertEquals("个人信息", next(choose, TowActivity.class).getStringExtra("towalltitle"));
		assertTrue(choose.isFinishing());

		CategoinesActivity categoines = open(CategoinesActivity.class, "分类", "c.aspx");
		// btn_cat passes the step to the page by loading nextStep().
		categoines.findViewById(R.id.btn_cat).performClick();
		assertEquals("javascript:nextStep()", loaded(categoines, R.id.wv_categonies));

		LoseActivity lose = open(LoseActivity.class, "审核", "l.aspx");
		((LoseActivity.JsInteration) page(lose, R.id.wv_lose, "other_categoines")).New_submit("分类", "c.aspx");
		assertEquals("c.aspx", next(lose, CategoinesActivity.class).getStringExtra("again"));

		PasswordActivity password = open(PasswordActivity.class, "找回密码", "pw.aspx");
		((PasswordActivity.JsInteration) page(password, R.id.wv_password, "other_point")).submit("已修改");
		assertEquals("已修改", ShadowToast.getTextOfLatestToast());
		assertTrue(password.isFinishing());

		SignUpActivity signUp = open(SignUpActivity.class, "注册", "s.aspx");
		SignUpActivity.JsInteration signPage = page(signUp, R.id.wv_sign_up, "other_protocol");
		signPage.up("协议", "pro.aspx");
		intent = next(signUp, ProtocolActivity.class);
		assertEquals("协议", intent.getStringExtra("title"));
		ProtocolActivity protocol = open(ProtocolActivity.class, "协议", "pro.aspx");
		// A relative tail is loaded under the WebAndroid folder.
		assertEquals(RegularIP.static_ip1 + "pro.aspx", loaded(protocol, R.id.wv_protocol));
		signPage.sign_up("注册成功");
		assertTrue(signUp.isFinishing());
	}

	@Test
	public void oneAndTowReloadOnceOnTheResumeAfterAChange() {
		OneActivity one = open(OneActivity.class, null, null);
		// A change of "2" makes OneActivity reload once on resume and reset the flag to "1", so a
		// second resume does nothing.
		RegularIP.change = "2";
		one.onResume();
		assertEquals(1, shadowOf(web(one, R.id.wv_home_page)).getReloadInvocations());
		assertEquals("1", RegularIP.change);
		one.onResume();
		assertEquals(1, shadowOf(web(one, R.id.wv_home_page)).getReloadInvocations());

		logIn("42");
		// Opening TowActivity sets change to "2" by itself.
		TowActivity tow = open(TowActivity.class, "个人信息", "me.aspx?uid=");
		assertEquals("2", RegularIP.change);
		pageFinished(tow, R.id.wv_tow);
		// With change "3", TowActivity loads its address again with the uid appended and sets
		// change back to "2". A resume with "2" instead calls the page's sayHello().
		RegularIP.change = "3";
		tow.onResume();
		assertEquals(RegularIP.static_ip1 + "me.aspx?uid=42", loaded(tow, R.id.wv_tow));
		assertEquals("2", RegularIP.change);
		pageFinished(tow, R.id.wv_tow);
		tow.onResume();
		assertEquals("javascript:sayHello()", loaded(tow, R.id.wv_tow));
	}
}
