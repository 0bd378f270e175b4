/*
 * Offers a newer version using RegularIP.num, then downloads the APK on a worker thread while a
 * dialog shows progress. When the download ends, it opens the package installer. The worker posts
 * DOWN_UPDATE for each chunk and DOWN_OVER at the end to mHandler, which touches the views on the
 * thread that built the manager. The manager must therefore be created on the main thread.
 */
package com.eldefen.zyexperts.up;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.eldefen.zyexperts.R;
import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.http.InterviewHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示有新版本，下载安装包并安装
 */
public class UpdateManager {
	private static final int DOWN_UPDATE = 1;
	private static final int DOWN_OVER = 2;

	private Context mContext;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	/**
	 * progress is written by the download thread and read by the handler.
	 */
	private int progress;
	private File apkFile;

	/**
	 * The handler belongs to the constructing thread's Looper, so the dialog and progress bar are
	 * changed only there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_UPDATE:
				mProgress.setProgress(progress);
				break;
			case DOWN_OVER:
				downloadDialog.dismiss();
				// The dialog is dismissed before the installer opens.
				installApk();
				break;
			}
		};
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	// 检查更新：提示下载新版本
	public void checkUpdateInfo() {
		new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setMessage("发现新版本 " + RegularIP.num + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The first dialog is closed before the progress dialog appears.
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		downloadDialog = new AlertDialog.Builder(mContext).setTitle("软件版本更新")
				.setView(v).create();
		downloadDialog.show();
		// The download runs on its own thread because network access blocks.
		new Thread() {
			public void run() {
				downloadApk();
			}
		}.start();
	}

	// 下载安装包到外部存储
	private void downloadApk() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(RegularIP.static_ip
					+ InterviewHttp.APK_PATH).openConnection();
			// The length is -1 when the server sends none, and progress then stays 0.
			int length = conn.getContentLength();
			apkFile = new File(Environment.getExternalStorageDirectory(), "zyexperts.apk");
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(apkFile);
			byte[] buffer = new byte[8192];
			int count = 0;
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				count += n;
				// The 100L makes the product a long, so large files do not overflow int. For
				// example, 5,000,000 of 20,000,000 bytes gives 25.
				progress = length > 0 ? (int) (count * 100L / length) : 0;
				mHandler.sendEmptyMessage(DOWN_UPDATE);
			}
			out.close();
			in.close();
			// DOWN_OVER is sent only after a full download; on an IOException the dialog stays
			// open and nothing is installed.
			mHandler.sendEmptyMessage(DOWN_OVER);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 安装下载的安装包
	private void installApk() {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// The context may not be an Activity, so the installer is started in a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
