/*
 * Shows a titled web page in a WebView and switches to an offline panel (image, two hints and a
 * retry button) when the load fails. The page address is the server base RegularIP.static_ip1 plus
 * the "again" extra. onCreate builds and configures the WebView, registers the JavaScript bridges
 * and starts the load. The WebViewClient callbacks and onClick share loadState to decide whether a
 * finished load should hide the offline panel. Page scripts navigate through JsInteration, and
 * onDestroy releases the receiver and the WebView.
 */
package com.eldefen.zyexperts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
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
import com.eldefen.zyexperts.util.SuccinctProgress;

public class LoseActivity extends Activity implements OnClickListener {
	private static final Integer CALLBACK = 3;

	private static final String LOGTAG = "LoseActivity";

	private String again; // 审核失败信息路径
	private String title; // 标题
	private Intent intent; // 返回结果
	private ImageView iv_lose; // 无网络背景
	private TextView tv_lose; // 标题
	private TextView tv_lose_2; // 提示信息1
	private TextView tv_lose_3; // 提示信息2
	private Button btn_lose; // button 按钮
	private WebView myWebView; // webviews加载
	private ImageView imv_lose; // 关闭
	/**
	 * Set to "8" only by the retry button. onPageFinished clears it after hiding the offline
	 * panel, and onReceivedError clears it so a failed retry leaves the panel showing.
	 */
	private String loadState = "";
	private FrameLayout layoutWebView; // WebView容器
	public static LoseActivity loseActivity;
	BroadcastControl receiver;

	@SuppressLint({ "JavascriptInterface", "NewApi" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_lose);
		// 设置竖屏显示
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		loseActivity = this;
		
		/**
		 * 广播控制器
		 */
		receiver = new BroadcastControl(this, this);
		// Registers for FINISH_ACTIVITY, the action MainActivity broadcasts on a confirmed double
		// back press; onDestroy unregisters it.
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);

		iv_lose = (ImageView) findViewById(R.id.iv_lose);
		tv_lose = (TextView) findViewById(R.id.tv_lose);
		tv_lose_2 = (TextView) findViewById(R.id.tv_lose_2);
		tv_lose_3 = (TextView) findViewById(R.id.tv_lose_3);
		btn_lose = (Button) findViewById(R.id.btn_lose);
		imv_lose = (ImageView) findViewById(R.id.imv_lose);
		imv_lose.setOnClickListener(this);
		btn_lose.setOnClickListener(this);

		layoutWebView = (FrameLayout) findViewById(R.id.wv_lose);
		// Created in code with the application context and placed inside the wv_lose frame, so
		// onDestroy detaches and destroys it itself.
		myWebView = new WebView(getApplicationContext());

		WebSettings settings = myWebView.getSettings();
		settings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		layoutWebView.addView(myWebView);

		// 启用js
		settings.setJavaScriptEnabled(true);
		// 支持多窗口
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 自适应屏幕
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setUseWideViewPort(true); // 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

		// Network images stay blocked until onPageFinished unblocks them, so the page text renders
		// before images are fetched.
		webSettings.setBlockNetworkImage(true);
		myWebView.requestFocusFromTouch();

		// 载入Loading界面
		SuccinctProgress.showSuccinctProgress(LoseActivity.this,
				"加载数据中···", 3, false, true);

		// 加载本地JS代码
		myWebView.addJavascriptInterface(
				new JsInteration(), "other_categoines");
		// One bridge class is exposed under three names, so a page script can reach every
		// JsInteration method through any of them.
		myWebView.addJavascriptInterface(
				new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(
				new JsInteration(), "other_login"); // 重新登陆

		myWebView.setWebChromeClient(new WebChromeClient() {
		});

		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only a load started by the retry button hides the offline panel and reveals the
				// WebView; the first load leaves visibility as the layout set it.
				if (loadState == "8") {
					iv_lose.setVisibility(View.GONE);
					tv_lose_2.setVisibility(View.GONE);
					tv_lose_3.setVisibility(View.GONE);
					btn_lose.setVisibility(View.GONE);
					loadState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				SuccinctProgress.dismiss();
				myWebView.getSettings().setBlockNetworkImage(false);
				// Runs the page's sayHello() after every finished load, retries included.
				callSayHello(myWebView);
			}

			@SuppressWarnings("unused")
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// With loadState reset, a later finished load leaves the offline panel up until
				// the user presses retry again.
				loadState = "";
				layoutWebView.setVisibility(View.GONE);
				iv_lose.setVisibility(View.VISIBLE);
				tv_lose_2.setVisibility(View.VISIBLE);
				tv_lose_3.setVisibility(View.VISIBLE);
				btn_lose.setVisibility(View.VISIBLE);
			}
		});

		// intent接收接收标题和路径
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		again = intent.getStringExtra("again");

		tv_lose.setText(title);
		// If the starter omits "again", string concatenation appends the text "null" to the base
		// address.
		myWebView.loadUrl(RegularIP.static_ip1 + again);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lose, menu);
		return true;
	}

	/**
	 * A javascript: URL runs the expression in the current page instead of navigating away.
	 */
	private void callSayHello(WebView view) {
		String call = "javascript:sayHello()";
		view.loadUrl(call);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_lose:
			// The intent field is never assigned in this class, so the result is RESULT_OK with no
			// data Intent.
			setResult(RESULT_OK, intent);
			LoseActivity.this.finish();
			break;
		case R.id.btn_lose:
			if (RegularIP.isNetworkConnected(LoseActivity.this) == true) {
				// When online, this marks the load as a retry and reloads the entry address. When
				// offline, the panel views replay a 5 ms fade-in and a toast asks the user to
				// check the connection.
				loadState = "8";
				SuccinctProgress.showSuccinctProgress(LoseActivity.this,
						"加载数据中···", 3, false, true);
				myWebView.loadUrl(RegularIP.static_ip1 + again);
			} else {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(5);
				tv_lose.startAnimation(aa);
				iv_lose.startAnimation(aa);
				tv_lose_2.startAnimation(aa);
				tv_lose_3.startAnimation(aa);
				btn_lose.startAnimation(aa);
				Toast.makeText(LoseActivity.this, "请检查你的手机是否联网",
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
		 * Bridge methods run on a WebView background thread, not the UI thread. login opens
		 * MainActivity and finishes this screen.
		 */
		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(LoseActivity.this, MainActivity.class);
			startActivity(intent);
			LoseActivity.this.finish();
		}

		@JavascriptInterface
		public void point(final String message) {
			Toast.makeText(LoseActivity.this, message, Toast.LENGTH_LONG).show();
		}

		/**
		 * Opens CategoinesActivity with the page-supplied title and path; this screen stays open
		 * and no request code is used.
		 */
		@JavascriptInterface
		public void New_submit(String title, String again) {
			Intent intent = new Intent(LoseActivity.this,
					CategoinesActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			startActivity(intent);
		}

		@JavascriptInterface
		public void onSumResult(final int result) {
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
		// Removes the WebView's child views and destroys it last; it must not be used after this.
		myWebView.removeAllViews();
		myWebView.destroy();
	}
}
