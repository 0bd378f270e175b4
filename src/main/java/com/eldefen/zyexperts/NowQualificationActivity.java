/*
 * Shows one web page inside a WebView that is created in code and placed in the wv_now_qua frame.
 * The page address is RegularIP.static_ip1 followed by the "again" extra, and the "title" extra
 * fills tv_cat. A progress dialog covers each load. When a load finishes, the dialog is dismissed,
 * network images are unblocked and the page's sayHello() is called. If a load fails, the web frame
 * is hidden and the offline views appear, and btn_now retries the same address. The
 * FINISH_ACTIVITY broadcast receiver is registered in onCreate and unregistered in onDestroy,
 * before the WebView is destroyed.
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

public class NowQualificationActivity extends Activity implements View.OnClickListener {

	private static final String LOGTAG = "NowQualificationActivity";
	private FrameLayout layoutWebView;
	private WebView myWebView;
	private ImageView imv_now_qua, iv_now;
	private TextView tv_cat, tv_now_2, tv_now_3;
	private Button btn_now;
	BroadcastControl receiver;

	/**
	 * Holds "" normally and "8" only while a retry started from btn_now is loading. onPageFinished
	 * uses it to know it must swap the offline views for the web frame, and both callbacks reset
	 * it to "".
	 */
	private String loadState = "";
	/**
	 * These come from the launching intent. The "again" value is the path appended to
	 * RegularIP.static_ip1, both for the first load and for every retry.
	 */
	private String title, again;

	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_now_qualification);
		// 设置屏幕方向
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		receiver = new BroadcastControl(this, NowQualificationActivity.this);
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);

		iv_now = (ImageView) findViewById(R.id.iv_now);
		tv_cat = (TextView) findViewById(R.id.tv_cat);
		tv_now_2 = (TextView) findViewById(R.id.tv_now_2);
		tv_now_3 = (TextView) findViewById(R.id.tv_now_3);
		btn_now = (Button) findViewById(R.id.btn_now);
		imv_now_qua = (ImageView) findViewById(R.id.imv_now_qua);
		imv_now_qua.setOnClickListener(this);
		btn_now.setOnClickListener(this);
		layoutWebView = (FrameLayout) findViewById(R.id.wv_now_qua);

		// The WebView is built on the application context and added to the frame by hand, so
		// onDestroy is the place that releases it.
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
		// Images are blocked during the load and unblocked in onPageFinished, so the page text
		// loads before the pictures are fetched.
		webSettings.setBlockNetworkImage(true);
		myWebView.requestFocusFromTouch();

		SuccinctProgress.showSuccinctProgress(NowQualificationActivity.this,
				"加载数据中···", 3, false, true);

		// One bridge class is registered under three script names, so the page can reach login,
		// point and onSumResult through any of them.
		myWebView.addJavascriptInterface(new JsInteration(),
				"other_forgetpassword");
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");

		myWebView.setWebChromeClient(new WebChromeClient() {
		});

		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Only a retry sets the flag. On the first load, the offline views keep whatever
				// visibility the layout gave them.
				if (loadState == "8") {
					iv_now.setVisibility(View.GONE);
					tv_now_2.setVisibility(View.GONE);
					tv_now_3.setVisibility(View.GONE);
					btn_now.setVisibility(View.GONE);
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
				// Clearing the flag here means an onPageFinished that follows the error will not
				// hide the offline views again.
				loadState = "";

				layoutWebView.setVisibility(View.GONE);

				iv_now.setVisibility(View.VISIBLE);
				tv_now_2.setVisibility(View.VISIBLE);
				tv_now_3.setVisibility(View.VISIBLE);
				btn_now.setVisibility(View.VISIBLE);

			}
		});

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		again = intent.getStringExtra("again");
		tv_cat.setText(title);
		myWebView.loadUrl(RegularIP.static_ip1 + again);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.now_qualification, menu);
		return true;
	}

	public class JsInteration {

		// JS调用登录
		@JavascriptInterface
		public void login() {
			// Login goes to MainActivity, and this screen finishes so it is not left on the back
			// stack.
			Intent intent = new Intent(NowQualificationActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}

		// 弹出提示
		@JavascriptInterface
		public void point(String message) {
			Toast.makeText(NowQualificationActivity.this, message, Toast.LENGTH_LONG)
					.show();
		}

		// 测试JS调用
		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}

	}

	private void callSayHello(WebView webView) {
		final String call = "javascript:sayHello()";

		webView.loadUrl(call);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_now_qua:
			// The three-activity case must be tested first. With all three open, all three finish;
			// with only the first two open, those two finish; in any other combination only this
			// activity finishes.
			if (QualificationActivity.qualificationActivity != null
					&& CategoinesActivity.categoinesActivity != null
					&& LoseActivity.loseActivity != null) {
				QualificationActivity.qualificationActivity.finish();
				CategoinesActivity.categoinesActivity.finish();
				LoseActivity.loseActivity.finish();
			} else if (QualificationActivity.qualificationActivity != null
					&& CategoinesActivity.categoinesActivity != null) {
				QualificationActivity.qualificationActivity.finish();
				CategoinesActivity.categoinesActivity.finish();
			}
			finish();
			break;
		case R.id.btn_now:
			// 判断是否联网
			if (RegularIP.isNetworkConnected(NowQualificationActivity.this)) {
				// 标识用来判断页面是否加载完
				loadState = "8";
				SuccinctProgress.showSuccinctProgress(
						NowQualificationActivity.this, "加载数据中···",
						3, false, true);
				myWebView.loadUrl(RegularIP.static_ip1 + again);
			} else {
				// When offline, a 0-to-1 alpha fade over 5 ms replays the offline views as visible
				// feedback next to the toast.
				AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
				alphaAnimation.setDuration(5);
				tv_cat.startAnimation(alphaAnimation);
				iv_now.startAnimation(alphaAnimation);
				tv_now_2.startAnimation(alphaAnimation);
				tv_now_3.startAnimation(alphaAnimation);
				btn_now.startAnimation(alphaAnimation);
				Toast.makeText(NowQualificationActivity.this, "请检查你的手机是否联网",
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
	}

}
