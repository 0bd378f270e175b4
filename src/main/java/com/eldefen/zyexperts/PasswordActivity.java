/*
 * Shows a web page inside the screen, with a retry view for failed loads, and lets that page's
 * script report password results back to the app. onCreate builds a WebView in code, sets up the
 * progress overlay, the page callbacks and the script bridges, then loads RegularIP.static_ip1
 * plus the "again" extra. The loadState flag is shared between onClick and onPageFinished, so a
 * retry swaps the retry widgets for the page only after the reloaded page finishes. The page's
 * script calls JsInteration to show toasts, close the screen or open MainActivity. onDestroy
 * undoes the broadcast registration and the WebView made in onCreate.
 */
package com.eldefen.zyexperts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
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

import com.eldefen.zyexperts.Broadcast.BroadcastControl;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SuccinctProgress;

/**
 * 关于密码的类
 * 
 */
public class PasswordActivity extends Activity implements View.OnClickListener {

	private TextView tv_pass;
	private ImageView iv_password;
	private TextView tv_password_2;
	private TextView tv_password_3;
	private Button btn_password;
	// 返回键
	private ImageView imv_password;
	private Intent intent;
	private WebView myWebView;
	private FrameLayout layoutWebView;
	/**
	 * Holds "" normally; onClick sets "8" just before a retry load, onPageFinished tests it to
	 * hide the retry widgets and show the page, and both page callbacks reset it to "".
	 */
	private String loadState = "";
	/**
	 * Points at the most recently created instance until it is destroyed.
	 */
	public static PasswordActivity passwordActivity;
	private static final String LOGTAG = "PasswordActivity";
	// 广播接收者
	BroadcastControl receiver;
	/**
	 * again is the path appended to RegularIP.static_ip1 for the first load and every retry; title
	 * only fills the header text in tv_pass.
	 */
	private String again, title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_password);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		passwordActivity = this;
		// 注册广播
		receiver = new BroadcastControl(this, this);
		// Registered here and unregistered in onDestroy, so these two calls have to stay paired.
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);
		iv_password = (ImageView) findViewById(R.id.iv_password);
		tv_pass = (TextView) findViewById(R.id.tv_pass);
		tv_password_2 = (TextView) findViewById(R.id.tv_password_2);
		tv_password_3 = (TextView) findViewById(R.id.tv_password_3);
		btn_password = (Button) findViewById(R.id.btn_password);
		imv_password = (ImageView) findViewById(R.id.imv_password);
		imv_password.setOnClickListener(this);
		btn_password.setOnClickListener(this);
		// WebView的设置
		layoutWebView = (FrameLayout) findViewById(R.id.wv_password);
		// Built from the application context and added to the FrameLayout in code rather than
		// declared in the layout, which is why onDestroy has to remove and destroy it itself.
		myWebView = new WebView(getApplicationContext());
		WebSettings settings = myWebView.getSettings();
		// 单列视图
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 滚动条覆盖在内容之上
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		layoutWebView.addView(myWebView);
		// 支持js 默认webview是不支持js交互的
		settings.setJavaScriptEnabled(true);
		// java 调用js 时，支持window.open
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		WebSettings webSettings = myWebView.getSettings();
		// 页面的设置
		webSettings.setUseWideViewPort(true);
		// 在加载时会调整网页适合手机的窗口。
		webSettings.setLoadWithOverviewMode(true);
		// 打开页面时，不加载图片。等页面加载完才加载图片
		webSettings.setBlockNetworkImage(true);
		// 此方法可让WebView 同时支持touch 和滚动操作
		myWebView.requestFocusFromTouch();
		// 显示progressDialog，以及是否可以手动取消dialog
		SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
				3, false, true);
		// 设置属性
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		// Two separate JsInteration objects, so page script reaches the same four methods under
		// either name, e.g. other_point.point(...) or other_login.login().
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");
		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// True only for a load started by the retry button; the first load in onCreate
				// leaves visibility as the layout sets it.
				if (loadState == "8") {
					iv_password.setVisibility(View.GONE);
					tv_password_2.setVisibility(View.GONE);
					tv_password_3.setVisibility(View.GONE);
					btn_password.setVisibility(View.GONE);
					loadState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				// 去掉进度条
				SuccinctProgress.dismiss();
				// 当页面加载完才执行，否则图片不显示
				myWebView.getSettings().setBlockNetworkImage(false);
				// 运用js
				callSayHello(myWebView);
			}

			// 加载出错时隐藏网页，显示重试界面
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// If a failing retry still reaches onPageFinished afterwards, the cleared flag
				// keeps the retry widgets on screen instead of swapping back to the page.
				loadState = "";
				layoutWebView.setVisibility(View.GONE);
				iv_password.setVisibility(View.VISIBLE);
				tv_password_2.setVisibility(View.VISIBLE);
				tv_password_3.setVisibility(View.VISIBLE);
				btn_password.setVisibility(View.VISIBLE);
			}
		});
		// 接收从上一个界面传过来的参数
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		again = intent.getStringExtra("again");
		tv_pass.setText(title);
		// Plain string concatenation: if the "again" extra is absent, the text null is appended to
		// the base address.
		myWebView.loadUrl(RegularIP.static_ip1 + again);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.password, menu);
		return true;
	}

	/**
	 * 与js交互时用到的方法
	 */
	private void callSayHello(WebView view) {
		// A javascript: URL runs sayHello in the page already loaded instead of navigating away.
		String call = "javascript:sayHello()";
		view.loadUrl(call);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_password:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_password:
			// With a connection the same URL is reloaded as a retry; without one nothing loads,
			// the retry views only fade in and a toast asks the user to check the network.
			if (RegularIP.isNetworkConnected(this)) {
				loadState = "8";
				SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
						3, false, true);
				myWebView.loadUrl(RegularIP.static_ip1 + again);
			} else {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				// A 5 ms fade from alpha 0 to 1 makes the views blink once as feedback.
				aa.setDuration(5);
				tv_pass.startAnimation(aa);
				iv_password.startAnimation(aa);
				tv_password_2.startAnimation(aa);
				tv_password_3.startAnimation(aa);
				btn_password.startAnimation(aa);
				Toast.makeText(this, "请检查你的手机是否联网", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * JsInteration用到的方法
	 * 
	 */
	public class JsInteration {
		// 接收密码的结果
		@JavascriptInterface
		public void submit(String passwordResult) {
			// Called from page script, not the UI thread. It shows the result, then closes the
			// screen whose page called it.
			Toast.makeText(PasswordActivity.this, passwordResult,
					Toast.LENGTH_LONG).show();
			PasswordActivity.this.finish();
		}

		// 接收密码监测后的打分结果
		@JavascriptInterface
		public void point(String pointResult) {
			Toast.makeText(PasswordActivity.this, pointResult, Toast.LENGTH_LONG).show();
		}

		// 接收登录页面
		@JavascriptInterface
		public void login() {
			// Opens MainActivity and then finishes this screen, so going back does not return to
			// the page.
			Intent intent = new Intent(PasswordActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		// 用来测试标签能否接收到js的函数
		@JavascriptInterface
		public void onSumResult(int result) {
			// Logs the number the page sent, e.g. 3 gives "onSumResult result=3".
			Log.i(LOGTAG, "onSumResult result=" + result);
		}

	}

	@Override
	protected void onDestroy() {
		// The receiver is released before the WebView, and removeAllViews comes before destroy on
		// the same WebView.
		super.onDestroy();
		// 撤销广播
		receiver.unregistBroad();
		// 注销wenview
		myWebView.removeAllViews();
		myWebView.destroy();
		// Clears the static reference only if it still points here, so a newer instance created
		// earlier is not lost.
		if (passwordActivity == this) {
			passwordActivity = null;
		}
	}
}
