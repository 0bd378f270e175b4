/*
 * Shows the expert qualification form as a web page loaded from RegularIP.static_ip1 plus the
 * again extra, with the title extra in the header. Script on the page calls JsInteration to take
 * an ID photo in CameraActivity, open NowQualificationActivity, show a toast or go to login. The
 * photo address comes back through onActivityResult and is passed to the page's getphoto(). When a
 * load fails, the WebView is swapped for a no-network view whose button reloads the page, and the
 * FINISH_ACTIVITY broadcast closes the page.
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
import android.widget.TextView;
import android.widget.Toast;

import com.eldefen.zyexperts.Broadcast.BroadcastControl;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.util.SuccinctProgress;

/**
 * 申请专家资格：页面拍摄身份证照片（CameraActivity）并提交申请
 */
public class QualificationActivity extends Activity implements OnClickListener {
	BroadcastControl receiver;
	/**
	 * Holds the most recently created instance so other code can reach it.
	 */
	public static QualificationActivity qualificationActivity;
	private static final String LOGTAG = "QualificationActivity";
	private FrameLayout layoutWebView;
	private WebView myWebView;
	private Button btn_qua;
	private ImageView imv_qua, iv_qua;
	private TextView tv_qua, tv_qua_2, tv_qua_3;
	/**
	 * loadFlag is set to "8" only when btn_qua starts a reload, so onPageFinished knows it must
	 * hide the no-network views.
	 */
	private String title, again, loadFlag = "";
	private Intent intent;
	/** 拍摄身份证照片的请求码 */
	private final static Integer CALLBACK_PHOTO = 2;
	/** CameraActivity上传照片后的结果码 */
	private final static int RESULT_PHOTO = 22;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qualification);
		// 强制按照竖屏显示
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		qualificationActivity = this;

		receiver = new BroadcastControl(this, this);
		// 注册广播接收者
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);

		// 页面控件定义
		iv_qua = (ImageView) findViewById(R.id.iv_qua);
		tv_qua = (TextView) findViewById(R.id.tv_qua);
		tv_qua_2 = (TextView) findViewById(R.id.tv_qua_2);
		tv_qua_3 = (TextView) findViewById(R.id.tv_qua_3);
		btn_qua = (Button) findViewById(R.id.btn_qua);
		imv_qua = (ImageView) findViewById(R.id.imv_qua);

		//事件监听
		imv_qua.setOnClickListener(this);
		btn_qua.setOnClickListener(this);
		//webivew
		layoutWebView = (FrameLayout) this.findViewById(R.id.wv_qua);
		// The WebView is created in code and placed inside the wv_qua FrameLayout, not taken from
		// the layout.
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
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBlockNetworkImage(true);// 首先阻塞图片加载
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
				// 重新加载成功后隐藏无网络提示
				if (loadFlag == "8") {
					iv_qua.setVisibility(View.GONE);
					tv_qua_2.setVisibility(View.GONE);
					tv_qua_3.setVisibility(View.GONE);
					btn_qua.setVisibility(View.GONE);
					loadFlag = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				SuccinctProgress.dismiss();
				// Images were blocked in onCreate so the text appears first, and unblocking them
				// here fetches them.
				myWebView.getSettings().setBlockNetworkImage(false);
				// sayHello() is called after every finished load, including reloads.
				callSayHello(myWebView);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Clearing the flag means a later finished load hides the error views only if it
				// came from the btn_qua reload.
				loadFlag = "";
				layoutWebView.setVisibility(View.GONE);
				iv_qua.setVisibility(View.VISIBLE);
				tv_qua_2.setVisibility(View.VISIBLE);
				tv_qua_3.setVisibility(View.VISIBLE);
				btn_qua.setVisibility(View.VISIBLE);
			}
		});

		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		again = intent.getStringExtra("again");
		tv_qua.setText(title);
		// For example, an again value of "a.html" loads static_ip1 + "a.html".
		myWebView.loadUrl(RegularIP.static_ip1 + again);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.qualification, menu);
		return true;
	}

	// JS调用Java代码
	public class JsInteration {
		// 拍摄身份证照片
		@JavascriptInterface
		public void photo(String json) {
			Intent intent = new Intent(QualificationActivity.this, CameraActivity.class);
			intent.putExtra("json", json);
			// CameraActivity reports back through onActivityResult with RESULT_PHOTO.
			startActivityForResult(intent, CALLBACK_PHOTO);
		}
		// 申请已提交，进入现有资格页面
		@JavascriptInterface
		public void now_quali(String title, String again) {
			Intent intent = new Intent(QualificationActivity.this,
					NowQualificationActivity.class);
			intent.putExtra("title", title);
			intent.putExtra("again", again);
			startActivity(intent);
		}
		// 积分提示
		@JavascriptInterface
		public void point(String message) {
			Toast.makeText(QualificationActivity.this, message,
					Toast.LENGTH_LONG).show();
		}
		//未登录跳转登陆页面
		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(QualificationActivity.this,
					MainActivity.class);
			startActivity(intent);
			// Finishing here means Back from the login page does not return to this page.
			finish();
		}
		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}
	}

	// 身份证照片上传后把地址交给页面
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, and data must carry the "photo" extra.
		if (resultCode == RESULT_PHOTO) {
			myWebView.loadUrl("javascript:getphoto("
					+ jsString(data.getStringExtra("photo")) + ")");
		}
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '_' || c == '-' || c == ':' || c == '/') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 后退
		case R.id.imv_qua:
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_qua:
			// A reload starts only when a network is connected; otherwise a 5 ms fade-in replays
			// the no-network views and a toast asks the user to check the connection.
			if (RegularIP.isNetworkConnected(this) == true) {
				loadFlag = "8";
				SuccinctProgress.showSuccinctProgress(this, "加载数据中···", 3, false,
						true);
				myWebView.loadUrl(RegularIP.static_ip1 + again);
			} else {
				AlphaAnimation aa = new AlphaAnimation(0, 1);
				aa.setDuration(5);
				tv_qua.startAnimation(aa);
				iv_qua.startAnimation(aa);
				tv_qua_2.startAnimation(aa);
				tv_qua_3.startAnimation(aa);
				btn_qua.startAnimation(aa);
				Toast.makeText(this, "请检查你的手机是否联网", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	// Android调用JS代码
	private void callSayHello(WebView webView) {
		webView.loadUrl("javascript:sayHello()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The receiver registered in onCreate is released here; otherwise the context would keep
		// holding it.
		receiver.unregistBroad();
		// Child views are removed before destroy() frees the WebView.
		myWebView.removeAllViews();
		myWebView.destroy();
	}
}
