/*
 * Shows a server page in a WebView, addressed and titled by intent extras, and lets that page call
 * native features. Page JavaScript calls methods on JsInteration to navigate, show toasts, record
 * and upload audio, or take or pick a photo. Uploads run on background threads and report back
 * through Handlers, which push results into the page by loading javascript: URLs whose arguments
 * are quoted by jsString. A photo goes from camera or gallery, through an optional crop, to
 * uploadNewPhoto. Between those steps the chosen file is kept in protraitPath and protraitFile,
 * and the upload target in json. A load error swaps the WebView for a retry panel; the retry
 * button reloads, and onPageFinished swaps it back.
 */
package com.eldefen.zyexperts;

import android.app.Activity;
import android.content.ContentResolver;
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

/**
 * Stores its latest instance in the static threeActivity field so the bridge callbacks can finish
 * it through that reference.
 */
public class ThreeActivity extends Activity implements View.OnClickListener {
	/** 请求识别码 */
	private static final Integer CALLBACK = 101;
	/** 3逻辑上的Activity */
	public static ThreeActivity threeActivity;
	/**
	 * Edge length in pixels of the square crop output and of the thumbnail decoded before upload.
	 */
	private static final int CROP = 200;

	private LoadingDialog loading;

	/**
	 * Photo to upload, set by getCameraTempFile, getUploadTempFile or the gallery lookup in
	 * onActivityResult, and read later by the upload thread.
	 */
	private File protraitFile;
	private String protraitPath;
	private Bitmap protraitBitmap;

	/**
	 * Evaluated once when the class loads. Camera shots and crop results are written here as
	 * cdz_camera_ or cdz_crop_ files named with a 14-digit yyyyMMddHHmmss timestamp.
	 */
	private static final String FILE_SAVEPATH = Environment
			.getExternalStorageDirectory().getAbsolutePath()
			+ "/ZaiYueexperts/";

	private ImageView iv_three;
	private TextView tv_three_2;
	private TextView tv_three_3;
	private TextView tv_three;
	private Button btn_three;
	private ImageView imv_three;

	private WebView myWebView;
	private SelectPicPopupWindow menuWindow; // 弹出框
	/**
	 * cropUri is the file the camera or crop writes to; origUri keeps the camera target so the
	 * crop step can read the shot.
	 */
	private Uri cropUri;
	private Uri origUri;
	private FrameLayout layoutWebView;

	private Intent intent;
	/**
	 * Upload target passed by the page to three_photo, such as uploadFreeImg or uploadPrivateImg;
	 * it decides which page function receives the upload result.
	 */
	private String json;

	private AudioRecorder audioRecorder;
	private File recordFile;
	private String threealltitle;
	private String again;

	BroadcastControl receiver;
	private static final String LOGTAG = "ThreeActivity";

	/**
	 * Set to "8" by the retry button so the next finished load hides the retry panel and shows the
	 * WebView again; cleared on any load error.
	 */
	private String pendingState = "";
	/**
	 * Result list of the last photo upload; the handler reads its first two entries.
	 */
	private List<String> res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_three);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// 注册广播接收器
		receiver = new BroadcastControl(this, ThreeActivity.this);
		// Registers for the FINISH_ACTIVITY broadcast; onDestroy unregisters it.
		receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);

		threeActivity = ThreeActivity.this;

		audioRecorder = new AudioRecorder();

		iv_three = (ImageView) findViewById(R.id.iv_three);
		tv_three_2 = (TextView) findViewById(R.id.tv_three_2);
		tv_three_3 = (TextView) findViewById(R.id.tv_three_3);
		tv_three = (TextView) findViewById(R.id.tv_three);
		btn_three = (Button) findViewById(R.id.btn_three);
		imv_three = (ImageView) findViewById(R.id.imv_three);
		imv_three.setOnClickListener(this);
		btn_three.setOnClickListener(this);
		layoutWebView = (FrameLayout) findViewById(R.id.wv_three);
		// Built with the application context and added to the wv_three frame in code; onDestroy
		// removes its children and destroys it.
		myWebView = new WebView(getApplicationContext());
		WebSettings ws = myWebView.getSettings();
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		layoutWebView.addView(myWebView);
		// 开启javascript功能
		ws.setJavaScriptEnabled(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		WebSettings webSettings = myWebView.getSettings();
		webSettings.setUseWideViewPort(true);// 设置此属性，可任意比例缩放
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setBlockNetworkImage(true);// 把图片加载放在最后来加载渲染
		myWebView.requestFocusFromTouch();// 支持获取手势焦点

		SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
				3, false, true);

		// One bridge class is exposed under three names, so the page can call any of its methods
		// through other_Fourpage, other_point or other_login. Each name gets its own instance, but
		// all of them share this activity's fields.
		myWebView.addJavascriptInterface(new JsInteration(), "other_Fourpage");
		myWebView.addJavascriptInterface(new JsInteration(), "other_point");
		myWebView.addJavascriptInterface(new JsInteration(), "other_login");// 登录
		myWebView.setWebChromeClient(new WebChromeClient() {
		});
		myWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Only a load started by the retry button hides the retry panel here.
				if (pendingState == "8") {
					iv_three.setVisibility(View.GONE);
					tv_three_2.setVisibility(View.GONE);
					tv_three_3.setVisibility(View.GONE);
					btn_three.setVisibility(View.GONE);
					pendingState = "";
					layoutWebView.setVisibility(View.VISIBLE);
				}
				SuccinctProgress.dismiss();
				/**
				 * 页面加载完毕后去掉强制等待，显示图片
				 */
				myWebView.getSettings().setBlockNetworkImage(false);
				// Invokes the page's sayHello function once the page has loaded.
				callSayHello(myWebView);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Any load error shows the retry panel and drops a pending retry, so a failed
				// retry leaves the panel up.
				pendingState = "";
				layoutWebView.setVisibility(View.GONE);
				iv_three.setVisibility(View.VISIBLE);
				tv_three_2.setVisibility(View.VISIBLE);
				tv_three_3.setVisibility(View.VISIBLE);
				btn_three.setVisibility(View.VISIBLE);
			}
		});

		SharedPreferencesInformation spi = new SharedPreferencesInformation(
				ThreeActivity.this);
		// The uid is appended directly after the again path taken from the intent to build the
		// page URL.
		String uid = spi.getInformation().get("useruid");// 共享参数取得uid
		// 获取Activity接收的内容
		Intent intent = this.getIntent();
		threealltitle = intent.getStringExtra("threealltitle");
		again = intent.getStringExtra("again");
		tv_three.setText(threealltitle);

		// 注意：此处url使用的是静态类文件参数
		myWebView.loadUrl(RegularIP.static_ip1 + again + uid);
		// Requires a threealltitle extra, since it is dereferenced here and in onActivityResult.
		// The first three titles set RegularIP.change to "3", the fourth sets it to "2", and any
		// other title leaves it unchanged.
		if (threealltitle.equals("修改昵称") || threealltitle.equals("我的解答")
				|| threealltitle.equals("绑定邮箱")) {
			RegularIP.change = "3";
		} else if (threealltitle.equals("沟通方式")) {
			RegularIP.change = "2";
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.three, menu);
		return true;
	}

	// 设置回调
	public class JsInteration {
		// 提交后关闭页面
		@JavascriptInterface
		public void three_feedback_submit(String feedback, String result) {
			// Both arguments are ignored; the page only asks this screen to close.
			finish();
		}

		// 跳入首页
		@JavascriptInterface
		public void three_userback() {
			Intent intent = new Intent(ThreeActivity.this, MainActivity.class);
			startActivity(intent);
		}

		// 到OneActivity页面并提示
		@JavascriptInterface
		public void three_submitback(String message) {
			Intent intent = new Intent(ThreeActivity.this, OneActivity.class);
			startActivity(intent);
			Toast.makeText(ThreeActivity.this, message, Toast.LENGTH_LONG)
					.show();
		}

		// 跳入首页
		@JavascriptInterface
		public void submitback(String message) {
			// Builds the intent from the static instance, which is this activity once onCreate has
			// run.
			Intent intent = new Intent(ThreeActivity.threeActivity,
					MainActivity.class);
			startActivity(intent);
		}

		// 打开FourActivity
		@JavascriptInterface
		public void three_modifytel(String fouralltitle, String four_again) {
			Intent intent = new Intent(ThreeActivity.this, FourActivity.class);
			intent.putExtra("fouralltitle", fouralltitle);
			intent.putExtra("again", four_again);
			// The result comes back with request code CALLBACK, which neither switch in
			// onActivityResult handles, so nothing is done with it.
			startActivityForResult(intent, CALLBACK);
		}

		// 公共弹出框
		@JavascriptInterface
		public void point(String message) {
			Toast.makeText(ThreeActivity.this, message, Toast.LENGTH_LONG)
					.show();
		}

		// 关闭本页面并提示
		@JavascriptInterface
		public void tow_point(String message) {
			ThreeActivity.threeActivity.finish();
			Toast.makeText(ThreeActivity.this, message, Toast.LENGTH_LONG)
					.show();
		}

		// 关闭第二页面和本页面并提示
		@JavascriptInterface
		public void one_point(String message) {
			// Finishes the instance that TowActivity keeps in its own static field before closing
			// this one.
			TowActivity.towActivity.finish();
			ThreeActivity.threeActivity.finish();
			Toast.makeText(ThreeActivity.this, message, Toast.LENGTH_LONG)
					.show();
		}

		// 登录
		@JavascriptInterface
		public void login() {
			Intent intent = new Intent(ThreeActivity.this, MainActivity.class);
			startActivity(intent);
			// Closes this screen after starting MainActivity, so Back does not return to the page.
			finish();
		}

		/**
		 * 录音
		 */
		// 重新录制
		@JavascriptInterface
		public void tapes_again() {
			audioRecorder.ready();
			// 点击开始录音
			audioRecorder.start();
		}

		// 点击录完按钮
		@JavascriptInterface
		public void tapes_end(String order) {
			// Recording always stops first. Only "free" and "private" then upload the file; any
			// other order just stops.
			audioRecorder.stop();
			if (order.equals("free")) {
				free();
			} else if (order.equals("private")) {
				privt();
			}
		}

		// 重录
		@JavascriptInterface
		public void tapes_retake() {
			// 点击重录
			audioRecorder.deleteOldFile();
		}

		// 播放录音
		@JavascriptInterface
		public void tapes_broadcast() {
			// recordFile is assigned only by the free and privt upload threads, so this plays the
			// file of the last upload started from this screen.
			audioRecorder.playRecordFile(recordFile);
		}

		// 停止播放
		@JavascriptInterface
		public void tapes_repeated() {
			audioRecorder.stopPalyer();
		}

		// 放大取到文件URL传给Photo界面来获取对应文件放大显示
		@JavascriptInterface
		public void scal(String photourl) {
			Intent intent = new Intent(ThreeActivity.this, PhotoActivity.class);
			intent.putExtra("photourl", photourl);
			startActivity(intent);
		}

		// 上传的接口，用json来判断是什么区域上传照片
		@JavascriptInterface
		public void three_photo(String photo) {
			// Stored before the popup opens because the camera, gallery and crop results arrive
			// later in onActivityResult, and the upload handler reads this value then.
			json = photo;// 用json来判断是传什么照片
			// 自定义PopupWindow，里面有一个布局实现，获取图片的两种方式，拍照、从相册选择
			menuWindow = new SelectPicPopupWindow(ThreeActivity.this,
					itemsOnClick);
			menuWindow.showAtLocation((View) ThreeActivity.this
					.findViewById(R.id.main_three), Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
		}

		@JavascriptInterface
		public void onSumResult(final int result) {
			Log.i(LOGTAG, "onSumResult result=" + result);
		}
	}

	private void callSayHello(WebView myWebView) {
		String url = "javascript:sayHello()";
		// 调用javascript方法
		myWebView.loadUrl(url);
	}

	/**
	 * 上传自由约话录音
	 */
	public void free() {
		new Thread() {
			// The message is obtained when the thread object is built and is always sent. If the
			// upload fails, it arrives with what -1 and the AppException, which is shown as a
			// toast.
			Message msg = mHandler.obtainMessage();

			@Override
			public void run() {
				try {
					// The path is rebuilt when the upload starts, so it follows whatever
					// RegularIP.fileName holds at that moment.
					recordFile = new File(
							Environment.getExternalStorageDirectory().getPath()
									+ "/ZaiyueRecord", RegularIP.fileName
									+ ".amr");
					String statuses = InterviewHttp.upSapesRight(recordFile);
					msg.obj = statuses;
					// A what of 1 makes mHandler pass the server reply to the page's getfreevoice.
					msg.what = 1;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 上传私聊录音
	 */
	public void privt() {
		new Thread() {
			// Same flow as free, but it calls upSapesOnley and tags the reply with what 2, so the
			// handler forwards it to getprivatevoice.
			Message msg = mHandler.obtainMessage();

			@Override
			public void run() {
				try {
					recordFile = new File(
							Environment.getExternalStorageDirectory().getPath()
									+ "/ZaiyueRecord", RegularIP.fileName
									+ ".amr");
					String statuses = InterviewHttp.upSapesOnley(recordFile);
					msg.obj = statuses;
					msg.what = 2;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Created on the main thread along with the activity, so replies from the upload threads are
	 * handled on the UI thread, where the WebView may be touched. A message whose what is not 1, 2
	 * or -1 matches no case and is dropped.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String free = (String) msg.obj;
				// The reply is quoted by jsString so that any characters in it stay inside one
				// string argument.
				myWebView.loadUrl("javascript:getfreevoice(" + jsString(free) + ")");
				break;

			case 2:
				String privt = (String) msg.obj;
				myWebView.loadUrl("javascript:getprivatevoice(" + jsString(privt) + ")");
				break;

			case -1:
				((AppException) msg.obj).makeToast(ThreeActivity.this);
				break;
			}
		}
	};

	/**
	 * 将文本转为JavaScript字符串字面量
	 */
	private static String jsString(String value) {
		// A null value becomes the four letters null, still quoted.
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder(text.length() + 2);
		sb.append('\'');
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9')) {
				sb.append(c);
			} else {
				// %04x always gives four hex digits because a char is at most 0xffff. A character
				// outside the BMP is written as its two surrogate halves, which JavaScript joins
				// back together.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		sb.append('\'');
		return sb.toString();
	}

	/**
	 * ThreeActivity点击事件
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imv_three:
			// The back icon discards any recording and returns RESULT_OK to the caller before
			// closing.
			audioRecorder.deleteOldFile();
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.btn_three:
			if (RegularIP.isNetworkConnected(ThreeActivity.this)) {
				/** 判断网络是否连接，连接则重新加载数据，断开网络弹出提示 */
				pendingState = "8";
				SuccinctProgress.showSuccinctProgress(ThreeActivity.this,
						"加载数据中···", 3, false, true);

				SharedPreferencesInformation spi = new SharedPreferencesInformation(
						ThreeActivity.this);
				String uid = spi.getInformation().get("useruid");// 共享参数取得uid
				// Reloads the same URL that onCreate built, reading the uid again.
				myWebView.loadUrl(RegularIP.static_ip1 + again + uid);
			} else {
				final AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
				// A 5 ms fade from transparent to opaque briefly flashes the retry panel while the
				// toast explains why nothing loaded.
				aa.setDuration(5);
				tv_three.startAnimation(aa);
				iv_three.startAnimation(aa);
				tv_three_2.startAnimation(aa);
				tv_three_3.startAnimation(aa);
				btn_three.startAnimation(aa);

				Toast.makeText(ThreeActivity.this, "请检查你的手机是否联网",
						Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}

	/** 为弹出窗口设置实现监听类 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The popup closes before either choice runs.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				startActionCamera();// 选择拍照
				break;
			case R.id.btn_pick_photo:
				startImagePick();// 选择图片
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 拍照获取图片
	 */
	private void startActionCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Passes the file URI from getCameraTempFile as the camera output, so the image is written
		// to protraitFile instead of coming back in data. That URI is null when external storage
		// is not mounted.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		// In onActivityResult, request code 0 is the camera, 1 the gallery and 2 the crop.
		startActivityForResult(intent, 0);
	}

	/**
	 * 从相册选择图片
	 */
	private void startImagePick() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

	/**
	 * 用当前时间给取得的图片命名
	 */
	private Uri getCameraTempFile() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists())
				savedir.mkdirs();

			// 照片命名
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
					.format(new Date());
			String cropFileName = "cdz_camera_" + timeStamp + ".jpg";
			// 裁剪头像的绝对路径

			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);

			cropUri = Uri.fromFile(protraitFile);
			origUri = cropUri;
			return cropUri;
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_LONG).show();
			return null;
		}
	}

	/**
	 * 选择图片后，获取图片的路径 裁剪
	 * 
	 * @param data
	 */
	private void startActionCrop(Uri data) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(data, "image/*");// 设置数据源
		// The crop writes to a new file from getUploadTempFile, which also repoints protraitFile
		// at that file.
		intent.putExtra("output", this.getUploadTempFile(data));
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 裁剪框比例
		intent.putExtra("aspectY", 1);
		// The output is a CROP by CROP square, scaled up when the selection is smaller.
		intent.putExtra("outputX", CROP);// 输出图片大小
		intent.putExtra("outputY", CROP);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 用当前时间给取得的图片命名
	 * 
	 * @param uri
	 * @return
	 */
	private Uri getUploadTempFile(Uri uri) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if (!savedir.exists()) {
				savedir.mkdirs();
			}
		} else {
			Toast.makeText(this, "无法保存上传的头像，请检查SD卡是否挂载",
					Toast.LENGTH_LONG).show();
			return null;
		}

		// 照片命名
		String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date());
		String cropFileName = null;
		// Tries the non-standard URI form first and falls back to a content lookup when that
		// yields no path. The extension of that path is reused, with jpg as the default, so a png
		// source gives cdz_crop_ plus the timestamp plus .png.
		String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
		// 如果是标准Uri
		if (StringUtils.isEmpty(thePath)) {
			thePath = ImageUtils.getAbsoluteImagePath(this, uri);
		}
		String ext = FileUtils.getFileFormat(thePath);
		ext = StringUtils.isEmpty(ext) ? "jpg" : ext;
		// 照片命名
		cropFileName = "cdz_crop_" + timeStamp + "." + ext;
		// 裁剪头像的绝对路径
		protraitPath = FILE_SAVEPATH + cropFileName;
		protraitFile = new File(protraitPath);
		cropUri = Uri.fromFile(protraitFile);
		return this.cropUri;
	}

	/**
	 * 拍照或选图后的处理
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled camera, gallery or crop leaves the fields untouched and uploads nothing.
		if (resultCode != RESULT_OK) {
			return; // 直接返回，没有拍照，选择图片
		}
		// With this title the photo is cropped first: camera or gallery results go to the crop,
		// and only the crop result, written to the file set by getUploadTempFile, is uploaded.
		if (threealltitle.equals("个人信息")) {
			switch (requestCode) {
			case 0: // 拍照修改头像
				startActionCrop(origUri);// 拍照后裁剪

				break;
			case 1: // 选择相册之后的处理
				startActionCrop(data.getData());// 选图后裁剪
				break;
			case 2: // 裁剪返回的
				if (requestCode == 1
						&& resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						protraitPath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						protraitFile = new File(protraitPath);
					}
				}
				uploadNewPhoto();
				break;
			}
		} else {
			// Any other title uploads without cropping: the camera shot goes straight from
			// protraitFile, and a gallery pick is uploaded after its file path is looked up in the
			// MediaStore DATA column.
			switch (requestCode) {
			case 0: // 拍照修改头像
				uploadNewPhoto();
				break;
			case 1: // 选择相册之后的处理
				if (requestCode == 1
						&& resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					ContentResolver cr = this.getContentResolver();
					// No row for the pick leaves no photo, not the one before.
					protraitPath = null;
					Cursor cursor = cr.query(uri, null, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						protraitPath = cursor.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
						protraitFile = new File(protraitPath);
					}
					if (cursor != null) {
						cursor.close();
					}
				}
				uploadNewPhoto();
				break;
			}
		}

	}

	/**
	 * 上传服务器，实现上传头像功能
	 */
	private void uploadNewPhoto() {
		// Created here on the main thread, so the upload result is applied to the WebView on the
		// UI thread.
		final Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				if (loading != null) {
					loading.dismiss();
				}
				if (msg.what == 1 && msg.obj != null) {

					// json chooses the page function, and the first two list entries become its
					// two string arguments. A success with any other json value is not passed to
					// the page.
					if (json.equals("uploadFreeImg")) {
						List<String> res = (List<String>) msg.obj;
						myWebView
								.loadUrl("javascript:getfreeImg("
										+ jsString(res.get(0))
										+ ","
										+ jsString(res.get(1))
										+ ")");
					} else if (json.equals("uploadPrivateImg")) {
						List<String> res = (List<String>) msg.obj;
						myWebView.loadUrl("javascript:getPrivateImg("
								+ jsString(res.get(0))
								+ ","
								+ jsString(res.get(1))
								+ ")");
					}

				} else if (msg.what == -1 && msg.obj != null) {
					((AppException) msg.obj).makeToast(ThreeActivity.this);
				}
			}
		};
		if (loading != null) {
			loading.setLoadText("正在上传头像···");
			loading.show();
		}
		new Thread() {
			@Override
			public void run() {
				// 获取头像缩略图；没有新的缩略图时不上传
				protraitBitmap = null;
				if (!StringUtils.isEmpty(protraitPath)
						&& protraitFile.exists()) {
					// The thumbnail only has to decode; upPhoto is given the file itself, not this
					// bitmap.
					protraitBitmap = ImageUtils.loadImgThumbnail(protraitPath,
							CROP, CROP);
				} else if (loading != null) {
					loading.setLoadText("图像不存在，上传失败·");
					loading.hide();
				}
				if (protraitBitmap != null) {
					Message msg = new Message();
					try {
						res = InterviewHttp.upPhoto(protraitFile,
								threealltitle, json);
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
					// After an exception other than AppException, the message still goes out with
					// what 0, which the handler ignores.
					handler.sendMessage(msg);
				} else if (loading != null) {
					loading.setLoadText("图像不存在，上传失败·");
					loading.hide();
				}
			}

		}.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 取消广播接收器
		receiver.unregistBroad();
		// 离开时停止并释放正在进行的录音
		audioRecorder.stop();
		myWebView.removeAllViews();
		myWebView.destroy();
	}
}
