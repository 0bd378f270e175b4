/*
 * Loads the login page from RegularIP.static_ip into a WebView and switches to an offline panel
 * when the load fails. The retry button reloads the page and sets loadState so that the finished
 * load hides the panel. Page scripts call JsInteration to check connectivity, show toasts and open
 * the password, sign-up, qualification, review-failure and category screens. Each of those screens
 * gets title and path extras and its own request code. A successful login stores the uid and
 * replaces this screen with OneActivity. A second back press within two seconds broadcasts
 * FINISH_ACTIVITY.
 */
package com.eldefen.zyexperts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldefen.zyexperts.Broadcast.BroadcastControl;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;
import com.eldefen.zyexperts.util.SuccinctProgress;

public class MainActivity extends Activity implements OnClickListener {
	private static final String LOGTAG = "MainActivity";
	public static MainActivity mainActivity;
	/**
	 * Request codes passed to startActivityForResult, one per target screen: password 911, sign-up
	 * 912, category 913, qualification 914, review failure 915.
	 */
	private static final Integer CALLBACK_ONE = 911;
	private static final Integer CALLBACK_TOW = 912;
	private static final Integer CALLBACK_THREE = 913;
	private static final Integer CALLBACK_FOUR = 914;
	private static final Integer CALLBACK_fIVE = 915;
	private ImageView iv_main; // 背景
	private TextView tv_main_2; // 提示信息
	private TextView tv_main_3; // 提示信息
	private Button btn_main; // buttpn按钮
	private WebView myWebView; // webView容器
	/**
	 * Holds the time in milliseconds of the last back press that showed the exit hint. Because it
	 * starts at 0, the first press always shows the hint.
	 */
	private long firstTime = 0; // 记录再次退出的时间差
	private String loadState = "";
	private FrameLayout layoutWebView; // WebView容器

	BroadcastControl receiver;

	// 用于接受并显示Jpush 的自定义消息(Message)
	public static boolean isForeground = false;
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// 设置竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mainActivity = this;

		/**
		 * 广播控制器
		 */
		receiver = new BroadcastControl(this, this);
		// Registers for FINISH_ACTIVITY, the same action onKeyUp broadcasts on a confirmed exit,
		// so this screen also receives its own broadcast.
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);

		// 获取无网络URL上面的控件
		iv_main = (ImageView) findViewById(R.id.iv_main);
		tv_main_2 = (TextView) findViewById(R.id.tv_main_2);
		tv_main_3 = (TextView) findViewById(R.id.tv_main_3);

		btn_main = (Button) findViewById(R.id.btn_main);
		layoutWebView = (FrameLayout) findViewById(R.id.wv_login);

		// 按钮监听
		btn_main.setOnClickListener(this);

		// 控制网页加载和显示
		myWebView = new WebView(getApplicationContext());
		WebSettings settings = myWebView.getSettings(); // getSettings()写法
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Created in code with the application context and added to the wv_login frame; onDestroy
		// removes its child views and destroys it.
		layoutWebView.addView(myWebView);

		// 使能javaScript
		settings.setJavaScriptEnabled(true);
		// 支持多窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 自适应屏幕
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		// Images stay blocked while the page loads and are unblocked in onPageFinished.
		webSettings.setBlockNetworkImage(true);
		myWebView.requestFocusFromTouch();

		// 载入Loading界面
		SuccinctProgress.showSuccinctProgress(MainActivity.this,
				"加载数据中···", 3, false, true);

		/**
		 * JS调用Java代码
		 */
		// 加载本地JS代码
		myWebView.addJavascriptInterface(
				new JsInteration(), "other_point");
		// The same bridge class is exposed under two names; scripts can call any JsInteration
		// method through either.
		myWebView.addJavascriptInterface(
				new JsInteration(), "other_forgetpassword");

		myWebView.setWebChromeClient(new WebChromeClient() {
		});

		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only a finish that follows a retry swaps the offline panel back to the WebView;
				// every finish dismisses the loading dialog and calls the page's sayHello().
				if (loadState == "8") {
					iv_main.setVisibility(View.GONE);
					tv_main_2.setVisibility(View.GONE);
					tv_main_3.setVisibility(View.GONE);
					btn_main.setVisibility(View.GONE);
					loadState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				SuccinctProgress.dismiss();
				myWebView.getSettings().setBlockNetworkImage(false);
				callSayHello(myWebView);
			}

			@SuppressWarnings("unused")
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Clearing the marker means a later finish won't hide the panel unless retry is
				// pressed again.
				loadState = "";
				layoutWebView.setVisibility(View.GONE);

				iv_main.setVisibility(View.VISIBLE);
				tv_main_2.setVisibility(View.VISIBLE);
				tv_main_3.setVisibility(View.VISIBLE);
				btn_main.setVisibility(View.VISIBLE);
			}
		});

		// The login path is appended to the static_ip base; the retry button rebuilds the same
		// address.
		myWebView.loadUrl(RegularIP.static_ip
				+ "/zyexpert" + "/Web/WebAndroid/login.aspx");

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// 双击退出
			long secondTime = System.currentTimeMillis();
			// For example, with firstTime 0 a press at 10000 ms gives 10000 > 2000, so the hint
			// shows, firstTime becomes 10000 and the key is consumed. A press at 11500 ms gives
			// 1500, so the broadcast is sent.
			if (secondTime - firstTime > 2000) {
				Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT)
						.show();
				firstTime = secondTime;
				return true;
			} else {
				Intent i = new Intent(BroadcastControl.FINISH_ACTIVITY);
				sendBroadcast(i);
			}
		}
		// Other keys, and the confirming back press after its broadcast, fall through to the
		// default handling.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void callSayHello(WebView view) {
		String call = "javascript:sayHello()";
		view.loadUrl(call);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_main:
			// When online, this marks the load as a retry and reloads the login page. When
			// offline, the panel views replay a 5 ms fade-in and a toast asks the user to check
			// the connection.
			if (RegularIP.isNetworkConnected(MainActivity.this) == true) {
				loadState = "8";
				SuccinctProgress.showSuccinctProgress(MainActivity.this,
						"加载数据中···", 3, false, true);
				myWebView.loadUrl(RegularIP.static_ip
						+ "/zyexpert" + "/Web/WebAndroid/login.aspx");
			} else {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(5);
				iv_main.startAnimation(aa);
				tv_main_2.startAnimation(aa);
				tv_main_3.startAnimation(aa);
				btn_main.startAnimation(aa);
				Toast.makeText(MainActivity.this, "请检查你的手机是否联网",
						Toast.LENGTH_LONG).show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * JS回调方法
	 */
	// 在JS方法中回调本地java方法
	public class JsInteration {
		/**
		 * Reports connectivity back to the page by calling its btn_val with '0' when offline and
		 * '1' when online.
		 */
		@JavascriptInterface
		public void nohttp() {
			// 页面在JS线程调用，WebView只能在UI线程使用
			runOnUiThread(new Runnable() {
				public void run() {
					if (RegularIP.isNetworkConnected(MainActivity.this) == false) {
						// 网络连接失败
						myWebView.loadUrl("javascript:btn_val('0')");
					} else if (RegularIP.isNetworkConnected(MainActivity.this) == true) {
						myWebView.loadUrl("javascript:btn_val('1')");
					}
				}
			});
		}

		/**
		 * 登录失败提示
		 */
		@JavascriptInterface
		public void toast_lose() {
			Toast.makeText(MainActivity.this, "登录失败", Toast.LENGTH_LONG).show();
		}

		/**
		 * 忘记密码
		 * 
		 * @param title
		 * @param again
		 */
		@JavascriptInterface
		public void forgetPassword(String title, String again) {
			Intent intent = new Intent(MainActivity.this, PasswordActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			// The page supplies title and path, which PasswordActivity reads as the "title" and
			// "again" extras.
			startActivityForResult(intent, CALLBACK_ONE);
		}

		/**
		 * 注册按钮点击实现方法
		 * 
		 * @param title
		 * @param again
		 */
		@JavascriptInterface
		public void sign(String title, String again) {
			Intent intent = new Intent(MainActivity.this, SignUpActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			startActivityForResult(intent, CALLBACK_TOW);
		}

		/**
		 * 首页
		 * 
		 * @param uid
		 */
		@JavascriptInterface
		public void login_homepage(String uid) {
			// 保存登录状态
			SharedPreferencesInformation spi = new SharedPreferencesInformation(
					MainActivity.this);
			// Saves the uid through SharedPreferencesInformation and also keeps it in the static
			// RegularIP.uid for use while the process runs.
			spi.information(uid);
			RegularIP.uid = uid;

			Intent intent = new Intent(MainActivity.this, OneActivity.class);
			startActivity(intent);
			try {
				// Blocks the calling bridge thread for 500 ms between starting OneActivity and
				// finishing this screen; an interrupt is only printed, and finish still runs.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			MainActivity.this.finish();
		}

		/**
		 * 进入现有资格信息(审核通过)
		 * 
		 * @param title
		 * @param again
		 */
		@JavascriptInterface
		public void login_review(String title, String again) {
			Intent intent = new Intent(MainActivity.this,
					NowQualificationActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			startActivityForResult(intent, CALLBACK_FOUR);
		}

		/**
		 * 进入审核结果页面(审核失败)
		 * 
		 * @param title
		 * @param again
		 */
		@JavascriptInterface
		public void login_review_lost(String title, String again) {
			Intent intent = new Intent(MainActivity.this, LoseActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			// LoseActivity builds its page address from the "again" extra and shows "title" as its
			// heading.
			startActivityForResult(intent, CALLBACK_fIVE);
		}

		/**
		 * 进入分类选择页面
		 * 
		 * @param title
		 * @param again
		 */
		@JavascriptInterface
		public void login_success_classify(String title, String again) {
			Intent intent = new Intent(MainActivity.this,
					CategoinesActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			// Opens the category screen with the same title and path extras under request code
			// 913.
			startActivityForResult(intent, CALLBACK_THREE);
		}

		/**
		 * 显示Toast对话框
		 * 
		 * @param message
		 */
		@JavascriptInterface
		public void point(final String message) {
			Toast.makeText(MainActivity.this, message, Toast.LENGTH_LONG).show();
		}

		@JavascriptInterface
		public void onSumResult(final int result) {
			// Only logs the value passed from the page.
			Log.i(LOGTAG, "onSumResult result=" + result);
		}
	}

	/**
	 * Activity的生命周期
	 */

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 注销广播
		receiver.unregistBroad();
		myWebView.removeAllViews();
		// The WebView is destroyed last and must not be called afterward.
		myWebView.destroy();
	}
}
