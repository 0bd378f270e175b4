/*
 * Shows a sign-up page in a WebView that is built in code and added to a frame layout. The page
 * address is a path from the launching intent appended to RegularIP.static_ip1, and a title from
 * the same intent goes on the header text. Page scripts call back into the activity through
 * JsInteration objects bound under three names, to open ProtocolActivity, show toasts, finish, or
 * move to MainActivity. A load error swaps the web view for retry views, and the retry button
 * reloads the page when a network is connected. A progress dialog is shown before each load and
 * dismissed when a page finishes.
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

public class SignUpActivity extends Activity implements View.OnClickListener {
	private static final String LOGTAG = "SignUpActivity";
	/**
	 * Request code handed to startActivityForResult when the page asks for the protocol screen.
	 */
	private static final Integer CALLBACK_UP = 453;
	
	private WebView myWebView;
	private String title;
	private String again;
	
	private Intent intent;
	
	private ImageView iv_sign;
	private TextView tv_signup;
	private TextView tv_sign_2;
	private TextView tv_sign_3;
	private Button btn_sign;
	private ImageView imv_sign_up;
	private FrameLayout layoutWebView;
	BroadcastControl receiver;
	
	/**
	 * Set to "8" only by the retry button and cleared on every finished or failed load, so it
	 * marks a load started by a retry.
	 */
	private String state = "";
	
	/**
	 * Static reference to the most recently created instance, set in onCreate; sign_up finishes
	 * the activity through it.
	 */
	public static SignUpActivity signUpActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sign_up);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		signUpActivity = this;
		
		/** 广播 **/
		receiver = new BroadcastControl(this, this);
		// Registered here and unregistered in onDestroy, so each instance holds one registration
		// for its lifetime.
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);
        
		iv_sign = (ImageView)findViewById(R.id.iv_sign);
		tv_signup = (TextView)findViewById(R.id.tv_signup);
		tv_sign_2 = (TextView)findViewById(R.id.tv_sign_2);
		tv_sign_3 = (TextView)findViewById(R.id.tv_sign_3);
		btn_sign = (Button)findViewById(R.id.btn_sign);
		imv_sign_up = (ImageView)findViewById(R.id.imv_sign_up);
		imv_sign_up.setOnClickListener(this);
		btn_sign.setOnClickListener(this);
		
		/** 用于加载webview的framelayout **/
		layoutWebView = (FrameLayout)findViewById(R.id.wv_sign_up);
		/** 实例化之后 直接加入framelayout中 **/
		myWebView = new WebView(getApplicationContext());

        WebSettings webSettings = myWebView.getSettings();
        /** 设置网页内容适合屏幕 **/
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        /** 滚动条覆盖在内容之上 **/
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        /** 将此webview加入framelayout中 **/
        layoutWebView.addView(myWebView);

        webSettings.setJavaScriptEnabled(true);
        /** 默认情况下，使用JavaScript方法window.open()打开一个新窗口是无效的。
         * 可以重写WebChromeClient.onCreateWindow() or 把 setJavaScriptCanOpenWindowsAutomatically设置为true **/
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        
        // Settings are fetched again from the same web view; wide viewport together with overview
        // mode fits the page to the screen width.
        webSettings = myWebView.getSettings();
        /** 设置自适应屏幕 **/
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        /** 首先在进行初始加载时，阻塞网络图像 **/
        webSettings.setBlockNetworkImage(true);
        /** 请求触摸焦点 **/
        myWebView.requestFocusFromTouch();
        /** 在加载之前显示数据加载进度 **/
        SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
                3, false, true);
        
        /** 网页通过这些接口调用 java 方法 **/
        myWebView.addJavascriptInterface(new JsInteration(), "other_protocol");
        // Each name gets its own JsInteration, and every @JavascriptInterface method is reachable
        // under any of the three names, so other_login.point(...) works as well as
        // other_point.point(...).
        myWebView.addJavascriptInterface(new JsInteration(), "other_point");
        myWebView.addJavascriptInterface(new JsInteration(), "other_login");
        
        myWebView.setWebChromeClient(new WebChromeClient() {
        });
        
        myWebView.setWebViewClient(new WebViewClient() {
        	
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                /** 点击重新加载后，隐藏错误提示，显示网页 **/
                if (state == "8") {
                	iv_sign.setVisibility(View.GONE);
            		tv_sign_2.setVisibility(View.GONE);
            		tv_sign_3.setVisibility(View.GONE);
            		btn_sign.setVisibility(View.GONE);
                	state = "";
                	layoutWebView.setVisibility(View.VISIBLE);
                }
                /** 加载数据完毕 显示页面 取消动画 **/
                SuccinctProgress.dismiss();
                /** 页面加载完成后再加载网络图像 **/
                myWebView.getSettings().setBlockNetworkImage(false);
                // 页面加载完成时调用JS方法
                callSayHello(myWebView);
            }
            
            // On a load error the web view is hidden and the retry views are shown. state is cleared,
            // so the finish that follows a failed retry leaves them up.
            @Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
                state = "";
                // 加载出错时隐藏网页，显示错误提示和重新加载按钮
            	layoutWebView.setVisibility(View.GONE);
            	iv_sign.setVisibility(View.VISIBLE);
        		tv_sign_2.setVisibility(View.VISIBLE);
        		tv_sign_3.setVisibility(View.VISIBLE);
        		btn_sign.setVisibility(View.VISIBLE);
			}
            
        });
        
        Intent intent = getIntent();
        // If again is "signup.html", the page loaded is static_ip1 followed by "signup.html"; the
        // retry button reloads the same address.
        title = intent.getStringExtra("title");
        again = intent.getStringExtra("again");
        tv_signup.setText(title);
        myWebView.loadUrl(RegularIP.static_ip1 + again);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.sign_up, menu);
		return true;
	}
	
	/** 调用网页中的 sayHello 方法 **/
	private void callSayHello(WebView webView) {
	    // Loading a javascript: URL runs sayHello() inside the current page instead of navigating
	    // away.
	    final String call = "javascript:sayHello()";
	    webView.loadUrl(call);
	}
	
	/** 点击时，js调用java **/
	public class JsInteration {
		@JavascriptInterface
        public void up(String title, String again) {//打开协议页面
        	Intent intent = new Intent(SignUpActivity.this, ProtocolActivity.class);
        	intent.putExtra("title", title);
        	intent.putExtra("again", again);
        	startActivityForResult(intent, CALLBACK_UP);
        }

        @JavascriptInterface
        public void sign_up(String message) {
        	Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
        	signUpActivity.finish();
        }
        
        @JavascriptInterface
        public void point(String message) {
        	Toast.makeText(SignUpActivity.this, message, Toast.LENGTH_LONG).show();
        }
        
        @JavascriptInterface
        public void login() {
        	// Finishing after starting MainActivity drops sign-up from the back stack.
        	Intent intent = new Intent(SignUpActivity.this, MainActivity.class);
    		startActivity(intent);
    		finish();
        }

        @JavascriptInterface
        public void onSumResult(int result) {
            Log.i(LOGTAG, "onSumResult result=" + result);
        }

	};

	@Override
	public void onClick(View v) {
		// The back image returns RESULT_OK with the intent field; the retry button reloads the
		// page.
		switch (v.getId()) {
			/** 返回 **/
			case R.id.imv_sign_up:
				SignUpActivity.this.setResult(RESULT_OK, intent);
				SignUpActivity.this.finish();
				break;
			case R.id.btn_sign:
				// With no network the page is not reloaded; the header and error views fade in
				// again and a toast asks the user to check the connection.
				if (RegularIP.isNetworkConnected(this)) {
					/** 立刻接着加载这一页 **/
					state = "8";
					SuccinctProgress.showSuccinctProgress(SignUpActivity.this, "加载数据中···",
				                3, false, true);
					myWebView.loadUrl(RegularIP.static_ip1+again);
				} else {
					/** 设置渐变动画 渐变过程开始与结束时透明度 **/
					AlphaAnimation aa = new AlphaAnimation(0.0f,1.0f);
					/** 设置动画效果延续时间 持续5毫秒 **/
					aa.setDuration(5);
					/** 给各控件添加渐变动画效果 **/
					tv_signup.startAnimation(aa);
					iv_sign.startAnimation(aa);
					tv_sign_2.startAnimation(aa);
					tv_sign_3.startAnimation(aa);
					btn_sign.startAnimation(aa);
					Toast.makeText(SignUpActivity.this, "请检查你的手机是否联网", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registBroad from onCreate before the web view is torn down.
        receiver.unregistBroad();
        myWebView.removeAllViews();  
        myWebView.destroy();
    }

}
