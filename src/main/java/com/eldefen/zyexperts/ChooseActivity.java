/*
 * Shows a "choose" page in a runtime-built WebView whose URL is RegularIP.static_ip1, then the
 * "again" extra, then the user id stored in preferences under "useruid". Page script calls
 * JsInteration to open TowActivity, show a toast, run FramePoint_choose with a point value, or go
 * to login, while Java calls the page's sayHello() after each finished load and finish() from the
 * radio button. A load error shows fallback views and a retry button; retry sets loadFlag to "8",
 * re-reads the user id and reloads, and the next finished page hides the fallback views. The
 * FINISH_ACTIVITY receiver is registered in onCreate and unregistered in onDestroy, which also
 * destroys the WebView.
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
import com.eldefen.zyexperts.point.FramePoint_choose;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;
import com.eldefen.zyexperts.util.SuccinctProgress;

public class ChooseActivity extends Activity implements OnClickListener {
	BroadcastControl receiver;
	 
	/**
	 * Set to the latest instance in onCreate and not cleared anywhere in this class.
	 */
	public static ChooseActivity chooseActivity;
	private static final String LOGTAG = "ChooseActivity";
 
	private FrameLayout layoutWebView; 
	private WebView myWebView;

	private Button btn_choose;
	/**
	 * loadFlag is "8" only between a retry click and the next finish or error callback, which both
	 * reset it to "".
	 */
	private String choosetitle,again,loadFlag = "";
	private RadioButton rb_choose;
	private ImageView imv_choose_back,iv_choose;
	private TextView tv_choose,tv_choose_2,tv_choose_3;
	private Intent intent;
	/**
	 * Request-code constant; no call in this class starts an activity for a result with it.
	 */
	private final static Integer CALLBACK = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_choose);
		// 强制按照竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		chooseActivity = this;

		// Must stay paired with unregistBroad in onDestroy so the receiver does not outlive the
		// activity.
		receiver = new BroadcastControl(this, this);
		// 注册广播接收者
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);
		//页面控件
		iv_choose = (ImageView) findViewById(R.id.iv_choose);
		tv_choose_2 = (TextView) findViewById(R.id.tv_choose_2);
		tv_choose_3 = (TextView) findViewById(R.id.tv_choose_3);
		tv_choose = (TextView) findViewById(R.id.tv_choose);
		btn_choose = (Button) findViewById(R.id.btn_choose);
		rb_choose = (RadioButton) findViewById(R.id.rb_choose);
		imv_choose_back = (ImageView) findViewById(R.id.imv_choose_back);
		//事件监听
		rb_choose.setOnClickListener(this);
		imv_choose_back.setOnClickListener(this);
		btn_choose.setOnClickListener(this);
		layoutWebView = (FrameLayout) this.findViewById(R.id.wv_choose);
		// Built with the application context and added to the FrameLayout in code rather than
		// declared in the layout.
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
		
		// Images stay blocked until onPageFinished re-enables them.
		webSettings.setBlockNetworkImage(true);// 首先阻塞图片加载
		//当加载的时候抢占焦点
		myWebView.requestFocusFromTouch();
		//调用进度条
		SuccinctProgress.showSuccinctProgress(this, "加载数据中···", 3, false, true);
		//供JS调用的Java接口
		myWebView.addJavascriptInterface(new JsInteration(), "other_again");
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");
		
		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Runs only after a retry: hides the fallback views, shows the web container again
				// and clears the flag.
				if (loadFlag == "8") {
					iv_choose.setVisibility(View.GONE);
					tv_choose_2.setVisibility(View.GONE);
					tv_choose_3.setVisibility(View.GONE);
					btn_choose.setVisibility(View.GONE);
					loadFlag = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				// 当页面加载完毕后调用JS中的sayHello函数
				SuccinctProgress.dismiss();
				myWebView.getSettings().setBlockNetworkImage(false);
				callSayHello(myWebView);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				
				return super.shouldOverrideUrlLoading(view, url);
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Resets the flag so a later load is not treated as a retry unless the button sets
				// it again.
				loadFlag = "";
				layoutWebView.setVisibility(View.GONE);
				iv_choose.setVisibility(View.VISIBLE);
				tv_choose_2.setVisibility(View.VISIBLE);
				tv_choose_3.setVisibility(View.VISIBLE);
				btn_choose.setVisibility(View.VISIBLE);
			}
		});

		SharedPreferencesInformation spi = new SharedPreferencesInformation(this);
		// The user id is read from SharedPreferencesInformation under the key "useruid" and
		// appended to the URL.
		String uid = spi.getInformation().get("useruid");
		
		Intent intent = getIntent();
		choosetitle = intent.getStringExtra("choosetitle");
		again = intent.getStringExtra("again");
		tv_choose.setText(choosetitle);
		// Parts are joined with no separator: with again "list?uid=" and uid "42" the request is
		// static_ip1 + "list?uid=42"; a missing value becomes the text "null".
		myWebView.loadUrl(RegularIP.static_ip1 +again+ uid );
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.choose, menu);
		return true;
	}
	
	// JS调用Java代码
	public class JsInteration {
		@JavascriptInterface
		public void choose_tow(String towTitle) {
			Intent intent = new Intent(ChooseActivity.this,
					TowActivity.class);
			intent.putExtra("towalltitle", towTitle);
			startActivity(intent);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			finish();
		}
		@JavascriptInterface
		public void point(String message) {
			Toast.makeText(ChooseActivity.this, message,Toast.LENGTH_LONG).show();
		}
		@JavascriptInterface
		public void newtow_point(String point) {
			// 调用积分
			FramePoint_choose fp = new FramePoint_choose(
					ChooseActivity.this);
			fp.allframepoint(point);
		}
		@JavascriptInterface
		public void login() {
			// Finishing after starting login keeps the back button from returning to this screen.
			Intent intent = new Intent(ChooseActivity.this,
					MainActivity.class);
			startActivity(intent);
			finish();
		}
		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}
	}
	// Android调用JS代码
	private void callSayHello(WebView webView) {
		final String call = "javascript:sayHello()";
		// 调用JS中的sayHello方法
		webView.loadUrl(call);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.imv_choose_back:
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.rb_choose:
			// Sets the shared RegularIP.change value to "3" before asking the page to run its own
			// finish() function.
			RegularIP.change="3";
			myWebView.loadUrl("javascript:finish()");
			break;
		case R.id.btn_choose:
			// Retry re-reads the stored user id, so the reload uses the current preference value
			// rather than the one read in onCreate.
			if (RegularIP.isNetworkConnected(this) == true) {
				loadFlag = "8";
				SuccinctProgress.showSuccinctProgress(this, "加载数据中···", 3, false,
						true);
				SharedPreferencesInformation spi = new SharedPreferencesInformation(this);
				String uid = spi.getInformation().get("useruid");
				myWebView.loadUrl(RegularIP.static_ip1 + again + uid);
			} else {
				// Offline case: a 5 ms fade-in flashes the fallback views and a toast asks the
				// user to check the connection, without reloading.
				AlphaAnimation aa = new AlphaAnimation(0, 1);// 产生一个Alpha动画，起始为0完全透明，结束为1，完全清晰
				aa.setDuration(5);
				tv_choose.startAnimation(aa);
				iv_choose.startAnimation(aa);
				tv_choose_2.startAnimation(aa);
				tv_choose_3.startAnimation(aa);
				btn_choose.startAnimation(aa);
				Toast.makeText(this, "请检查你的手机是否联网", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播接收者
		receiver.unregistBroad();
		// Child views are removed before destroy so the WebView is torn down together with the
		// activity.
		myWebView.removeAllViews();
		myWebView.destroy();
	}
	
	

}
