/*
 * Shows one full-size image, zoomable, in a ZoomImageView, taking its address from the "photourl"
 * extra and loading it through xUtils BitmapUtils. A static field tracks the live instance.
 */
package com.eldefen.zyexperts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.eldefen.zyexperts.contract.ZoomImageView;
import com.lidroid.xutils.BitmapUtils;

/**
 * 点击缩列表里的缩略图时跳入的类。采用ZoomImageView实现对图片的放大缩小设置，防止OOM，要自定义控件
 *
 */
public class PhotoActivity extends Activity {

	private ZoomImageView zoomImageView;
	private String photourl;
	private BitmapUtils bitmapUtils;
	public static PhotoActivity photoActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity上面的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_photo);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Points at the most recently created instance until it is destroyed.
		photoActivity = this;
		zoomImageView = (ZoomImageView) findViewById(R.id.ziv);
		
		Intent intent = getIntent();
		//获取原图地址
		photourl = intent.getStringExtra("photourl");
		
		//加载图片
		bitmapUtils = new BitmapUtils(this);
		// display fetches the image at photourl and places it in the zoom view.
		bitmapUtils.display(zoomImageView, photourl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bitmapUtils = null;
		// Cleared only when it still points here, so a newer instance keeps its reference.
		if (photoActivity == this) {
			photoActivity = null;
		}
	}

}
