/*
 * Records microphone audio in AMR-NB to ZaiyueRecord/<name>.amr on external storage and plays
 * files back. Calls run in the order ready(), start(), stop(). The file name lives only in
 * RegularIP.fileName, so recordFile(), and with it deleteOldFile(), always acts on whatever name
 * that field holds now.
 */
package com.eldefen.zyexperts.tapes;

import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.eldefen.zyexperts.bean.RegularIP;

import java.io.File;
import java.io.IOException;

/**
 * 录音：录到外部存储的ZaiyueRecord/<RegularIP.fileName>.amr，并可播放录音
 */
public class AudioRecorder implements RecordImp {
	private MediaRecorder recorder;
	private MediaPlayer player;

	/**
	 * Anything that changes RegularIP.fileName between ready() and deleteOldFile() changes which
	 * file is found.
	 */
	private File recordFile() {
		return new File(Environment.getExternalStorageDirectory().getPath()
				+ "/ZaiyueRecord", RegularIP.fileName + ".amr");
	}

	@Override
	public void ready() {
		// Each recording gets a new name from the current time in milliseconds.
		RegularIP.fileName = String.valueOf(System.currentTimeMillis());
		File file = recordFile();
		file.getParentFile().mkdirs();
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		recorder.setOutputFile(file.getPath());
		try {
			// If prepare fails, the error is only printed and start() will fail later.
			recorder.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
		recorder.start();
	}

	@Override
	public void stop() {
		if (recorder != null) {
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

	// 删除录音文件，释放播放器
	@Override
	public void deleteOldFile() {
		stopPalyer();
		File file = recordFile();
		if (file.exists()) {
			file.delete();
		}
	}

	@Override
	public double getAmplitude() {
		if (recorder == null) {
			return 0;
		}
		int ratio = recorder.getMaxAmplitude();
		// The recorder gives its peak since the last call; 20*log10 turns it into decibels. For
		// example, 1000 gives 60 and 32767 gives about 90.3; 0 or 1 gives 0.
		return ratio > 1 ? 20 * Math.log10(ratio) : 0;
	}

	// 播放录音
	public void playRecordFile(File file) {
		// Any earlier player is released first, so only one plays at a time.
		stopPalyer();
		player = new MediaPlayer();
		try {
			player.setDataSource(file.getPath());
			player.prepare();
			player.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 停止播放
	public void stopPalyer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
