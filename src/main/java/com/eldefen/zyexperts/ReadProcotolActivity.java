/*
 * Shows a payment protocol web page from the server at RegularIP.static_ip in a WebView, with a
 * progress dialog until the page finishes loading. onCreate builds and configures the WebView,
 * registers JsInteration under three JavaScript names and starts the load. The WebViewClient
 * switches between the web frame and a set of error views, depending on whether the load failed.
 * The retry button and onPageFinished share reloadFlag: the button sets it before reloading, and
 * onPageFinished clears it after restoring the web frame. After every finished load, the page's
 * sayHello() script is run.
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
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SuccinctProgress;

public class ReadProcotolActivity extends Activity implements
		android.view.View.OnClickListener {
	private Intent intent;
	// 全局参数定义
	/**
	 * @descirption LOGTAG:log日志
	 */
	private final static String LOGTAG = "DepositActivity";
	// 控件申明
	private ImageView imv_read;
	private ImageView iv_read;
	private TextView tv_read_2;
	private TextView tv_read_3;
	private Button btn_read;
	private WebView myWebView;
	/**
	 * Frame that holds the WebView built in code; it is hidden when a load fails and shown again
	 * after a successful retry.
	 */
	private FrameLayout layoutWebView;
	// 网页重新加载时标记
	private String reloadFlag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_read_procotol);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// 界面资源获取
		iv_read = (ImageView) findViewById(R.id.iv_read);
		tv_read_2 = (TextView) findViewById(R.id.tv_read_2);
		tv_read_3 = (TextView) findViewById(R.id.tv_read_3);
		btn_read = (Button) findViewById(R.id.btn_read);
		imv_read = (ImageView) findViewById(R.id.imv_read);
		imv_read.setOnClickListener(this);
		btn_read.setOnClickListener(this);
		layoutWebView = (FrameLayout) findViewById(R.id.wv_read);
		// Created in code with the application context and then attached to layoutWebView, so it
		// is not found in the layout; onDestroy releases it.
		myWebView = new WebView(getApplicationContext());
		WebSettings settings = myWebView.getSettings();
		// 自适应屏幕
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		// 滚动条覆盖在内容之上
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		this.layoutWebView.addView(myWebView);
		// 添加js
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// Second handle to the same settings object. Network images are blocked here and unblocked
		// only in onPageFinished, after which they stay enabled for every later load, retries
		// included.
		WebSettings webSettings = myWebView.getSettings();
		// 使用wideviewport
		webSettings.setUseWideViewPort(true);
		// 缩放至屏幕的大小
		webSettings.setLoadWithOverviewMode(true);
		// 页面加载完成前先不加载网络图片
		webSettings.setBlockNetworkImage(true);
		myWebView.requestFocusFromTouch();
		// 加载提示
		SuccinctProgress.showSuccinctProgress(this, "加载数据中···", 3, false, true);
		// 将JsInteration对象映射到JavaScript对象，使得JavaScript可以调用JAVA代码
		// js对象名称，java对象实例
		myWebView.addJavascriptInterface(new JsInteration(), "other_read");
		// Each of the three JavaScript names gets its own JsInteration instance, so the page can
		// call point, onSumResult or login through any of them.
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");
		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// A reloadFlag of "8" means the retry button started this load: the error views
				// are hidden, the flag is reset and the web frame is shown. A first load leaves
				// the flag empty and skips that step.
				super.onPageFinished(view, url);
				// 网页重新加载时特殊控件处理
				if(reloadFlag=="8"){
					iv_read.setVisibility(View.GONE);
					tv_read_2.setVisibility(View.GONE);
					tv_read_3.setVisibility(View.GONE);
					btn_read.setVisibility(View.GONE);
					reloadFlag = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				// 加载完成
				SuccinctProgress.dismiss();
				// 恢复加载网络图片
				myWebView.getSettings().setBlockNetworkImage(false);
				callSayHello(myWebView);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Clearing the flag stops a later onPageFinished for this failed load from hiding
				// the error views that are shown next.
				reloadFlag = "";
				// 网络错误
				layoutWebView.setVisibility(View.GONE);
				iv_read.setVisibility(View.VISIBLE);
				tv_read_2.setVisibility(View.VISIBLE);
				tv_read_3.setVisibility(View.VISIBLE);
				btn_read.setVisibility(View.VISIBLE);
			}
		});
		// 网页加载
		myWebView
				.loadUrl(RegularIP.static_ip
						+ "/zyexpert/Web/WebAndroid/Index/PayProtocol.aspx");
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.read_procotol, menu);
		return true;
	}
	// 点击事件处理
	/**
	 * @description onClick:点击事件处理函数
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_read:
			// Returns RESULT_OK with the intent field to the caller and closes this screen.
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_read:
			// Reloads only when connected, setting the flag to "8" so that onPageFinished restores
			// the web frame. When offline, a 5 ms fade-in replays on the error views and a toast
			// asks the user to check the connection.
			if(RegularIP.isNetworkConnected(this)){
				// 网络可用
				reloadFlag = "8";
				// 加载提示
				SuccinctProgress.showSuccinctProgress(this,"加载数据中···", 3, false, true);
				myWebView
				.loadUrl(RegularIP.static_ip
						+ "/zyexpert/Web/WebAndroid/Index/PayProtocol.aspx");
			}else{
				// 开始动画
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(5);
				iv_read.startAnimation(aa);
				tv_read_2.startAnimation(aa);
				tv_read_3.startAnimation(aa);
				btn_read.startAnimation(aa);
				// 网络断开提示
				Toast.makeText(this, "请检查你的手机是否联网", Toast.LENGTH_LONG)
						.show();
			}
			break;
		default:
			break;
		}
	}

	// 页面加载完成后调用网页中的sayHello()
	private void callSayHello(WebView webView) {

		// 调用js
		String call = "javascript:sayHello()";
		// Loading a javascript: URL runs sayHello() in the current page instead of navigating
		// away.
		webView.loadUrl(call);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the WebView created in onCreate; its child views are removed before destroy()
		// is called.
		myWebView.removeAllViews();
		myWebView.destroy();
	}
	/**
	 * js和java交互逻辑
	 * 
	 */
	public class JsInteration {

		/**
		 * @param message
		 *            网页传来的文字，用Toast显示
		 */
		@JavascriptInterface
		public void point(String message) {
			// Called by the page through any of the registered names; the page's text is shown as
			// a long toast.
			Toast.makeText(ReadProcotolActivity.this, message, Toast.LENGTH_LONG)
					.show();
		}

		/**
		 * 把网页传来的计算结果写入日志
		 */
		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}

		/**
		 * 跳转到MainActivity
		 */
		@JavascriptInterface
		public void login() {
			// 界面跳转
			Intent intent = new Intent(ReadProcotolActivity.this,
					MainActivity.class);
			// Opens MainActivity and then finishes this screen, so going back does not return to
			// the protocol page.
			ReadProcotolActivity.this.startActivity(intent);
			// 界面销毁
			finish();
		}
	}
}
