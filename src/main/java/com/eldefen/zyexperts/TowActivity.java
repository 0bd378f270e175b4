/*
 * Shows a second-level screen whose content is a web page, and connects that page to native
 * screens through a JavaScript bridge. The page address is built from a base address, a path
 * passed in the launching intent and the stored user id. Page scripts call JsInteration methods to
 * open other activities, show toasts, log out or start a photo upload. A photo goes from camera or
 * album, through a square crop on the personal information screen only, to a background upload
 * whose result goes back to the page through getImg. The static flag RegularIP.change is shared
 * with other screens, and onResume reloads the page when it finds "3" there; offline placeholder
 * views and the WebView swap visibility on load errors and on a successful retry.
 */
package com.eldefen.zyexperts;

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
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.eldefen.zyexperts.Broadcast.BroadcastControl;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.common.FileUtils;
import com.eldefen.zyexperts.http.InterviewHttp;
import com.eldefen.zyexperts.point.LoadingDialog;
import com.eldefen.zyexperts.point.SelectPicPopupWindow;
import com.eldefen.zyexperts.util.ImageUtils;
import com.eldefen.zyexperts.util.SharedPreferencesInformation;
import com.eldefen.zyexperts.util.StringUtils;
import com.eldefen.zyexperts.util.SuccinctProgress;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TowActivity extends Activity implements OnClickListener{
	
    private static final String LOGTAG = "TowActivity";  
	/**
	 * Request code for ChooseActivity; CALLBACK_POSTAL has the same value as CALLBACK, and
	 * onActivityResult handles only request codes 0, 1 and 2, so results for 31 and 33 pass
	 * through its switch unhandled.
	 */
	private static final Integer CALLBACK_CHOOSE_CATEGOINES = 31 ;//选择行业
    private static final Integer CALLBACK = 33 ;//行业
    private static final Integer CALLBACK_POSTAL = 33 ;//发帖
	//上传头像，照片；
	private final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ZaiYueexperts/";
	/**
	 * Edge length in pixels of the square crop output and of the thumbnail decoded before upload.
	 */
	private static final int CROP = 200;
	/**
	 * Path and file of the image to upload; set by getCameraTempFile, getUploadTempFile or the
	 * album query and read later by the upload thread, so whichever of those ran last decides what
	 * is sent.
	 */
	private String protraitPath;
	private File protraitFile;
	private Bitmap protraitBitmap;
	/**
	 * origUri is the camera output target, fed to the crop step after capture; cropUri is the most
	 * recent target file.
	 */
	private Uri origUri;
	private Uri cropUri;
	/**
	 * Last list returned by InterviewHttp.upPhoto.
	 */
	private List<String> res;
	/*底部添加照片和拍照弹出框*/
	private SelectPicPopupWindow menuWindow;
	private LoadingDialog loading;
	private TextView tv_tow,tv_tow_2,tv_tow_3;
	private ImageView iv_tow;
	private Button btn_tow;
	private ImageView rb_tow;
    /*新建一个WebView控件*/  
    private WebView myWebView = null;
    private FrameLayout layoutWebView;
	private String towalltitle;
	private String again;
	/**
	 * Points at the most recently created instance, assigned in onCreate.
	 */
	public static TowActivity towActivity;
	private Intent intent;//返回
	private PopupWindow titleWindow;
	/**
	 * Set to "8" by the retry button so the next finished page load swaps the offline views for
	 * the WebView; cleared afterwards and on load errors.
	 */
	private String clickState="";
	/**
	 * Upload type tag, set to "uploadImg" when the page starts a photo pick and passed to both
	 * upload calls.
	 */
	private String json;
	/**
	 * Set in onResume when the shared change flag asks for a refresh; triggers one reload and is
	 * then cleared.
	 */
	private Boolean up =false;
	private OnClickListener itemsOnClicka;
	BroadcastControl receiver;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState); 
        // The no-title window feature has to be requested before setContentView, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_tow);  
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        /*绑定广播接收*/
        receiver = new BroadcastControl(this,this);
        // Listens for the FINISH_ACTIVITY broadcast; the registration is undone in onDestroy.
        receiver.registBroad(BroadcastControl.FINISH_ACTIVITY);
        towActivity = this;
        /*加载未联网断网控件*/
		iv_tow = (ImageView) findViewById(R.id.iv_tow);
		tv_tow_2 = (TextView) findViewById(R.id.tv_tow_2);
		tv_tow_3 = (TextView) findViewById(R.id.tv_tow_3);
		tv_tow = (TextView) findViewById(R.id.tv_tow);
		btn_tow = (Button) findViewById(R.id.btn_tow);
		rb_tow = (ImageView) findViewById(R.id.rb_tow);
		/*加载webview的控件*/
		layoutWebView = (FrameLayout) this.findViewById(R.id.wv_tow);
        rb_tow.setOnClickListener(this);
        btn_tow.setOnClickListener(this);
        /*创建WebView控件对象，实例化创建*/  
   
        myWebView = new WebView(getApplicationContext());  
          
        WebSettings webSettings1 = myWebView.getSettings();  
        webSettings1.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); 
        
        myWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // The WebView is built in code with the application context and placed inside the wv_tow
        // frame rather than declared in the layout.
        layoutWebView.addView(myWebView);  
       
        WebSettings webSettings = myWebView.getSettings();  
        webSettings.setJavaScriptEnabled(true);  
        /*支持通过js打开新的窗口*/
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true); 
        WebSettings webps = myWebView.getSettings();  
        webps.setUseWideViewPort(true);//可任意比例缩放
        webps.setLoadWithOverviewMode(true);//setUseWideViewport方法设置webview推荐使用的窗口。setLoadWithOverviewMode方法是设置webview加载的页面的模式。
        // Network images stay blocked until onPageFinished unblocks them, so text renders before
        // images download.
        webps.setBlockNetworkImage(true); 
        myWebView.requestFocusFromTouch(); 
        /*显示进度条*/
		SuccinctProgress.showSuccinctProgress(this, "加载数据中···",
				3, false, true);
        /*与js交互*/  
        myWebView.addJavascriptInterface(new JsInteration(), "other_threepage");  
        // The bridge class is registered under three names, each with its own instance, so page
        // scripts can call any JsInteration method through other_threepage, other_point or
        // other_login.
        myWebView.addJavascriptInterface(new JsInteration(), "other_point");
        myWebView.addJavascriptInterface(new JsInteration(), "other_login");
        myWebView.setWebChromeClient(new WebChromeClient(){
        	
        });
        myWebView.setWebViewClient(new WebViewClient() { 

        	//页面加载完成回调
        	 @Override  
             public void onPageFinished(WebView view, String url) {  
                 super.onPageFinished(view, url);  
                 // clickState is "8" only after a retry started from btn_tow; the offline
                 // placeholders are then hidden and the WebView shown.
                 if(clickState=="8"){
                	 iv_tow.setVisibility(View.GONE);
                     tv_tow_2.setVisibility(View.GONE);
                     tv_tow_3.setVisibility(View.GONE);
                     btn_tow.setVisibility(View.GONE);
                     clickState="";
                     layoutWebView.setVisibility(View.VISIBLE);
                 }
                 // Runs after every finished load: hides the progress shown in onCreate or by the
                 // retry button, re-enables images, then calls the page's sayHello function.
                 SuccinctProgress.dismiss();
                 myWebView.getSettings().setBlockNetworkImage(false);
                 /*安卓调用js方法*/
                 callSayHello(myWebView);
             };
           //网成加载失败
           @Override
           public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // A load error shows the offline placeholders and the retry button in place of the
                // WebView and drops any pending retry marker.
                clickState="";
                layoutWebView.setVisibility(View.GONE);
                iv_tow.setVisibility(View.VISIBLE);
                tv_tow_2.setVisibility(View.VISIBLE);
                tv_tow_3.setVisibility(View.VISIBLE);
                btn_tow.setVisibility(View.VISIBLE);
           } 
        });  
        /*获取参数*/
        SharedPreferencesInformation sharedPreferencesInformation=new SharedPreferencesInformation(this);
		 // The page address is RegularIP.static_ip1 followed by the again extra and then the uid
		 // read from saved preferences.
		 Map<String, String> information = sharedPreferencesInformation.getInformation();
		 String uid = information.get("useruid");
        Intent intent = getIntent(); 
		towalltitle = intent.getStringExtra("towalltitle");
		again= intent.getStringExtra("again");
        tv_tow.setText(towalltitle);
        /*载入url内容*/
		myWebView.loadUrl(RegularIP.static_ip1+again+uid);
		// For the personal information and system settings screens the shared change flag becomes
		// "2"; onResume uses the same title test when resetting it.
		if(towalltitle.equals("个人信息")||towalltitle.equals("系统设置")){
			RegularIP.change="2";
		}
    }  
	@Override
	public void onPause(){
		super.onPause();
	}
    @Override
    protected void onResume(){
    	super.onResume();
    	// Another screen sets the shared flag to "3" to request a refresh; here it is reset to
    	// this screen's own value ("2" for personal information or system settings, "1" otherwise)
    	// and the page reloads with a freshly read uid.
    	if(RegularIP.change=="3"){
			up =true;
			if(towalltitle.equals("个人信息")||towalltitle.equals("系统设置")){
				RegularIP.change="2";	
			}else{
				RegularIP.change="1";	
			}
    	}
    	if(up){
            SharedPreferencesInformation sharedPreferencesInformation=new SharedPreferencesInformation(this);
    		 Map<String, String> information = sharedPreferencesInformation.getInformation();
    		 String uid = information.get("useruid");
			myWebView.loadUrl(RegularIP.static_ip1+again+uid);
	    	up =false;
		}
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tow, menu);
		return true;
	}

    /**
     * Loading a javascript: URL runs sayHello in the currently loaded page instead of navigating
     * away.
     */
    private void callSayHello(WebView myWebView){
    	String call = "javascript:sayHello()";
    	myWebView.loadUrl(call);
    }

	/*与js交互时用到的方法，在js里直接调用的*/  
	public class JsInteration {  
		@JavascriptInterface  
		public void tow_assign() { 
			// Opens OneActivity on top without finishing this screen.
			Intent intent=new Intent(TowActivity.this, OneActivity.class); 
			TowActivity .this.startActivity(intent); 
		}
		
	    @JavascriptInterface  
		public void self(String choosetitle,String choose_again) { 
			// Opens ChooseActivity with a title and page path, started for result under code 31.
			Intent intent=new Intent(TowActivity.this, ChooseActivity.class);
			intent.putExtra("choosetitle", choosetitle);
			intent.putExtra("again", choose_again);
        	startActivityForResult(intent,CALLBACK_CHOOSE_CATEGOINES);
		}
	    
	    @JavascriptInterface  
	    public void tow_photo() { //调取摄像头拍照，或上传图片；

			// Sets the shared flag to "2" and the upload tag before offering camera or album; the
			// popup is anchored at the bottom centre of main_tow_1 and its buttons go to
			// itemsOnClick.
			RegularIP.change="2";
			json="uploadImg";
			menuWindow = new SelectPicPopupWindow(TowActivity.this, itemsOnClick);
			menuWindow.showAtLocation((View) TowActivity.this.findViewById(R.id.main_tow_1), 
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	    }
		/*跳转到第三层页面*/
		@JavascriptInterface  
		public void three_page_towparameter(String threealltitle,String three_again) { 
			// Opens the third-level page with its title and path, started for result under code
			// 33.
			Intent intent=new Intent(TowActivity.this, ThreeActivity.class);
			intent.putExtra("threealltitle", threealltitle);
			intent.putExtra("again", three_again);
			startActivityForResult(intent,CALLBACK);	
		}
		@JavascriptInterface  
		public void point(String message) { 
        	// Shows page-supplied text as a long toast.
        	Toast.makeText(TowActivity.this, message, Toast.LENGTH_LONG).show();
		}
		@JavascriptInterface  
		public void login() {
			// Returns to MainActivity and finishes this screen so it leaves the back stack.
			Intent intent=new Intent(TowActivity.this, MainActivity.class); 
			TowActivity .this.startActivity(intent);
			TowActivity.this.finish();
		}	
		
		@JavascriptInterface  
		public void scal(String photourl) {
			// Opens PhotoActivity with the image address supplied by the page.
			Intent intent=new Intent(TowActivity.this, PhotoActivity.class); 
			intent.putExtra("photourl", photourl);
			TowActivity .this.startActivity(intent);
		}	
		private OnClickListener itemsOnClick = new OnClickListener() {   
	        public void onClick(View v) {   
	        	// Dismisses the popup first, then starts the camera or album request; any other
	        	// view id only dismisses it.
	        	menuWindow.dismiss();    
	            switch (v.getId()) {   
	            case R.id.btn_take_photo:   
	                // 拍照  
	            	startActionCamera();
	                break;   
	            case R.id.btn_pick_photo:   
	                //从相册中选择  
	            	startImagePick();
	                break;    
	            default:   
	                break;   
	            }   
	        }   
	    };   
		@JavascriptInterface  
		public void three_userback() { 
		    // Opens MainActivity and clears the saved user information; this screen is not
		    // finished here.
		    Intent intent=new Intent(TowActivity.this,MainActivity.class);
        	TowActivity.this.startActivity(intent);
			SharedPreferencesInformation sharedPreferencesInformation = new SharedPreferencesInformation(TowActivity.this);
			sharedPreferencesInformation.removeInformation();	
		}
		
		@JavascriptInterface  
		public void postal(String threealltitle,String three_again) { 
			// Same extras as three_page_towparameter but opens ThreePageActivity, under the same
			// request code 33.
			Intent intent=new Intent(TowActivity.this, ThreePageActivity.class);
			intent.putExtra("threealltitle", threealltitle);
			intent.putExtra("again", three_again);
			startActivityForResult(intent,CALLBACK_POSTAL);	
		}
        @JavascriptInterface  
        public void onSumResult(int result) {  
            // Only logs the value the page passes.
            Log.i(LOGTAG,"onSumResult result=" + result);  
        }  
	}  
	
	@SuppressWarnings("deprecation")
	private void startActionCamera() {
		// 系统常量， 启动相机的关键
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera app writes the full image to the timestamped file from getCameraTempFile, and
		// request code 0 routes the result; when storage is not mounted, EXTRA_OUTPUT is null.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
		startActivityForResult(intent, 0);
		
	}

	private void startImagePick() {
		// Album pick from external media images under request code 1; the chosen item's content
		// Uri arrives in the result data.
		Intent intent = new Intent(Intent. ACTION_PICK , MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent , 1);
	}

	private Uri getCameraTempFile() {
		// Creates the save folder if needed and names the file with a 14-digit stamp in
		// yyyyMMddHHmmss form, for example cdz_camera_ plus those digits plus .jpg. It records the
		// path, File and both Uris on the activity, and returns null after a toast when external
		// storage is not mounted.
		Uri cropUri = null ;
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if ( !savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date());
			String cropFileName = "cdz_camera_"  + timeStamp +  ".jpg" ;
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			this .cropUri = Uri.fromFile( this .protraitFile);
			this .origUri = this .cropUri;
			cropUri = this .cropUri;
		} else {
			Toast. makeText(this , "无法保存上传的头像，请检查SD卡是否挂载" , Toast.LENGTH_LONG).show();
		}
		return cropUri;
	}
	
	// 裁剪头像的绝对路径
	private Uri getUploadTempFile(Uri uri) {
		Uri cropUri = null ;
		if ( Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File savedir = new File(FILE_SAVEPATH);
			if ( !savedir.exists()) {
				savedir.mkdirs();
			}
			String timeStamp = new SimpleDateFormat( "yyyyMMddHHmmss" ).format( new Date());
			// Tries the non-standard Uri resolver first and falls back to a content query when
			// that yields an empty path; the source extension is kept and defaults to jpg, so a
			// png source gives cdz_crop_ plus stamp plus .png.
			String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);

			//如果是标准Uri
			if( StringUtils.isEmpty(thePath)) {
				thePath = ImageUtils.getAbsoluteImagePath(this, uri);
			}
			String ext = FileUtils.getFileFormat(thePath);
			ext = StringUtils.isEmpty (ext) ? "jpg" : ext;
			String cropFileName = "cdz_crop_" + timeStamp + "." + ext;
			// Overwrites protraitPath and protraitFile with the crop target before the crop runs,
			// so the later upload reads the cropped file.
			protraitPath = FILE_SAVEPATH + cropFileName;
			protraitFile = new File(protraitPath);
			this .cropUri = Uri.fromFile( this .protraitFile);
			cropUri = this .cropUri;

		} else {
			Toast. makeText(this , "无法保存上传的头像，请检查SD卡是否挂载" , Toast.LENGTH_LONG).show();
		}
		return cropUri;
	}

    private void startActionCrop(Uri data) {   
        // Asks the crop activity for a 1:1 square scaled to CROP by CROP pixels and written to the
        // file from getUploadTempFile; request code 2 routes the result.
        Intent intent = new Intent("com.android.camera.action.CROP"); 
        intent.setDataAndType(data, "image/*");  
       	intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true"); 
        intent.putExtra("aspectX", 1);  
        intent.putExtra("aspectY", 1);  
        intent.putExtra("outputX", CROP);
        intent.putExtra("outputY", CROP);
        intent.putExtra("scale", true); 
        intent.putExtra("scaleUpIfNeeded", true);//黑边
        startActivityForResult(intent, 2); 

    } 
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Canceled results are ignored. Codes are 0 for camera, 1 for album and 2 for crop; only
		// the personal information screen goes through cropping, and other screens upload the
		// original image.
		if (resultCode == RESULT_OK) {
            switch (requestCode) {   
            case 0:   //自定义拍照
				if(towalltitle.equals("个人信息")){
					// origUri was set by getCameraTempFile when the camera started.
					startActionCrop(origUri);
				}else{
					uploadNewPhoto();
				}  
                break;  
            case 1:  //自定义相册
				if(towalltitle.equals("个人信息")){
					startActionCrop(data.getData());
				}else{
					if (requestCode == 1 && resultCode == RESULT_OK) {
						/*获取图片的绝对路径*/
						Uri uri = data.getData();
						String[] filePathColumn = { MediaStore.Images.Media.DATA };
						// If the cursor is null or empty, no photo is selected.
						protraitPath = null;
						Cursor cursor = this.getContentResolver().query(uri, null, null, null, null);
						if (cursor != null && cursor.moveToFirst()) {
						// The DATA column holds the file system path of the picked image;
						// getColumnIndexOrThrow throws if the provider lacks that column.
						int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
						protraitPath= cursor.getString(columnIndex);
						protraitFile = new File(protraitPath);
						}
						if (cursor != null) {
							cursor.close();
						}
					}
					uploadNewPhoto();
				}  
                break;  
            case 2:  //裁剪图片
            	// After a crop, protraitPath already names the crop output set by
            	// getUploadTempFile, and uploadNewPhoto sends that file.
            	if(towalltitle.equals("个人信息")){
		           if ( requestCode == 1&& resultCode == RESULT_OK) { 
		           Uri uri = data.getData(); 
		           String[] filePathColumn = {MediaStore.Images.Media. DATA }; 
		           Cursor cursor = this.getContentResolver().query(uri, null,null, null, null); 
		           if (cursor != null && cursor.moveToFirst()) { 
		            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0 ]);
		            protraitPath= cursor.getString(columnIndex); 
		            protraitFile = new File(protraitPath);
		           } 
		          }
		          uploadNewPhoto();
            	}
                break;  
            } 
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

	private void uploadNewPhoto() {

		// Created on the thread that calls uploadNewPhoto, which is the UI thread when called from
		// onActivityResult, so handleMessage can touch the WebView. what 1 carries the upload
		// result: a single String for personal information, otherwise a list whose first two
		// entries are passed to getImg. what -1 carries an AppException shown as a toast.
		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				if( loading != null) {
					loading.dismiss();
				}
				if( msg.what == 1&& msg.obj != null) {
					if(towalltitle.equals("个人信息")){
						String res=(String) msg.obj;
						myWebView.loadUrl("javascript:getImg("+jsString(res)+")"); 
					}else{
					List<String> res =(List<String>) msg.obj;
					myWebView. loadUrl("javascript:getImg("+jsString(res.get(0))+","+jsString(res.get(1))+")");          
				}
				}else if(msg.what == -1&& msg.obj != null) {
					((AppException ) msg.obj).makeToast(TowActivity .this);
				}
			};
		};
		if( loading != null) {

			loading.setLoadText("正在上传头像···");
			loading.show();
		}
		// Decodes a CROP by CROP thumbnail first and uploads only when that succeeds; personal
		// information goes through AppContext.updatePortrait, other titles through
		// InterviewHttp.upPhoto, whose list is also kept in res.
		new Thread() {
			public void run() {
				protraitBitmap = null;
				if( !StringUtils.isEmpty(protraitPath)&& protraitFile.exists()) {
					protraitBitmap = ImageUtils .loadImgThumbnail(protraitPath, CROP , CROP );
				} else if( loading != null) {
					loading.setLoadText("图像不存在，上传失败·");
					loading.hide();
				}
				if( protraitBitmap != null) {
					Message msg = new Message();
					try {
							if(towalltitle.equals("个人信息")){
								msg.obj = ((AppContext)getApplication()) .updatePortrait(protraitFile,json);
							}else{
								msg.obj = res= InterviewHttp .upPhoto(protraitFile,towalltitle,json);
							}
							msg.what = 1;
					} catch (AppException e) {
								if( loading != null) {
									loading.setLoadText("上传出错·");
									loading.hide();
								}
						    	msg.what = -1;
						    	msg.obj = e;
					} catch (Exception e) {
						// Any other exception leaves what at 0, so the handler only dismisses the
						// loading dialog.
						e.printStackTrace();
					}
					handler.sendMessage(msg);
				} else if( loading != null) {
					loading.setLoadText("图像不存在，上传失败·");
					loading.hide();
				}
			}
		}.start();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    //返回；
	        case R.id.rb_tow:
				// Finishes with RESULT_OK and the intent field as result data.
				this.setResult(RESULT_OK, intent);
	        	this.finish();
	        	break;
	        case R.id.btn_tow:
	        	// With a connection, sets clickState so the next finished load shows the WebView,
	        	// then reloads with a freshly read uid; without one, replays a 5 ms fade-in on the
	        	// offline views and asks the user to check the network.
	        	if(RegularIP.isNetworkConnected(this)){
				clickState="8";
		        SuccinctProgress.showSuccinctProgress(this, "加载数据中···", 3, false, true);
				/*获取参数*/
	            SharedPreferencesInformation sharedPreferencesInformation=new SharedPreferencesInformation(this);
				 Map<String, String> information = sharedPreferencesInformation.getInformation();
				 String uid = information.get("useruid");
				/*载入url内容*/
				myWebView.loadUrl(RegularIP.static_ip1+again+uid);
									}else{
										AlphaAnimation aa = new AlphaAnimation(0, 1);
										aa.setDuration(5);
										tv_tow.startAnimation(aa);
										iv_tow.startAnimation(aa);
										tv_tow_2.startAnimation(aa);
										tv_tow_3.startAnimation(aa);
										btn_tow.startAnimation(aa);
			        	               	Toast.makeText(this,"请检查你的手机是否联网",Toast.LENGTH_LONG).show();}
		        break;
			default:
				break;
		            }
	        // Rebuilt on every click; it only dismisses titleWindow.
	        itemsOnClicka = new OnClickListener(){   
		       public void onClick(View v) {  
		    	   titleWindow.dismiss();    
		    	   switch (v.getId()) {   
		            default:
		            	break;
		    	   }  
		       }
	    };
	}
 	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver from onCreate, then removes the WebView's child views before
		// destroying it.
		receiver.unregistBroad();
		myWebView.removeAllViews();
		myWebView.destroy();
	}
}
