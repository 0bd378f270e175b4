/*
 * Shows a camera preview, asks the user to hold the device sideways to photograph an ID card
 * inside a mask, previews the shot and uploads it. The window stays in portrait. An
 * OrientationEventListener therefore follows the device's tilt, rotates the three button icons and
 * shows one of four hint labels. It keeps its state in judgement_yes_no, next_judgement_yes_no and
 * hv. The capture button hands the shot to CameraHelper, whose result comes back through
 * onCapture, and the message field then decides what recapture and confirm do. Confirm runs
 * uploadNewPhoto, which sends the file on a worker thread and hands the returned string to the
 * caller through setResult before finishing.
 */
package com.eldefen.zyexperts;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.customi.RotateTextView_180;
import com.eldefen.zyexperts.customi.RotateTextView_270;
import com.eldefen.zyexperts.customi.RotateTextView_90;
import com.eldefen.zyexperts.http.InterviewHttp;
import com.eldefen.zyexperts.photo.CameraHelper;
import com.eldefen.zyexperts.photo.MaskSurfaceView;
import com.eldefen.zyexperts.photo.OnCaptureCallback;

import java.io.File;

/**
 * Passed to CameraHelper.tackPicture as the OnCaptureCallback, so the outcome of each shot arrives
 * in onCapture.
 */
public class CameraActivity extends Activity implements OnCaptureCallback {
	private MaskSurfaceView surfaceview;
	private ImageView imageView;// 预览显示拍照图片，代替surfaceview

	/**
	 * The three controls that the orientation listener rotates together, always with the same
	 * animation object.
	 */
	private ImageView btn_capture, btn_recapture_camera, btn_ok_camera;
	/**
	 * Works as a flag: only the exact success text set in onCapture lets confirm upload and lets
	 * recapture retake instead of closing.
	 */
	private String message = "未拍照";// 默认显示
	private String json = null;// 跳入的json串
	private Intent intent;
	/**
	 * Path of the last capture reported to onCapture; it is decoded for the still preview and
	 * deleted on a retake.
	 */
	private String filepath;
	/**
	 * One hint label per way of holding the device; each listener branch leaves exactly one of the
	 * four visible.
	 */
	private TextView tv_camera_1;
	private RotateTextView_90 tv_camera_2;
	private RotateTextView_180 tv_camera_3;
	private RotateTextView_270 tv_camera_4;
	OrientationEventListener mScreenOrientationEventListener;
	/**
	 * Screen state used by the orientation listener: "1" at start, "2" landscape, "3" portrait or
	 * upside down, and "4" after a capture. No listener branch matches "4", so buttons and labels
	 * stay frozen until recapture or a failed capture sets "2" again, the landscape state the
	 * capture was taken in.
	 */
	private String judgement_yes_no = "1";
	/** 下一个屏幕方向 */
	private String next_judgement_yes_no = "";
	/** 横竖屏标识 */
	private String hv = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_camera);

		// The window is locked and never rotates, so the activity is not recreated on a turn; the
		// listener imitates rotation by animating the controls instead.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		surfaceview = (MaskSurfaceView) this.findViewById(R.id.surface_view);
		imageView = (ImageView) this.findViewById(R.id.image_view);

		btn_capture = (ImageView) this.findViewById(R.id.btn_capture);
		btn_recapture_camera = (ImageView) this
				.findViewById(R.id.btn_recapture_camera);
		btn_ok_camera = (ImageView) this.findViewById(R.id.btn_ok_camera);
		tv_camera_1 = (TextView) this.findViewById(R.id.tv_camera_1);
		tv_camera_2 = (RotateTextView_90) this.findViewById(R.id.tv_camera_2);
		tv_camera_3 = (RotateTextView_180) this.findViewById(R.id.tv_camera_3);
		tv_camera_4 = (RotateTextView_270) this.findViewById(R.id.tv_camera_4);

		// Gets a tilt reading in degrees. Readings from 45 to 134 and from 225 to 314 are the two
		// sideways holds, 135 to 224 is upside down, and anything else is upright.
		// next_judgement_yes_no records the angle the icons were left at by setFillAfter: "b" for
		// 0, "d" for 90, "a" for 180, "c" for 270 or -90, and "" before the first turn. Each new
		// animation starts from that recorded angle, so the icons swing on from where they stopped
		// instead of snapping back to 0.
		mScreenOrientationEventListener = new OrientationEventListener(this) {// 实时检测screen的方向
			@Override
			public void onOrientationChanged(int orientation) {
				if (45 <= orientation && orientation < 135) {
					// 竖屏反90度
					if (judgement_yes_no.equals("1")) {// 竖屏竖向页面
						// At the first reading the icons are still at 0, so they turn from 0 to
						// -90.
						if (next_judgement_yes_no.equals("")) {
							RotateAnimation animation = new RotateAnimation(0,
									-90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("b")) {
							RotateAnimation animation = new RotateAnimation(0,
									-90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("a")) {
							RotateAnimation animation = new RotateAnimation(
									180, 270, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						// Every path through this range ends with the icons at -90, recorded as
						// "c". hv becomes "h", which unlocks capture, and only tv_camera_4 stays
						// visible.
						judgement_yes_no = "2";
						next_judgement_yes_no = "c";
						hv = "h";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.VISIBLE);
					} else if (judgement_yes_no.equals("3")) {// 竖屏横向反页面
						if (next_judgement_yes_no.equals("")) {
							RotateAnimation animation = new RotateAnimation(0,
									-90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("b")) {
							RotateAnimation animation = new RotateAnimation(0,
									-90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("a")) {
							RotateAnimation animation = new RotateAnimation(
									180, 270, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						judgement_yes_no = "2";
						next_judgement_yes_no = "c";
						hv = "h";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.VISIBLE);
					} else if (judgement_yes_no.equals("2")) {// 反90度屏幕
						// When the icons are already at "c", a reading in the same range starts no
						// new animation, so a stream of similar readings does not restart it. Only
						// a flip from the other side ("d", 90) swings the icons from 90 to 270.
						if (next_judgement_yes_no.equals("d")) {
							RotateAnimation animation = new RotateAnimation(
									90, 270, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						judgement_yes_no = "2";
						next_judgement_yes_no = "c";
						hv = "h";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.VISIBLE);
					}
				} else if (225 <= orientation && orientation < 315) {
					// 竖屏正90度
					if (judgement_yes_no.equals("1")) {// 竖屏竖向页面
						if (next_judgement_yes_no.equals("")) {
							RotateAnimation animation = new RotateAnimation(0,
									90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("a")) {
							RotateAnimation animation = new RotateAnimation(
									180, 90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("b")) {
							RotateAnimation animation = new RotateAnimation(0,
									90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						// This range leaves the icons at 90, recorded as "d", and shows
						// tv_camera_2 instead.
						judgement_yes_no = "2";
						next_judgement_yes_no = "d";
						hv = "h";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.VISIBLE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.GONE);
					} else if (judgement_yes_no.equals("3")) {
						if (next_judgement_yes_no.equals("")) {
							RotateAnimation animation = new RotateAnimation(0,
									180, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("a")) {
							RotateAnimation animation = new RotateAnimation(
									180, 90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("b")) {
							RotateAnimation animation = new RotateAnimation(0,
									90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						judgement_yes_no = "2";
						next_judgement_yes_no = "d";
						hv = "h";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.VISIBLE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.GONE);
					} else if (judgement_yes_no.equals("2")) {// 90度屏幕
						// A flip from the opposite side turns the icons from 270 back to 90; a
						// repeat reading in this range does nothing.
						if (next_judgement_yes_no.equals("c")) {
							RotateAnimation animation = new RotateAnimation(
									270, 90, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						judgement_yes_no = "2";
						next_judgement_yes_no = "d";
						hv = "h";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.VISIBLE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.GONE);
					}
				} else if (135 <= orientation && orientation < 225) {// 竖直真向下
					if (judgement_yes_no.equals("1")) {// 竖屏竖向页面
						if (next_judgement_yes_no.equals("")) {
							RotateAnimation animation = new RotateAnimation(0,
									180, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("d")) {
							RotateAnimation animation = new RotateAnimation(90,
									180, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						} else if (next_judgement_yes_no.equals("c")) {
							RotateAnimation animation = new RotateAnimation(
									270, 180, Animation.RELATIVE_TO_SELF, 0.5F,
									Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						// Upside down leaves the icons at 180 ("a") and sets hv to "v", so
						// pressing capture only shows the hint to turn the device sideways.
						judgement_yes_no = "3";
						next_judgement_yes_no = "a";
						hv = "v";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.VISIBLE);
						tv_camera_4.setVisibility(View.GONE);
					} else if (judgement_yes_no.equals("2")) {// 90度屏幕
						// From a sideways hold the icons turn to 180 from whichever side they were
						// on. Example: from "d" they go 90 to 180, and from "c" they go 270 to
						// 180.
						if (!next_judgement_yes_no.equals("")) {
							if (next_judgement_yes_no.equals("d")) {
								RotateAnimation animation = new RotateAnimation(
										90, 180, Animation.RELATIVE_TO_SELF,
										0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
								animation.setDuration(500);
								animation.setFillAfter(true);
								btn_capture.startAnimation(animation);
								btn_recapture_camera.startAnimation(animation);
								btn_ok_camera.startAnimation(animation);
							} else if (next_judgement_yes_no.equals("c")) {
								RotateAnimation animation = new RotateAnimation(
										270, 180, Animation.RELATIVE_TO_SELF,
										0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
								animation.setDuration(500);
								animation.setFillAfter(true);
								btn_capture.startAnimation(animation);
								btn_recapture_camera.startAnimation(animation);
								btn_ok_camera.startAnimation(animation);
							}

						}
						judgement_yes_no = "3";
						next_judgement_yes_no = "a";
						hv = "v";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.VISIBLE);
						tv_camera_4.setVisibility(View.GONE);
					} else if (judgement_yes_no.equals("3")) {// 180度
						if (!next_judgement_yes_no.equals("")) {
							// Only an upright start ("b", 0) needs the half turn; already at "a"
							// the icons stay put.
							if (next_judgement_yes_no.equals("b")) {
								RotateAnimation animation = new RotateAnimation(
										0, 180, Animation.RELATIVE_TO_SELF,
										0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
								animation.setDuration(500);
								animation.setFillAfter(true);
								btn_capture.startAnimation(animation);
								btn_recapture_camera.startAnimation(animation);
								btn_ok_camera.startAnimation(animation);
							}
						}
						judgement_yes_no = "3";
						next_judgement_yes_no = "a";
						hv = "v";
						tv_camera_1.setVisibility(View.GONE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.VISIBLE);
						tv_camera_4.setVisibility(View.GONE);
					}
				} else {// 竖屏正向
					// Every reading outside the three ranges counts as upright. That includes -1,
					// which OrientationEventListener reports when the device lies flat.
					if (judgement_yes_no.equals("1")) {// 竖屏竖向页面
						if (!next_judgement_yes_no.equals("")) {
							if (next_judgement_yes_no.equals("c")) {
								// From -90 or 90 the icons turn back to 0 from the side they are
								// on.
								RotateAnimation animation = new RotateAnimation(
										-90, 0, Animation.RELATIVE_TO_SELF, 0.5F,
										Animation.RELATIVE_TO_SELF, 0.5F);
								animation.setDuration(500);
								animation.setFillAfter(true);
								btn_capture.startAnimation(animation);
								btn_recapture_camera.startAnimation(animation);
								btn_ok_camera.startAnimation(animation);
							} else if (next_judgement_yes_no.equals("d")) {
								RotateAnimation animation = new RotateAnimation(
										90, 0, Animation.RELATIVE_TO_SELF, 0.5F,
										Animation.RELATIVE_TO_SELF, 0.5F);
								animation.setDuration(500);
								animation.setFillAfter(true);
								btn_capture.startAnimation(animation);
								btn_recapture_camera.startAnimation(animation);
								btn_ok_camera.startAnimation(animation);
							}
						}
						// Upright leaves the icons at 0 ("b"), shows tv_camera_1 and blocks
						// capture through hv "v".
						judgement_yes_no = "3";
						next_judgement_yes_no = "b";
						hv = "v";
						tv_camera_1.setVisibility(View.VISIBLE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.GONE);
					} else if (judgement_yes_no.equals("2")) {// 90度屏幕
						if (!next_judgement_yes_no.equals("")) {
							if (next_judgement_yes_no.equals("c")) {
								RotateAnimation animation = new RotateAnimation(
										-90, 0, Animation.RELATIVE_TO_SELF,
										0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
								animation.setDuration(500);
								animation.setFillAfter(true);
								btn_capture.startAnimation(animation);
								btn_recapture_camera.startAnimation(animation);
								btn_ok_camera.startAnimation(animation);
							} else if (next_judgement_yes_no.equals("d")) {
								RotateAnimation animation = new RotateAnimation(
										90, 0, Animation.RELATIVE_TO_SELF,
										0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
								animation.setDuration(500);
								animation.setFillAfter(true);
								btn_capture.startAnimation(animation);
								btn_recapture_camera.startAnimation(animation);
								btn_ok_camera.startAnimation(animation);
							}
						}

						judgement_yes_no = "3";
						next_judgement_yes_no = "b";
						hv = "v";
						tv_camera_1.setVisibility(View.VISIBLE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.GONE);
					} else if (judgement_yes_no.equals("3")) {// 180度
						// From 180 the icons keep turning to 360, which looks the same as 0 and
						// matches the "b" that is recorded next.
						if (next_judgement_yes_no.equals("a")) {
							RotateAnimation animation = new RotateAnimation(
									180, 360, Animation.RELATIVE_TO_SELF,
									0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
							animation.setDuration(500);
							animation.setFillAfter(true);
							btn_capture.startAnimation(animation);
							btn_recapture_camera.startAnimation(animation);
							btn_ok_camera.startAnimation(animation);
						}
						judgement_yes_no = "3";
						next_judgement_yes_no = "b";
						hv = "v";
						tv_camera_1.setVisibility(View.VISIBLE);
						tv_camera_2.setVisibility(View.GONE);
						tv_camera_3.setVisibility(View.GONE);
						tv_camera_4.setVisibility(View.GONE);
					}
				}
			}
		};

		// Readings start only now. Until the first one arrives hv is "", so a capture click before
		// then does nothing.
		mScreenOrientationEventListener.enable();

		// Sets the size of the mask frame drawn over the live preview.
		surfaceview.setMaskSize(1050, 700); // 竖屏设置预览区域

		// Passed unchanged to the upload as its second argument; it is null when the starting
		// Intent carries no "json" extra.
		json = getIntent().getStringExtra("json");

		btn_capture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only a sideways hold ("h") takes a picture. Upright or upside down ("v") shows
				// the hint, and an hv that is still "" is ignored.
				if (hv.equals("v")) {
					Toast.makeText(CameraActivity.this, "请横屏拍摄，将身份证置于框内",
							Toast.LENGTH_LONG).show();
				} else if (hv.equals("h")) {
					// State "4" matches no listener branch, so icons and labels hold still from
					// here until onCapture or recapture returns the state to "2". The two sideways
					// labels are hidden off the shot's preview.
					judgement_yes_no = "4";
					tv_camera_2.setVisibility(View.GONE);
					tv_camera_4.setVisibility(View.GONE);
					// 拍照
					CameraHelper.getInstance().tackPicture(CameraActivity.this);
				}

			}
		});

		btn_recapture_camera.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// After a successful shot this button retakes: it drops the saved file, shows the
				// live preview again and resets message, so a second press leaves the screen.
				// Without a successful shot it just closes the activity and sets no result.
				if (message.equals("拍照成功")) {
					// 重新开始预览
					imageView.setVisibility(View.GONE);
					surfaceview.setVisibility(View.VISIBLE);

					// 重新拍照，删除上次照片
					deleteFile();
					CameraHelper.getInstance().startPreview();
					// next_judgement_yes_no is kept, so the "2" branches start from the
					// buttons' current angle.
					judgement_yes_no = "2";
					message = "拍照失败";
				} else {
					finish();
				}
			}
		});

		btn_ok_camera.setOnClickListener(new OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Confirm does nothing until onCapture reports success, and after a retake it
				// waits for the next successful shot.
				if (message.equals("拍照成功")) {
					// One upload: the button stays off until the screen closes.
					btn_ok_camera.setEnabled(false);
					uploadNewPhoto();
					// Tilting no longer moves the controls while the upload runs and the activity
					// waits to finish.
					mScreenOrientationEventListener.disable();
				}
			}
		});
	}

	/**
	 * Inflates the camera menu resource; returning true lets the menu be shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.camera, menu);
		return true;
	}

	/**
	 * 删除已经保存的照片
	 */
	private void deleteFile() {
		// Before the first capture there is no path and nothing to delete. The result of
		// File.delete is not checked.
		if (filepath == null || filepath.equals(""))
			return;
		File f = new File(filepath);
		if (f.exists())
			f.delete();
	}

	/**
	 * 拍照回调函数
	 */
	@Override
	public void onCapture(boolean success, String filepath) {
		// The path is stored on both outcomes. message assumes success here and is overwritten
		// just below when the capture failed.
		this.filepath = filepath;
		message = "拍照成功";
		// A failure returns to landscape state "2" with the live preview, so capture works again
		// at once. message keeps the failure text, so recapture would close the screen.
		if (!success) {
			message = "拍照失败";
			judgement_yes_no = "2";
			// 重新拍照，开启预览
			CameraHelper.getInstance().startPreview();

			// 预览显示拍摄图片变化
			imageView.setVisibility(View.GONE);
			surfaceview.setVisibility(View.VISIBLE);
		} else {
			// 显示预览照片
			imageView.setVisibility(View.VISIBLE);
			surfaceview.setVisibility(View.GONE);
			// Decodes the saved file at full size and shows it in place of the live preview.
			imageView.setImageBitmap(BitmapFactory.decodeFile(filepath));
		}
	}

	/**
	 * The listener keeps receiving sensor readings until it is disabled, so it is turned off when
	 * the activity ends.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 离开时停止监听屏幕方向
		mScreenOrientationEventListener.disable();
	}

	/**
	 * File handed to the upload; the worker thread sets it just before making the request.
	 */
	private File protraitFile;

	/**
	 * 拍照后提交资料
	 */
	private void uploadNewPhoto() {		
		// The Handler binds to the looper of the calling thread, the UI thread for a click. That
		// keeps setResult and finish off the upload thread. A failed upload is shown and hands no
		// photo back.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// A what of -1 carries the AppException, which shows its own toast. Any other
				// value treats obj as the returned string and passes it back under the "photo"
				// extra with result code 22.
				if (msg.what == -1) {
					((AppException) msg.obj).makeToast(CameraActivity.this);
				} else {
					String res = (String) msg.obj;
					Intent intent = new Intent();
					intent.putExtra("photo", res);
					setResult(22, intent);
				}
				finish();
			}
		};

		// The network call runs off the UI thread, and the Handler built above brings the outcome
		// back to it.
		new Thread() {
			public void run() {
				Message msg = new Message();
				// The uploaded file is the one named by RegularIP.fileName, sent together with the
				// json extra.
				protraitFile = new File(RegularIP.fileName);
				try {
					String res = InterviewHttp.upPhotoCarded(protraitFile,
							json);
					msg.what = 1;
					msg.obj = res;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent on every path, so the handler always ends the activity.
				handler.sendMessage(msg);
			}
		}.start();
	}
}
