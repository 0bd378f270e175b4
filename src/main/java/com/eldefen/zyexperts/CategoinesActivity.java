/*
 * Shows a titled category page inside a WebView built at runtime and loaded from
 * RegularIP.static_ip1 plus the "again" extra of the launching intent. Page script calls back into
 * Java through JsInteration to open QualificationActivity, show a toast or go to the login screen,
 * and Java calls the page's sayHello() and nextStep() through javascript: URLs. A load error hides
 * the web container and shows fallback views with a retry button; retry sets loadFlag to "8" so
 * the next finished page hides those views again. A BroadcastControl receiver registered in
 * onCreate is unregistered in onDestroy, where the WebView is also destroyed.
 */
package com.eldefen.zyexperts;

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
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.eldefen.zyexperts.Broadcast.BroadcastControl;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SuccinctProgress;

public class CategoinesActivity extends Activity implements OnClickListener {
	BroadcastControl receiver;
	/**
	 * Holds the most recently created instance; it is assigned in onCreate and not cleared
	 * anywhere in this class.
	 */
	public static CategoinesActivity categoinesActivity;
	private static final String LOGTAG = "CategoinesActivity";
	private FrameLayout layoutWebView;
	private WebView myWebView;
	private Button btn_cat ;    
	private RadioButton btn_categoines;
	private ImageView imv_categoines, iv_cat;
	private TextView tv_cate, tv_cat_2, tv_cat_3;
	/**
	 * loadFlag is "" normally and "8" only between a retry click and the next onPageFinished or
	 * onReceivedError, both of which reset it to "".
	 */
	private String title, again, loadFlag = "";
	private Intent intent;
	/**
	 * Request code used when starting QualificationActivity for a result.
	 */
	private final static Integer CALLBACK = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_categoines);
		// 强制按照竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		categoinesActivity = this;

		// Registered for FINISH_ACTIVITY here and must stay paired with unregistBroad in
		// onDestroy.
		receiver = new BroadcastControl(this, this);
		// 注册广播接收者
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);

		// 页面控件定义
		iv_cat = (ImageView) findViewById(R.id.iv_cat);
		tv_cate = (TextView) findViewById(R.id.tv_cate);
		tv_cat_2 = (TextView) findViewById(R.id.tv_cat_2);
		tv_cat_3 = (TextView) findViewById(R.id.tv_cat_3);
		btn_cat = (Button) findViewById(R.id.btn_cat_1);
		btn_categoines = (RadioButton) findViewById(R.id.btn_cat);
		imv_categoines = (ImageView) findViewById(R.id.imv_cat);

		//事件监听
		btn_categoines.setOnClickListener(this);
		imv_categoines.setOnClickListener(this);
		btn_cat.setOnClickListener(this);
		//webivew
		layoutWebView = (FrameLayout) this.findViewById(R.id.wv_categonies);
		// The WebView is created with the application context and added to the FrameLayout in code
		// instead of being declared in the layout.
		myWebView = new WebView(this.getApplicationContext());
		WebSettings ws = myWebView.getSettings();
		//屏幕适应
		ws.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);    
		myWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		//在FrameLayout上添加一个myWebView
		layoutWebView.addView(myWebView);
		//支持JavaScript
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		WebSettings webSettings = myWebView.getSettings();
		//设置webview推荐使用的窗口,使HTML界面的宽度与屏幕的宽度一致
		webSettings.setUseWideViewPort(true);
		//以概览模式加载页面
		webSettings.setLoadWithOverviewMode(true);
		// onPageFinished turns image loading back on, so images are fetched only after the page
		// itself has loaded.
		webSettings.setBlockNetworkImage(true);// 首先阻塞图片加载
		//当加载的时候抢占焦点
		myWebView.requestFocusFromTouch();
		//调用进度条
		SuccinctProgress.showSuccinctProgress(this, "加载数据中···", 3, false, true);
		//供JS调用的Java接口
		myWebView.addJavascriptInterface(new JsInteration(), "other_quali");
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");

		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Only after a retry: the fallback views shown by onReceivedError are hidden, the
				// web container is shown again, and the flag is cleared so later loads skip this
				// block.
				if (loadFlag == "8") {
					iv_cat.setVisibility(View.GONE);
					tv_cat_2.setVisibility(View.GONE);
					tv_cat_3.setVisibility(View.GONE);
					btn_cat.setVisibility(View.GONE);
					loadFlag = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				// 当页面加载完毕后调用JS中的sayHello函数
				SuccinctProgress.dismiss();
				myWebView.getSettings().setBlockNetworkImage(false);
				callSayHello(myWebView);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Clearing the flag keeps a later successful load from acting as a retry unless
				// the retry button set it again.
				loadFlag = "";
				layoutWebView.setVisibility(View.GONE);
				iv_cat.setVisibility(View.VISIBLE);
				tv_cat_2.setVisibility(View.VISIBLE);
				tv_cat_3.setVisibility(View.VISIBLE);
				btn_cat.setVisibility(View.VISIBLE);
			}
		});

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		again = intent.getStringExtra("again");
		tv_cate.setText(title);
		// Plain concatenation with no separator, so "again" must hold everything that follows
		// static_ip1; a missing extra would append the text "null".
		myWebView.loadUrl(RegularIP.static_ip1 + again);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.categoines, menu);
		return true;
	}

	// JS调用Java代码
	public class JsInteration {
		@JavascriptInterface
		public void next_quali(String title, String again) {
			Intent intent = new Intent(CategoinesActivity.this,
					QualificationActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			startActivityForResult(intent, CALLBACK);
			
		}
		// 积分提示
		@JavascriptInterface
		public void point(String message) {
			Toast.makeText(CategoinesActivity.this, message,
					Toast.LENGTH_LONG).show();
		}
		//未登录跳转登陆页面
		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(CategoinesActivity.this,
					MainActivity.class);
			startActivity(intent);
			// Finishing here removes this screen from the back stack, so returning from login does
			// not come back to it.
			finish();
		}
		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.imv_cat:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_cat:
			// Runs the page's nextStep() function in the current document.
			myWebView.loadUrl("javascript:nextStep()");
			break;
		case R.id.btn_cat_1:
			// Retry reloads the same URL as onCreate; setting loadFlag first lets onPageFinished
			// swap the fallback views out.
			if (RegularIP.isNetworkConnected(this) == true) {
				loadFlag = "8";
				SuccinctProgress.showSuccinctProgress(this, "加载数据中···", 3, false,
						true);
				myWebView.loadUrl(RegularIP.static_ip1 + again);
			} else {
				// Offline case: a 5 ms fade-in briefly flashes the fallback views and a toast asks
				// the user to check the connection, with no reload.
				AlphaAnimation aa = new AlphaAnimation(0, 1);// 产生一个Alpha动画，起始为0完全透明，结束为1，完全清晰
				aa.setDuration(5);
				tv_cate.startAnimation(aa);
				iv_cat.startAnimation(aa);
				tv_cat_2.startAnimation(aa);
				tv_cat_3.startAnimation(aa);
				btn_cat.startAnimation(aa);
				Toast.makeText(this, "请检查你的手机是否联网", Toast.LENGTH_LONG)
						.show();
			}
			break;

		}
	}

	// Android调用JS代码
	private void callSayHello(WebView webView) {
		final String call = "javascript:sayHello()";
		// 调用JS中的sayHello方法
		webView.loadUrl(call);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收者
		receiver.unregistBroad();
		// Child views are removed before destroy so the WebView is fully torn down together with
		// the activity.
		myWebView.removeAllViews();
		myWebView.destroy();
	}
}
