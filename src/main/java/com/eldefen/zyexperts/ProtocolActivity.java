/*
 * Shows an explanatory web page inside the screen, with a retry view for failed loads. onCreate
 * builds a WebView in code, shows a progress overlay, wires the page callbacks and script bridges,
 * then loads RegularIP.static_ip1 plus the "again" extra and puts the "title" extra in the header.
 * A failed load hides the page and shows retry widgets; the retry button reloads only when a
 * network connection is found, using the loadState flag so the page replaces the retry widgets
 * once the reload finishes. Page script can open MainActivity or log a number through
 * JsInteration, and onDestroy tears down the WebView.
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

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SuccinctProgress;

/**
 * 进入充气包界面前的一个说明性的动画界面
 * 
 */
public class ProtocolActivity extends Activity implements View.OnClickListener {

	// 主界面的背景图片
	private ImageView iv_pro;
	// 顶部的标签
	private TextView tv_protocol;
	private TextView tv_pro_2;
	private TextView tv_pro_3;
	private Button btn_pro;
	// 返回键
	private ImageView imv_protocol;
	private Intent intent;
	private WebView myWebView;
	private FrameLayout layoutWebView;
	/**
	 * "" normally; onClick sets "8" before a retry load so onPageFinished knows to swap the retry
	 * widgets for the page, then resets it.
	 */
	private String loadState = "";
	private static final String LOGTAG = "ProtocolActivity";
	/**
	 * again is the path appended to RegularIP.static_ip1 for both the first load and retries;
	 * title only sets tv_protocol's text.
	 */
	private String again,title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_protocol);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		iv_pro = (ImageView) findViewById(R.id.iv_pro);
		tv_protocol = (TextView) findViewById(R.id.tv_protocol);
		tv_pro_2 = (TextView) findViewById(R.id.tv_pro_2);
		tv_pro_3 = (TextView) findViewById(R.id.tv_pro_3);
		btn_pro = (Button) findViewById(R.id.btn_pro);
		imv_protocol = (ImageView) findViewById(R.id.imv_protocol);
		imv_protocol.setOnClickListener(this);
		btn_pro.setOnClickListener(this);
		// WebView的设置
		layoutWebView = (FrameLayout) findViewById(R.id.wv_protocol);
		// Created from the application context and added to the FrameLayout in code, so onDestroy
		// must remove and destroy it.
		myWebView = new WebView(getApplicationContext());
		WebSettings settings = myWebView.getSettings();
		//单列视图
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// 滚动条覆盖在内容之上
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		layoutWebView.addView(myWebView);
		// 支持js 默认webview是不支持js交互的
		settings.setJavaScriptEnabled(true);
		// java 调用js 时，支持window.open
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		WebSettings webSettings = myWebView.getSettings();
		//页面的设置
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
		myWebView.addJavascriptInterface(new JsInteration(), "other");
		// Two separate JsInteration objects; page script can call login or onSumResult under
		// either name, e.g. other.login() or other_login.login().
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");
		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only true after a retry press; the first load keeps the visibility set by the
				// layout.
				if (loadState == "8") {
					iv_pro.setVisibility(View.GONE);
					tv_pro_2.setVisibility(View.GONE);
					tv_pro_3.setVisibility(View.GONE);
					btn_pro.setVisibility(View.GONE);
					loadState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				// 去掉进度条
				SuccinctProgress.dismiss();
				// 当页面加载完才执行，否则图片不显示
				myWebView.getSettings().setBlockNetworkImage(false);
				//运用js
			    callSayHello(myWebView);
			}

			// 加载出错时隐藏网页，显示重试界面
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Resetting here means a failed retry leaves the retry widgets showing even if
				// onPageFinished follows.
				loadState = "";
				layoutWebView.setVisibility(View.GONE);
				iv_pro.setVisibility(View.VISIBLE);
				tv_pro_2.setVisibility(View.VISIBLE);
				tv_pro_3.setVisibility(View.VISIBLE);
				btn_pro.setVisibility(View.VISIBLE);
			}
		});
		//接收从上一个界面传过来的参数
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		again = intent.getStringExtra("again");
		tv_protocol.setText(title);
		// Plain concatenation: a missing "again" extra appends the text null to the base address.
		myWebView.loadUrl(RegularIP.static_ip1+ again);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.protocol, menu);
		return true;
	}
	
	/**
	 * 与js交互时用到的方法
	 */
	private void callSayHello(WebView view) {
		// A javascript: URL calls sayHello in the current page instead of loading a new one.
		String call = "javascript:sayHello()";
		view.loadUrl(call);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_protocol:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_pro:
			// Reload only with a connection; otherwise the retry views blink and a toast asks the
			// user to check the network.
			if (RegularIP.isNetworkConnected(this)) {
				loadState = "8";
				SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
						3, false, true);
				myWebView.loadUrl(RegularIP.static_ip1 + again);
			} else {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				// 5 ms from alpha 0 to 1 gives a single quick blink.
				aa.setDuration(5);
				tv_protocol.startAnimation(aa);
				iv_pro.startAnimation(aa);
				tv_pro_2.startAnimation(aa);
				tv_pro_3.startAnimation(aa);
				btn_pro.startAnimation(aa);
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
		
		// 接收登录页面
		@JavascriptInterface
		public void login() {
			// Opens MainActivity and finishes this screen so back does not return to the page.
			Intent intent = new Intent(ProtocolActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		
		// 用来测试标签能否接收到js的函数
		@JavascriptInterface
		public void onSumResult(int result) {
			// Logs the value the page passed, e.g. 7 gives "onSumResult result=7".
			Log.i(LOGTAG, "onSumResult result=" + result);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//注销wenview
		myWebView.removeAllViews();
		myWebView.destroy();
	}
}
