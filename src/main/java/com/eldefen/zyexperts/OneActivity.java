/*
 * Acts as the signed-in home screen. It loads index.aspx with the stored useruid into a WebView
 * built in code. A background thread fetches update data and submits the push registration ID,
 * then posts the result to mHandler, which compares version numbers and may start UpdateManager.
 * Page script calls into JsInteration to open the next-level page or the deposit page for a
 * result, show toasts, return to login, or ask about connectivity. If a load fails, offline views
 * with a retry button appear. Pressing back twice within two seconds broadcasts FINISH_ACTIVITY,
 * and onResume reloads the page after another screen sets RegularIP.change to "2".
 */
package com.eldefen.zyexperts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.eldefen.zyexperts.Broadcast.BroadcastControl;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.http.InterviewHttp;
import com.eldefen.zyexperts.up.UpdateManager;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;
import com.eldefen.zyexperts.util.SuccinctProgress;

public class OneActivity extends Activity implements View.OnClickListener {

	private static final String LOGTAG = "OneActivity";
	private FrameLayout layoutWebView;
	private WebView myWebView;
	private ImageView iv_one;
	/**
	 * Set in onResume when RegularIP.change is "2". It triggers a single reload and is then reset
	 * to false.
	 */
	private Boolean up = false;
	private TextView tv_one, tv_one_2;
	private Button btn_one;
	private SharedPreferencesInformation spi;
	BroadcastControl receiver;
	private UpdateManager mUpdateManager;
	/**
	 * Assigned in onCreate. onDestroy clears it only if it still points at the instance being
	 * destroyed, so a newer instance keeps its reference.
	 */
	public static OneActivity oneActivity;

	/* 判断返回键调用思路 */
	private long firstTime = 0;

	/* 判断是否加载完 思路 */
	private String loadState = "";

	/**
	 * These request codes tell the TowActivity launch apart from the DepositActivity launch.
	 */
	private static final Integer CALLBACK = 5;
	private static final Integer CALLBACK_MARGIN_PAYMENT = 6;

	/* 极光推送获取的RegistrationID */
	private String rid;
	private String again;
	// handler接收消息；
	Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			String res = (String) msg.obj;
			// msg.obj is "true" only when both background calls succeed; null or any other value
			// skips the update check. Versions compare part by part as integers, a missing part
			// counting as 0, e.g. "1.2.3" is older than "1.10". An update is offered only when
			// online and the installed version is older.
			if ("true".equals(res)) {
				// 获取安装包版本号；
				String[] version = RegularIP.getVersion(OneActivity.this).split("\\.");
				String[] new_version = RegularIP.num.split("\\.");
				int newer = 0;
				// The loop stops at the first part that differs, and the sign of that difference
				// decides the result. For an installed "2.0" against a server "1.9", i=0 gives
				// 1-2=-1, so the loop ends and no update is offered.
				for (int i = 0; newer == 0 && i < Math.max(version.length, new_version.length); i++) {
					newer = (i < new_version.length ? Integer.parseInt(new_version[i]) : 0)
							- (i < version.length ? Integer.parseInt(version[i]) : 0);
				}
				if (RegularIP.isNetworkConnected(OneActivity.this)
						&& newer > 0) {

					mUpdateManager = new UpdateManager(OneActivity.this);
					// 检查软件更新
					mUpdateManager.checkUpdateInfo();
				}
			}

		};

	};

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_one);
		// 设置屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
			// Exposes the live instance through a static field, cleared in onDestroy.
			oneActivity = this;
					
		spi = new SharedPreferencesInformation(this);

		receiver = new BroadcastControl(this, OneActivity.this);
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);
		iv_one = (ImageView) findViewById(R.id.iv_one);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_one_2 = (TextView) findViewById(R.id.tv_one_2);
		btn_one = (Button) findViewById(R.id.btn_one);
		layoutWebView = (FrameLayout) findViewById(R.id.wv_home_page);
		btn_one.setOnClickListener(this);
		// 获取极光RegistrationID
		rid = JPushInterface.getRegistrationID(this);
		// 后台检查更新并提交推送信息
		Thread mThread = new Thread() {
			// The message is obtained when the thread object is built, on the main thread. If
			// getUpData or tj throws, obj is never set and stays null. This holds even when
			// getUpData succeeded, because obj is assigned only after tj returns.
			Message msg = mHandler.obtainMessage();

			public void run() {
				try {
					String res = InterviewHttp.getUpData();
					// 提交推送数据到服务器保存；
					InterviewHttp.tj(rid, RegularIP.uid);
					msg.obj = res;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The message is sent whether or not the calls failed, so the handler always runs
				// once and decides from obj alone.
				mHandler.sendMessage(msg);
			}
		};
		mThread.start();

		/* 动态添加webview widget */
		myWebView = new WebView(getApplicationContext());
		WebSettings settings = myWebView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		layoutWebView.addView(myWebView);

		// 支持javaScript 设置
		settings.setJavaScriptEnabled(true);
		// 允许JS自动打开窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 自适应屏幕 缩放
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBlockNetworkImage(true);
		myWebView.requestFocusFromTouch();

		SuccinctProgress.showSuccinctProgress(OneActivity.this, "加载数据中···",
				3, false, true);

		// When another screen has set mark to "666", the progress dialog just shown is dismissed
		// at once. The mark is cleared so this happens only once.
		if (RegularIP.mark == "666") {
			SuccinctProgress.dismiss();
			RegularIP.mark = "";
		}

		// 添加Jvascript的接口
		myWebView.addJavascriptInterface(new JsInteration(), "other_towpage");
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");

		myWebView.setWebChromeClient(new WebChromeClient() {

		});

		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Only a retry from btn_one sets the flag. On the first load, the offline views
				// keep the visibility the layout gives them.
				if (loadState == "8") {
					iv_one.setVisibility(View.GONE);
					tv_one.setVisibility(View.GONE);
					tv_one_2.setVisibility(View.GONE);
					btn_one.setVisibility(View.GONE);
					loadState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				SuccinctProgress.dismiss();
				myWebView.getSettings().setBlockNetworkImage(false); // 解决图片不显示
				callSayHello(myWebView);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Clearing the flag stops a later onPageFinished from hiding the offline views
				// shown here.
				loadState = "";

				layoutWebView.setVisibility(View.GONE);

				iv_one.setVisibility(View.VISIBLE);
				tv_one.setVisibility(View.VISIBLE);
				tv_one_2.setVisibility(View.VISIBLE);
				btn_one.setVisibility(View.VISIBLE);

			}
		});

		// The same useruid lookup builds the address again in onClick, so the first load and each
		// retry request the same page.
		String uid = spi.getInformation().get("useruid");
		myWebView
				.loadUrl(RegularIP.static_ip
						+ "/zyexpert/Web/WebAndroid/index.aspx?useruid=" + uid);
	}

	public class JsInteration {

		// JS调用层层递进页面
		@JavascriptInterface
		public void tow_page(String towAllTitle, String again) {
			Intent intent = new Intent(OneActivity.this, TowActivity.class);
			intent.putExtra("towalltitle", towAllTitle);
			intent.putExtra("again", again);
			// Opens TowActivity with the page's title and "again" value, tagged with the CALLBACK
			// request code.
			startActivityForResult(intent, CALLBACK);
		}

		// JS调用缴纳保证金页面
		@JavascriptInterface
		public void margin_payment(String moneyTitle, String again) {
			Intent intent = new Intent(OneActivity.this, DepositActivity.class);
			intent.putExtra("moneytitle", moneyTitle);
			intent.putExtra("again", again);
			// Opens DepositActivity with the page's title and "again" value, tagged with
			// CALLBACK_MARGIN_PAYMENT.
			startActivityForResult(intent, CALLBACK_MARGIN_PAYMENT);
		}

		// 弹出提示
		@JavascriptInterface
		public void point(String message) {
			Toast.makeText(OneActivity.this, message, Toast.LENGTH_LONG).show();
		}

		// JS调用登录
		@JavascriptInterface
		public void login() {
			// Going back to login finishes this screen so it is not left underneath MainActivity.
			Intent intent = new Intent(OneActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		// 测试JS调用
		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}

		// JS在网络不加载时调用
		@JavascriptInterface
		public void nohttp_tow() {

			// Answers the page through its order() function: '1' when connected, '0' when not.
			// The page calls on its script thread; the WebView is used on the UI thread.
			runOnUiThread(new Runnable() {
				public void run() {
					if (!RegularIP.isNetworkConnected(OneActivity.this)) {
						myWebView.loadUrl("javascript:order('0')");
					} else if (RegularIP.isNetworkConnected(OneActivity.this)) {
						myWebView.loadUrl("javascript:order('1')");
					}
				}
			});
		}
		// JS在网络不加载网页时调用
				@JavascriptInterface
				public void toast_tow() {
							// Shows the same offline message that the retry button shows.
							Toast.makeText(OneActivity.this, "请检查你的手机是否联网", Toast.LENGTH_LONG)
							.show();
				}

	}

	// 监听返回键
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// firstTime starts at 0, so the first back press is always more than 2000 ms later and
		// only shows the toast. For presses at 10000 and 11500 ms, the 1500 ms gap exits. The exit
		// branch has no break, so it falls into default and super.onKeyUp also handles the key.
		boolean boo;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) { // 如果两次按键时间间隔大于2秒，则不退出
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				boo = true;
				break;
			} else { // 两次按键小于2秒时，退出应用
					Intent i = new Intent(BroadcastControl.FINISH_ACTIVITY);
					// Every screen that registered for FINISH_ACTIVITY gets this broadcast,
					// including this activity through its own receiver.
					sendBroadcast(i);
			}
		default:
			boo = super.onKeyUp(keyCode, event);
			break;
		}
		return boo;
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		 // A "2" set by another screen requests a reload. Writing "1" back makes the request fire
		 // only once.
		 if (RegularIP.change == "2") {
		 up = true;
		 RegularIP.change = "1";
		 }
		 if (up) {
		 myWebView.reload();
		 up = false;
		 }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	private void callSayHello(WebView webView) {
		final String call = "javascript:sayHello()";

		webView.loadUrl(call);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_one:
			// 判断是否联网
			if (RegularIP.isNetworkConnected(OneActivity.this)) {
				// Setting the flag before loadUrl lets onPageFinished swap the offline views for
				// the web frame when this retry completes.
				loadState = "8";
				SuccinctProgress.showSuccinctProgress(OneActivity.this,
						"加载数据中···", 3, false, true);
				String uid = spi.getInformation().get("useruid");
				myWebView.loadUrl(RegularIP.static_ip
						+ "/zyexpert/Web/WebAndroid/index.aspx?useruid=" + uid);
			} else {
				// When offline, a 0-to-1 alpha fade over 5 ms replays the offline views as
				// feedback alongside the toast.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(5);
				iv_one.startAnimation(alphaAnimation);
				tv_one.startAnimation(alphaAnimation);
				tv_one_2.startAnimation(alphaAnimation);
				btn_one.startAnimation(alphaAnimation);
				Toast.makeText(OneActivity.this, "请检查你的手机是否联网",
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销捕捉消息
		receiver.unregistBroad();
												
		// 释放webview资源
		myWebView.removeAllViews();
		myWebView.destroy();
		// The static reference is cleared only if it is still this instance, which leaves one set
		// by a newer OneActivity untouched.
		if (oneActivity == this) {
			oneActivity = null;
		}
	}

}
