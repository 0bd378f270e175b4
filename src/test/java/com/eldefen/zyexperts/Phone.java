/*
 * Shared base for the Robolectric tests. Before each test it starts the site server on a fresh
 * temporary folder and resets the static RegularIP state. Its helpers open screens with every
 * extra they read, reach the WebView inside a screen's frame and the objects its page calls, fire
 * page events, and switch connectivity.
 */
package com.eldefen.zyexperts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import site.SiteServer;

/** The phone's side for the tests: the site server's stand-in on a free port, screens, the page. */
public abstract class Phone {
	/**
	 * A new folder for each test, so files written by one test are never served in another.
	 */
	@Rule
	public TemporaryFolder site = new TemporaryFolder();
	protected HttpServer server;

	@Before
	public void startSite() throws IOException {
		// Port 0 lets the system pick a free port, which is then read back into the app's
		// addresses.
		server = SiteServer.start(0, site.getRoot());
		RegularIP.static_ip = "http://127.0.0.1:" + server.getAddress().getPort();
		RegularIP.static_ip1 = RegularIP.static_ip + "/zyexpert/Web/WebAndroid/";
		// The RegularIP fields are static, so each one is set here instead of keeping whatever a
		// previous test stored.
		RegularIP.uid = "";
		RegularIP.change = "1";
		RegularIP.change_money = "";
		RegularIP.mark = "";
		RegularIP.num = "";
		RegularIP.fileName = "";
		// Tests start online; going offline is a step inside a test.
		online(true);
	}

	@After
	public void stopSite() {
		server.stop(0);
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts a screen as the app does, with every extra the screens read. */
	static <T extends Activity> T open(Class<T> screen, String title, String again) {
		return start(screen, title, again).get();
	}

	static <T extends Activity> ActivityController<T> start(Class<T> screen, String title, String again) {
		Intent intent = new Intent(app(), screen);
		// Every title key that any screen reads gets the same title, so one helper can open all
		// screens.
		for (String key : new String[] { "title", "towalltitle", "threealltitle",
				"fouralltitle", "choosetitle", "moneytitle" }) {
			intent.putExtra(key, title);
		}
		intent.putExtra("again", again);
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	static WebView web(Activity screen, int frame) {
		// The WebView is the first child of the frame whose id is given, not the frame itself.
		return (WebView) ((ViewGroup) screen.findViewById(frame)).getChildAt(0);
	}

	/**
	 * javascript: calls count as loads, so this also shows the last script the app ran in the
	 * page.
	 */
	static String loaded(Activity screen, int frame) {
		return shadowOf(web(screen, frame)).getLastLoadedUrl();
	}

	/** The object the page reaches under that name. */
	@SuppressWarnings("unchecked")
	static <T> T page(Activity screen, int frame, String name) {
		return (T) shadowOf(web(screen, frame)).getJavascriptInterface(name);
	}

	static void pageFinished(Activity screen, int frame) {
		WebView view = web(screen, frame);
		// Reports the last loaded URL as finished, the way a page load would end.
		shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
	}

	static void online(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network reads as offline.
		shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED) : null);
	}

	static void logIn(String uid) {
		new SharedPreferencesInformation(app()).information(uid);
		RegularIP.uid = uid;
	}

	/** Runs the main looper until the app's background work has come to the condition. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds. Before each check it idles the main looper so results posted
		// by background work are applied, then sleeps 20 ms between checks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}

	static void write(File file, String text) throws IOException {
		write(file, text.getBytes(StandardCharsets.UTF_8));
	}

	static void write(File file, byte[] bytes) throws IOException {
		// Parent folders are created first so nested site paths can be written.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
	}

	/** A real PNG picture of that size, as a camera or the gallery would leave it. */
	static byte[] png(int width, int height) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new RGB image is all black.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The phone's SD card. */
	static void mount() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}
}
