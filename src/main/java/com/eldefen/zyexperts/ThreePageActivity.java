/*
 * Shows a web page in a WebView whose address is built from a base address, an intent extra and
 * the stored user id, and lets the page call back into the activity. onCreate builds the WebView,
 * registers JsInteration under three JavaScript names and starts the load. The WebViewClient
 * switches between the WebView and an error panel depending on whether loading fails or finishes.
 * loadState links the retry button to onPageFinished: the button sets it to "8" so that the next
 * finished load hides the error panel again.
 */
package com.eldefen.zyexperts;

import java.util.Map;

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
import com.eldefen.zyexperts.point.FramePoint_two;
import com.eldefen.zyexperts.point.FramePoint_twopage;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;
import com.eldefen.zyexperts.util.SuccinctProgress;

public class ThreePageActivity extends Activity implements OnClickListener {
	private static final String LOGTAG = "ThreePageActivity";
	private TextView tv_three_2_page, tv_three_3_page, tv_three_page;
	private WebView myWebView;
	private FrameLayout layoutWebView;
	private Button btn_three_page;
	private RadioButton rb_three_page;
	private ImageView imv_three_page;
	private String threealltitle, again;
	private Intent intent;
	/**
	 * Empty normally, and "8" while a retry started from btn_three_page is loading; both
	 * WebViewClient callbacks reset it to empty.
	 */
	private String loadState = "";
	private ImageView iv_three_page;
	/**
	 * Set in onCreate so other code can reach the running instance; each new instance overwrites
	 * it.
	 */
	public static ThreePageActivity threePageActivity; // 创建静态的threePageActivity实例对象
	/**
	 * Request code used when FourActivity is started for a result.
	 */
	private static final Integer CALLBACK = 250;
	BroadcastControl receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去标题
		setContentView(R.layout.activity_three_page);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		threePageActivity = this;
		// 注册监听广播
		receiver = new BroadcastControl(this, ThreePageActivity.this);
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);
		iv_three_page = (ImageView) findViewById(R.id.iv_three_page);
		tv_three_2_page = (TextView) findViewById(R.id.tv_three_2_page);
		tv_three_3_page = (TextView) findViewById(R.id.tv_three_3_page);
		tv_three_page = (TextView) findViewById(R.id.tv_three_page);
		btn_three_page = (Button) findViewById(R.id.btn_three_page);
		rb_three_page = (RadioButton) findViewById(R.id.rb_three_page);
		imv_three_page = (ImageView) findViewById(R.id.imv_three_page);
		imv_three_page.setOnClickListener(this);
		btn_three_page.setOnClickListener(this);
		rb_three_page.setOnClickListener(this);

		layoutWebView = (FrameLayout) findViewById(R.id.wv_three_page);

		// Built in code with the application context and added to the FrameLayout, so the layout
		// holds only the container that later shows or hides it.
		myWebView = new WebView(getApplicationContext());
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setLayoutAlgorithm(LayoutAlgorithm.SINGLE_COLUMN);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);// 设置滚动条样式
		layoutWebView.addView(myWebView);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		WebSettings rowBrowserSettings = myWebView.getSettings();
		// 自适应屏幕
		rowBrowserSettings.setUseWideViewPort(true);
		rowBrowserSettings.setLoadWithOverviewMode(true);
		// 阻止网络图片
		rowBrowserSettings.setBlockNetworkImage(true);
		myWebView.requestFocusFromTouch();

		// The loading dialog stays up until onPageFinished dismisses it.
		SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
				3, false, true);
		// The same bridge class is exposed under three names so the page can call its methods
		// through any of them; the instances keep no state of their own.
		myWebView.addJavascriptInterface(new JsInteration(), "other_Fourpage");
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");
		myWebView.setWebChromeClient(new WebChromeClient() {
		});

		// 设置Web视图
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only a retry from btn_three_page sets "8", so an ordinary first load never
				// touches the error panel here.
				if (loadState == "8") {
					iv_three_page.setVisibility(View.GONE);
					tv_three_2_page.setVisibility(View.GONE);
					tv_three_3_page.setVisibility(View.GONE);
					btn_three_page.setVisibility(View.GONE);
					loadState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				// After every finished load, images are unblocked and the page's sayHello function
				// is run.
				SuccinctProgress.dismiss();
				myWebView.getSettings().setBlockNetworkImage(false);
				callSayHello(myWebView);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Clearing loadState means a later finished load leaves the error panel showing
				// unless the user presses retry again.
				loadState = "";
				layoutWebView.setVisibility(View.GONE);
				iv_three_page.setVisibility(View.VISIBLE);
				tv_three_2_page.setVisibility(View.VISIBLE);
				tv_three_3_page.setVisibility(View.VISIBLE);
				btn_three_page.setVisibility(View.VISIBLE);
			}
		});

		// 取用户id号
		SharedPreferencesInformation spi = new SharedPreferencesInformation(
				this);
		Map<String, String> information = spi.getInformation();
		String uid = information.get("useruid");
		// 跳转另一activity接收的值
		Intent intent = getIntent();
		threealltitle = intent.getStringExtra("threealltitle");
		again = intent.getStringExtra("again");
		tv_three_page.setText(threealltitle);
		// Plain concatenation: base address B, again "p?id=" and uid "42" give "Bp?id=42"; a
		// missing uid is appended as the text "null".
		myWebView.loadUrl(RegularIP.static_ip1 + again + uid);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.three_page, menu);
		return true;
	}

	/**
	 * Runs the page's sayHello function by loading a javascript: URL into the same WebView.
	 */
	private void callSayHello(WebView webView) {
		String call = "javascript:sayHello()";
		webView.loadUrl(call);
	}

	/**
	 * The page calls these methods, and Android runs them on a background thread rather than the
	 * main thread.
	 */
	public class JsInteration {
		@JavascriptInterface
		// sdk17版本以上加上注解
		public void point(String msg) {
			Toast.makeText(ThreePageActivity.this, msg, Toast.LENGTH_LONG)
					.show();
		}

		@JavascriptInterface
		public void tow_point(String point) {
			FramePoint_twopage fp = new FramePoint_twopage(ThreePageActivity.this);
			fp.allframepoint(point);
		}

		@JavascriptInterface
		public void one_point(String point) {
			// 关闭其他页面
			TowActivity.towActivity.finish();
			FramePoint_two fp = new FramePoint_two(ThreePageActivity.this);
			fp.allframepoint(point);
		}

		@JavascriptInterface
		public void scal(String point_picurl) {
			Intent intent = new Intent(ThreePageActivity.this,
					PhotoActivity.class);
			intent.putExtra("photourl", point_picurl);
			startActivity(intent);
		}

		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}

		@JavascriptInterface
		public void login() {// login
			Intent intent = new Intent(ThreePageActivity.this,
					MainActivity.class);
			startActivity(intent);
			ThreePageActivity.this.finish();
		}

		/**
		 * Passes the title and path through to FourActivity under the extra names that activity
		 * reads, and tags the launch with CALLBACK.
		 */
		@JavascriptInterface
		public void three_modifytel(String fouralltitle, String four_again) { // modifytel
			Intent intent = new Intent(ThreePageActivity.this,
					FourActivity.class);
			intent.putExtra("fouralltitle", fouralltitle);
			intent.putExtra("again", four_again);
			startActivityForResult(intent, CALLBACK);
		}

		@JavascriptInterface
		public void three_feedback_submit(String feedback, String result) {
			// Stores "3" in the shared static RegularIP.change before this activity closes.
			RegularIP.change = "3";
			ThreePageActivity.this.finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_three_page:
			// Asks the page to run its own torecord function.
			myWebView.loadUrl("javascript:torecord()");
			break;

		case R.id.btn_three_page:
			// 判断当前网络是否可用
			if (RegularIP.isNetworkConnected(this)) {
				// 标记为重新加载，页面加载完成后隐藏错误提示
				loadState = "8";
				// 显示加载对话框
				SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
						3, false, true);
				// 取用户id号
				SharedPreferencesInformation spi = new SharedPreferencesInformation(
						this);
				// The uid is read again instead of reused from onCreate, so the reload uses the
				// value currently stored.
				Map<String, String> information = spi.getInformation();
				String uid = information.get("useruid");
				// 重新加载数据
				myWebView.loadUrl(RegularIP.static_ip1 + again + uid);
			} else {
				// 渐变动画
				AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				aa.setDuration(5);
				tv_three_page.startAnimation(aa);
				iv_three_page.startAnimation(aa);
				tv_three_2_page.startAnimation(aa);
				tv_three_3_page.startAnimation(aa);
				btn_three_page.startAnimation(aa);
				Toast.makeText(this, "请检查你的手机是否联网", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.imv_three_page:
			// Reports RESULT_OK to the caller and closes this page.
			setResult(RESULT_OK, intent);
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that was registered in onCreate; the WebView's child views are
		// removed before it is destroyed.
		receiver.unregistBroad();
		myWebView.removeAllViews();
		myWebView.destroy();
	}

}
