/*
 * Shows an interview page in a WebView and gives its JavaScript native services for recording,
 * photo picking and upload. onCreate builds the WebView, registers one bridge class under four
 * names and loads an address made from the intent and the stored user id. A load error swaps the
 * page for a retry panel. Page calls start or stop the audio recorder or open a photo menu, and
 * the camera, gallery or crop result arrives in onActivityResult. Photos and recordings are
 * uploaded on worker threads, and handlers pass each server reply back to the page through
 * javascript: URLs whose arguments go through jsString.
 */
package com.eldefen.zyexperts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.eldefen.zyexperts.common.FileUtils;
import com.eldefen.zyexperts.http.InterviewHttp;
import com.eldefen.zyexperts.point.LoadingDialog;
import com.eldefen.zyexperts.point.SelectPicPopupWindow;
import com.eldefen.zyexperts.tapes.AudioRecorder;
import com.eldefen.zyexperts.util.ImageUtils;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;
import com.eldefen.zyexperts.util.StringUtils;
import com.eldefen.zyexperts.util.SuccinctProgress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FourActivity extends Activity implements OnClickListener{
	
	private ImageView iv_four;
	private TextView tv_four,tv_four_2,tv_four_3;
	private Button btn_four;
	private WebView myWebView;
	private LoadingDialog loading;
	private static final String LOGTAG = "FourActivity";
	private AudioRecorder audioRecorder;//录音
	private ImageView imv_four;//返回键
	private Intent intent;//返回
	private List<String> res;//返回后的图片路径 
	private String fouralltitle;//采访主题
	private String again;//重新加载的地址
	BroadcastControl receiver;
	/**
	 * Set by three_photo; later chooses which page callback gets the photo upload reply, and is
	 * also sent with the upload.
	 */
	private String json;//js向原生传过来的判断字符串
	private SelectPicPopupWindow menuWindow; // 自定义弹出框
	/**
	 * Set to "8" only by the retry button, so the next finished load hides the retry panel and
	 * shows the web page; cleared after that load or on any load error.
	 */
	private String pageState = "";//页面状态
	private Bitmap protraitBitmap;// 照片图片
	private FrameLayout layoutWebView;//webfragment
	/**
	 * Rebuilt by each recording upload from the external storage directory, the ZaiyueRecord
	 * folder and RegularIP.fileName plus ".amr"; playback uses whatever file the last upload set.
	 */
	private File recordFile;//录音文件(自由提问，专访提问)
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ZaiYueexperts/";// 保存头像的文件夹的路径
	/**
	 * Shared by the camera, crop and gallery steps and read by the upload thread; each step that
	 * names a new image overwrites this path and protraitFile together.
	 */
	private String protraitPath;// 照片路径
	private File protraitFile;// 照片文件
	/**
	 * Points at the camera output file, so a crop after a camera shot reads the picture the camera
	 * just wrote.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Side length in pixels, used both for the square crop output and as the bound of the
	 * thumbnail decoded before upload.
	 */
	private static final int CROP = 200;// 压缩照片
	private String fourif;

	@SuppressLint("SetJavaScriptEnabled") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//设置window为无标题模式
		setContentView(R.layout.activity_four);
		//设置屏幕不可横屏
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		audioRecorder = new AudioRecorder();
		receiver = new BroadcastControl(this,this);
		//注册关闭页面广播
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);
		
		iv_four = (ImageView) findViewById(R.id.iv_four);
		tv_four_2 = (TextView) findViewById(R.id.tv_four_2);
		tv_four_3 = (TextView) findViewById(R.id.tv_four_3);
		tv_four = (TextView) findViewById(R.id.tv_four);
		btn_four = (Button) findViewById(R.id.btn_four);
		imv_four = (ImageView) findViewById(R.id.imv_four);
		imv_four.setOnClickListener(this);
		btn_four.setOnClickListener(this);
		layoutWebView = (FrameLayout)findViewById(R.id.wv_four);
		
		// Created in code with the application context and placed inside the wv_four container
		// instead of being inflated from the layout.
		myWebView = new WebView (getApplicationContext());
		//设置网页自适应
	    WebSettings wvcs = myWebView.getSettings();
	    wvcs.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    //滚动条覆盖在内容之上
	    myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	    //父容器添加WebView
	    layoutWebView.addView(myWebView);
		
	    WebSettings settings = myWebView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持js
		settings.setJavaScriptCanOpenWindowsAutomatically(true);//允许JS在WebView上打开新窗口
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setUseWideViewPort(true);// 将图片调整到适合webview的大小
		webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
		// Network images stay blocked until onPageFinished lifts the block, so text renders before
		// pictures load.
		webSettings.setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
		myWebView.requestFocusFromTouch();
		
		//显示加载进度
		SuccinctProgress.showSuccinctProgress(FourActivity.this,
				"加载数据中···", 3, false, true);
		
		// 写一个内部类 ，支持js 这个类里面提供一些 本地方法来获取到
		// 调用第四个页面 
		myWebView.addJavascriptInterface(new JsInteration(), "other_Fourpage");
		// 调用完成页面
		myWebView.addJavascriptInterface(new JsInteration(), "other_over");
		// 调用积分页面
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		// 调用登录页面
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");
		
		// 设置myWebView可以弹出对话框
		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		// Each finished load closes the progress dialog, unblocks network images and calls the
		// page's sayHello; an error instead shows the retry panel.
		myWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// 如果刷新过则不显示问题和按钮
				if (pageState == "8") {
					// After a retry press, a finished load hides the error image, texts and button
					// and reveals the web layout.
					iv_four.setVisibility(View.GONE);
					tv_four_2.setVisibility(View.GONE);
					tv_four_3.setVisibility(View.GONE);
					btn_four.setVisibility(View.GONE);
					// 将页面状态恢复
					pageState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}

				// 关闭进度条显示
				SuccinctProgress.dismiss();
				// 更改webview图片属性 加载图片 :由html 重新刷新
				myWebView.getSettings().setBlockNetworkImage(false); 
				
				//调用页面的sayHello方法
				callSayHello(myWebView);
			}

			// Any load error clears the retry flag and replaces the web layout with the error
			// image, messages and retry button.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				pageState = "";
				layoutWebView.setVisibility(View.GONE);
				iv_four.setVisibility(View.VISIBLE);
				tv_four_2.setVisibility(View.VISIBLE);
				tv_four_3.setVisibility(View.VISIBLE);
				btn_four.setVisibility(View.VISIBLE);
			}
		});
		
		//获取SharedPreferences
		SharedPreferencesInformation spi = new SharedPreferencesInformation(this);
		// This user id is appended to the first page address; the retry button appends
		// RegularIP.uid instead.
		String uid= spi.getInformation().get("useruid");
		
		Intent intent = getIntent();
		fouralltitle = intent.getStringExtra("fouralltitle");//标题
		// Holds the middle part of the page address, placed between RegularIP.static_ip1 and the
		// user id both here and on retry.
		again = intent.getStringExtra("again");//网页地址
		tv_four.setText(fouralltitle);//显示标题
		// 加载响应的页面
		myWebView.loadUrl(RegularIP.static_ip1+again+uid);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.four, menu);
		return true;
	}
	
	/**
	 * 调用页面的sayHello方法
	 */
	private void callSayHello(WebView webView) { 
	    // Loading a javascript: URL runs the script in the current page instead of navigating, so
	    // this calls the page's global sayHello function.
	    final String call = "javascript:sayHello()"; 
	    webView.loadUrl(call); 
	}
	
	/**
	 * 将字符串转为JS单引号字符串字面量的内容
	 */
	private static String jsString(String value) {
		// String.valueOf turns null into the text "null", so the result is never null.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '/' || c == '.'
					|| c == ':' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}
	
	/**
	 *提问录音上传
	 */
	@SuppressWarnings("unused")
	public void free(){
		// The message is taken from mHandler when the thread object is built, on the calling
		// thread, and filled in by run. On success what is 1 with the server reply text; an
		// AppException gives what -1 with the exception; any other exception leaves what at 0,
		// which mHandler's switch ignores.
		new Thread(){
			//发送消息;
			Message msg= mHandler.obtainMessage();
			public void run() {	
				try {
					recordFile = new File(Environment.getExternalStorageDirectory().getPath() + "/ZaiyueRecord",
							RegularIP.fileName + ".amr");
					// The upload blocks until the server replies, which is why it runs on this
					// worker thread.
					String tapes = InterviewHttp.upSapesRight(recordFile);
					msg.obj = tapes;
					msg.what =1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	@SuppressWarnings("unused")
	public void privt(){
		// Same flow as free, but it uploads through upSapesOnley and reports what 2, which
		// mHandler passes to getprivatevoice.
		new Thread(){
			//发送消息
			Message msg= mHandler.obtainMessage();
			public void run() {	
				try {
					recordFile = new File(Environment.getExternalStorageDirectory().getPath() + "/ZaiyueRecord",
							RegularIP.fileName + ".amr");
					String tapes = InterviewHttp.upSapesOnley(recordFile);
					msg.obj = tapes;
					msg.what =2;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			};
		}.start();
	}
	
	
	/**
	 * One class backs all four bridge names registered in onCreate, so the page can reach every
	 * method below through any of them.
	 */
	public class JsInteration {
		// js 调用这里面的方法 才能访问到这个方法
		
		@JavascriptInterface
        public void four_submit(){
        	//加载完成页面
        	Intent intent = new Intent(FourActivity.this,
        			MainActivity.class);
			// four_submit opens MainActivity and keeps this activity; login below does the same
			// and then finishes this one.
			startActivity(intent);
        }
		
		@JavascriptInterface
        public void point(String message){
        	Toast.makeText(FourActivity.this, message,Toast.LENGTH_LONG).show();
        }
        
        @JavascriptInterface
        public void login(){
        	Intent intent = new Intent(FourActivity.this,
        			MainActivity.class);
			startActivity(intent);
			FourActivity.this.finish();
        }
        
        @JavascriptInterface
        public void tapes_again(){
        	// Prepares and starts a fresh recording each time the page asks to record.
        	audioRecorder.ready();
			audioRecorder.start();
        }
        
        @JavascriptInterface
        public void tapes_end(String order){
        	// Recording always stops; only order "free" or "private" triggers an upload, and any
        	// other value keeps the file without sending it.
        	audioRecorder.stop();
    		// 将音频文件上传
    		if(order.equals("free")){
    			free();
    		}else if(order.equals("private")){
    			privt();
    		}
        }
        
        @JavascriptInterface
        public void tapes_retake(){
        	// 删除文件，释放播放器
			audioRecorder.deleteOldFile();
        }
        
        /**
         * Plays recordFile, which only the upload methods set, so this replays the most recently
         * uploaded recording.
         */
        @JavascriptInterface
        public void tapes_broadcast(){
        	// 播放录音文件
			audioRecorder.playRecordFile(recordFile);
        } 
        
        @JavascriptInterface
        public void tapes_repeated(){
        	audioRecorder.stopPalyer();
        }
        
        @JavascriptInterface
        public void scal(String photourl){
        	// Opens PhotoActivity with the page-supplied image address in the "photourl" extra.
        	Intent intent = new Intent(FourActivity.this, PhotoActivity.class);
            intent.putExtra("photourl", photourl);
            startActivity(intent);
        }
        
        
        // 图片文件
        @JavascriptInterface
        public void three_photo(String photo){
			json=photo;
        	// The popup's buttons report to itemsOnClick, which starts the camera or the gallery
        	// picker.
        	menuWindow = new SelectPicPopupWindow(FourActivity.this, itemsOnClick);
				//显示窗口
				menuWindow.showAtLocation((View) FourActivity.this
						.findViewById(R.id.main_four), Gravity.BOTTOM
						| Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
        
		@JavascriptInterface
		public void onSumResult(int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}
	};
	
	/**
	 * 为弹出窗口实现监听类
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {
		public void onClick(View v) {
			// The popup closes before either picker starts; clicks on any other view only close
			// it.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// 拍照
				startActionCamera();
				break;
			// 相册选择图片
			case R.id.btn_pick_photo:
				startImagePick();
				break;
			default:
				break;
			}
		}
	};
	
	// 启动手机相机拍摄照片作为头像
	private void startActionCamera() {
		// Request code 0; the camera writes its picture to the file named by getCameraTempFile.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 0);
	}

	// 选择手机相册图片作为头像
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1; the picked image's URI is resolved in onActivityResult.
		startActivityForResult(intent, 1);
	}

	// 相机拍照后的头像临时文件
	private Uri getCameraTempFile() {
		Uri imgUri = null;
		String storageState = Environment.getExternalStorageState();
		// Without mounted external storage no file is named: a toast is shown and null is
		// returned.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_LONG).show();
			return imgUri;
		}
		// 用当前时间给取得的图片命名
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		// The name is cdz_camera_ followed by the 14-digit stamp from the pattern, so two shots in
		// the same second get the same name.
		String filename = "cdz_camera_" + (dateFormat.format(new Date()))
				+ ".jpg";

		protraitPath = FILE_SAVEPATH + filename;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		// Kept apart from cropUri because getUploadTempFile later replaces cropUri with the crop
		// output.
		this.origUri = this.cropUri;
		imgUri = this.cropUri;
		return imgUri;
	}

	//裁剪
	private void startActionCrop(Uri data) {
		// Request code 2: asks for a 1:1 square scaled to CROP by CROP, that is 200 by 200 pixels,
		// written to the file named by getUploadTempFile.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");
		intent.putExtra("output", getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP);
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded",true);
		startActivityForResult(intent, 2);
	}
	
	
	// 上传文件存放路径
		private Uri getUploadTempFile(Uri uri) {
			Uri imgUri = null;
			String storageState = Environment.getExternalStorageState();
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				File savedir = new File(FILE_SAVEPATH);
				if (!savedir.exists()) {
					savedir.mkdirs();
				}
			} else {
				Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
						Toast.LENGTH_LONG).show();
				return imgUri;
			}
			// The source path is found from a non-standard URI first, then through the media store
			// when that gives nothing; it is used only for the file extension.
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

			// 如果是标准Uri
			if (StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}

			String fileFormat = FileUtils.getFileFormat(thePath);
			// For example a source photo.png gives cdz_crop_ plus the stamp plus ".png", while a
			// path with no format gives ".jpg".
			if (StringUtils.isEmpty(fileFormat)) {
				fileFormat = "jpg";
			}

			// 用当前时间给取得的图片命名
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String filename = "cdz_crop_" + (dateFormat.format(new Date()))
					+ "." + fileFormat;

			// Overwrites protraitPath and protraitFile, so the upload after the crop reads the
			// cropped file rather than the source.
			protraitPath = FILE_SAVEPATH + filename;
			protraitFile = new File(protraitPath);

			cropUri = Uri.fromFile(protraitFile);

			imgUri = this.cropUri;
			return imgUri;
		}
		
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Cancelled or failed results are ignored for every request code.
			if (resultCode == Activity.RESULT_OK) {
				// Only the page titled "个人信息" crops: camera (0) and gallery (1) results go to the
				// crop step, and the crop result (2) starts the upload.
				if (fouralltitle.equals("个人信息")) {
					switch (requestCode) {
					case 0:
						this.startActionCrop(origUri);// 拍照后裁剪
						break;
					case 1:
						startActionCrop(data.getData());// 选择图库后裁剪
						break;
					case 2:
						if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
							Uri uri = data.getData();
							Cursor cursor = getContentResolver().query(uri, null, null,
									null, null);
							if (cursor != null && cursor.moveToFirst()) {
								protraitPath = cursor.getString(cursor
										.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
								protraitFile = new File(protraitPath);
							}
						}
						uploadNewPhoto();// 上传新照片
						break;
					}
				} else {			
					// Other pages skip cropping: a camera result uploads the file named by
					// getCameraTempFile, and a gallery result is first resolved to a path.
					switch (requestCode) {
					case 0:
						uploadNewPhoto();// 上传新照片
						break;
					case 1:
						if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
							// The gallery URI is resolved to a file path through the media DATA
							// column. If the query returns no row, no photo is selected.
							Uri uri = data.getData();
							protraitPath = null;
							Cursor cursor = getContentResolver().query(uri, null, null,
									null, null);
							if (cursor != null && cursor.moveToFirst()) {
								protraitPath = cursor.getString(cursor
										.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
								protraitFile = new File(protraitPath);
							}
							if (cursor != null) {
								cursor.close();
							}
						}
						uploadNewPhoto();// 上传新照片
						break;
					}
				}
			}
		}
		
		/**
		 * 上传新照片
		 */
		@SuppressLint("HandlerLeak") 
		private void uploadNewPhoto() {
			//读取图像 并发送图片
			final Handler handler = new Handler() {
				// Created on the thread calling uploadNewPhoto, the main thread via
				// onActivityResult, so it may touch the WebView. The reply list's first two
				// entries become the two arguments of getfreeImg or getPrivateImg, chosen by json;
				// any other json value drops the reply.
				public void handleMessage(Message msg) {
					if (loading != null)
						loading.dismiss();
					if (msg.what == 1 && msg.obj != null) {
						if (json.equals("uploadFreeImg")) {
							List<String> res = (List<String>) msg.obj;
							myWebView.loadUrl("javascript:getfreeImg('"
									+ jsString((String) res.get(0)) + "','"
									+ jsString((String) res.get(1)) + "')");
						} else if (json.equals("uploadPrivateImg")) {
							List<String> res = (List<String>) msg.obj;
							myWebView.loadUrl("javascript:getPrivateImg('"
									+ jsString((String) res.get(0)) + "','"
									+ jsString((String) res.get(1)) + "')");
						}
					} else if (msg.what == -1 && msg.obj != null) {
						((AppException) msg.obj).makeToast(FourActivity.this);
					}
				}
			};

			if (loading != null) {
				loading.setLoadText("正在上传头像···");
				loading.show();
			}
			new Thread() {
				public void run() {
					protraitBitmap = null;
					// Upload goes ahead only when the path is non-empty, the file exists and a
					// thumbnail bounded by CROP by CROP decodes; the file itself is sent, the
					// thumbnail only serves as this check.
					if (!StringUtils.isEmpty(protraitPath) && protraitFile.exists()) {
						protraitBitmap = ImageUtils.loadImgThumbnail(
								protraitPath, CROP, CROP);// 得到要传输的文件
					} else if (loading != null) {
						loading.setLoadText("图像不存在，上传失败·");
						loading.hide();
					}

					if (protraitBitmap != null) {
						Message msg = new Message();
						try {
							// Sends the image file with the page title and the callback key set by
							// three_photo.
							res = InterviewHttp.upPhoto(protraitFile,fouralltitle,json);
							msg.what = 1;
							msg.obj = res;
						} catch (AppException e) {
							if (loading != null) {
								loading.setLoadText("上传出错·");
								loading.hide();
							}
							msg.what = -1;
							msg.obj = e;
						} catch (Exception e) {
							e.printStackTrace();
						}
						// As in the recording uploads, an exception other than AppException leaves
						// what at 0, which handleMessage ignores.
						handler.sendMessage(msg);
					} else if (loading != null) {
						loading.setLoadText("图像不存在，上传失败·");
						loading.hide();
					}
				}
			}.start();
		}
		
		/**
		 * 录音上传结果回调
		 */
		@SuppressLint("HandlerLeak") 
		Handler mHandler = new Handler() {
			// Built with the activity on the main thread, so it can call into the WebView; what 1
			// and 2 come from free and privt, and -1 from either.
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1: //上传提问录音
						String free = (String) msg.obj;
						myWebView.loadUrl("javascript:getfreevoice('" + jsString(free) + "')");
						break;
					case 2: //上传专访提问录音
						String privt = (String) msg.obj;
						myWebView.loadUrl("javascript:getprivatevoice('" + jsString(privt) + "')");
						break;
					case -1: //上传失败
						((AppException) msg.obj).makeToast(FourActivity.this);
						break;
						
				}
			}
		};
		
		/**
		 * 返回与重新加载
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imv_four:
				// The back button deletes the current recording file before closing the page.
				audioRecorder.deleteOldFile();
				setResult(Activity.RESULT_OK,intent);
				finish();
				break;
			case R.id.btn_four:
				//检查网络连接
				if(RegularIP.isNetworkConnected(this)){	
					//点击后，将页面状态设置为“8”
					pageState = "8";
					SuccinctProgress.showSuccinctProgress(FourActivity.this,
							"加载数据中···", 3, false, true);
					// Reloads the same address with RegularIP.uid in place of the id read in
					// onCreate.
					myWebView.loadUrl(RegularIP.static_ip1 + again+RegularIP.uid);
				}else{
					// Offline, the retry panel fades in over 5 ms and a toast asks the user to
					// check the connection.
					AlphaAnimation aa = new AlphaAnimation(0, 1);
					aa.setDuration(5);		
					tv_four.startAnimation(aa);
					iv_four.startAnimation(aa);
					tv_four_2.startAnimation(aa);
					tv_four_3.startAnimation(aa);
					btn_four.startAnimation(aa);
					Toast.makeText(this, "请检查你的手机是否联网", Toast.LENGTH_LONG).show();
				}
				break;
			default:
				break;
			}
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Removes the FINISH_ACTIVITY receiver registered in onCreate.
			receiver.unregistBroad();
			// A recording still running is stopped and its recorder released.
			audioRecorder.stop();
			// Child views are removed before the WebView is destroyed, as the last step of
			// teardown.
			myWebView.removeAllViews();
			myWebView.destroy();
		}

}
