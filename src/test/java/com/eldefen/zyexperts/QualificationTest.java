/*
 * Robolectric tests of the qualification screens: opening the qualification page from the
 * categories page, and the ID-card camera the page's photo call starts for result. The camera test
 * turns the phone through several angles, checking which of four hints shows and that capture is
 * refused at one angle. It then retakes, sends, and expects one upload whose address comes back as
 * result code 22 and is handed to the page. Other tests check that the orientation sensor listener
 * goes away when the camera closes, and that leaving the sent-application page finishes the
 * screens that led to it.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.photo.MaskSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class QualificationTest extends Phone {

	/** Opens the ID-card camera as the page's photo call does, with its preview surface made. */
	private static ActivityController<CameraActivity> camera(IntentForResult request) {
		// Builds the camera from the request intent, then calls surfaceCreated on every callback
		// of the shadow's fake holder by hand, since nothing else in the test creates the preview
		// surface.
		ActivityController<CameraActivity> camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup();
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(
				(MaskSurfaceView) camera.get().findViewById(R.id.surface_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return camera;
	}

	private static int shownHint(Activity camera) {
		// Returns the 1-based position of the one visible hint, or 0 when none shows; two visible
		// hints fail the assertion. With only tv_camera_3 visible the answer is 3.
		int[] hints = { R.id.tv_camera_1, R.id.tv_camera_2, R.id.tv_camera_3, R.id.tv_camera_4 };
		int shown = 0;
		for (int i = 0; i < hints.length; i++) {
			if (camera.findViewById(hints[i]).getVisibility() == View.VISIBLE) {
				assertEquals(0, shown);
				shown = i + 1;
			}
		}
		return shown;
	}

	@Test
	public void nextQualiOpensTheQualificationPageWithItsTitle() {
		CategoinesActivity categoines = open(CategoinesActivity.class, "分类", "c.aspx");
		((CategoinesActivity.JsInteration) page(categoines, R.id.wv_categonies, "other_quali"))
				.next_quali("资格申请", "qua.aspx?id=3");
		QualificationActivity qualification = Robolectric.buildActivity(QualificationActivity.class,
				shadowOf(categoines).getNextStartedActivity()).setup().get();
		assertEquals(RegularIP.static_ip1 + "qua.aspx?id=3", loaded(qualification, R.id.wv_qua));
		assertEquals("资格申请", ((TextView) qualification.findViewById(R.id.tv_qua)).getText().toString());
		qualification.findViewById(R.id.imv_qua).performClick();
		assertTrue(qualification.isFinishing());
	}

	@Test
	public void theIdCardPhotoIsTakenSidewaysUploadedAndHandedToThePage() throws Exception {
		mount();
		QualificationActivity qualification = open(QualificationActivity.class, "资格申请", "qua.aspx");
		QualificationActivity.JsInteration page = page(qualification, R.id.wv_qua, "other_quali");
		page.photo("idcard_front");
		IntentForResult request = shadowOf(qualification).getNextStartedActivityForResult();
		assertEquals("idcard_front", request.intent.getStringExtra("json"));

		CameraActivity camera = camera(request).get();
		View preview = camera.findViewById(R.id.surface_view);
		View picture = camera.findViewById(R.id.image_view);
		// A freshly set up camera shows the first hint before any orientation event.
		assertEquals(1, shownHint(camera));
		// At an angle of 10 the capture button is refused with the toast and the preview stays
		// visible.
		camera.mScreenOrientationEventListener.onOrientationChanged(10);
		camera.findViewById(R.id.btn_capture).performClick();
		assertEquals("请横屏拍摄，将身份证置于框内", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, preview.getVisibility());
		// Angles 180, 270 and 90 map to hints 3, 2 and 4 in turn.
		camera.mScreenOrientationEventListener.onOrientationChanged(180);
		assertEquals(3, shownHint(camera));
		camera.mScreenOrientationEventListener.onOrientationChanged(270);
		assertEquals(2, shownHint(camera));
		camera.mScreenOrientationEventListener.onOrientationChanged(90);
		assertEquals(4, shownHint(camera));

		// At 90 the capture succeeds: the photo is written to RegularIP.fileName and the picture
		// replaces the preview.
		camera.findViewById(R.id.btn_capture).performClick();
		File photo = new File(RegularIP.fileName);
		assertTrue(photo.exists());
		assertEquals(View.VISIBLE, picture.getVisibility());
		assertEquals(View.GONE, preview.getVisibility());
		// Recapture has two roles: with a photo it deletes it and returns to the preview; with
		// none it finishes the camera.
		camera.findViewById(R.id.btn_recapture_camera).performClick();
		assertFalse(photo.exists());
		assertEquals(View.VISIBLE, preview.getVisibility());
		assertFalse(camera.isFinishing());
		camera.findViewById(R.id.btn_recapture_camera).performClick();
		assertTrue(camera.isFinishing());

		camera = camera(request).get();
		// An angle of 300 is accepted, as the send that follows succeeds.
		camera.mScreenOrientationEventListener.onOrientationChanged(300);
		camera.findViewById(R.id.btn_capture).performClick();
		camera.findViewById(R.id.btn_ok_camera).performClick();
		// Copies camera into a local that never changes, because the lambda needs an effectively
		// final variable and camera was reassigned above.
		CameraActivity sent = camera;
		waitFor(() -> sent.isFinishing());
		assertEquals(22, shadowOf(camera).getResultCode());
		Intent result = shadowOf(camera).getResultIntent();
		File[] stored = new File(site.getRoot(), "uploads").listFiles();
		assertEquals(1, stored.length);
		assertTrue(stored[0].getName().startsWith("card_"));
		String url = RegularIP.static_ip + "/uploads/" + stored[0].getName();
		assertEquals(url, result.getStringExtra("photo"));

		// Hands the camera's result, code 22, back to the qualification screen, which must call
		// getphoto with the quoted address.
		shadowOf(qualification).receiveResult(request.intent, 22, result);
		assertEquals("javascript:getphoto('" + url + "')", loaded(qualification, R.id.wv_qua));
	}

	/** The ID-card camera as the qualification page's photo call opens it. */
	private static ActivityController<CameraActivity> cameraFromThePage() {
		QualificationActivity qualification = open(QualificationActivity.class, "资格申请", "qua.aspx");
		((QualificationActivity.JsInteration) page(qualification, R.id.wv_qua, "other_quali")).photo("idcard_back");
		return camera(shadowOf(qualification).getNextStartedActivityForResult());
	}

	@Test
	public void leavingTheCameraBeforeAPhotoStopsTheOrientationSensor() {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Gives the shadow sensor manager an accelerometer, so the camera has a sensor to register
		// its listener on.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ActivityController<CameraActivity> camera = cameraFromThePage();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		camera.get().findViewById(R.id.btn_recapture_camera).performClick();
		assertTrue(camera.get().isFinishing());
		// Finishing alone does not run the lifecycle here, so the controller is driven to destroy
		// before the listener count is checked.
		camera.pause().stop().destroy();
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}

	@Test
	public void theSentApplicationPageClosesTheScreensThatLedToIt() {
		CategoinesActivity categoines = open(CategoinesActivity.class, "分类", "c.aspx");
		LoseActivity lose = open(LoseActivity.class, "审核", "l.aspx");
		QualificationActivity qualification = open(QualificationActivity.class, "资格申请", "qua.aspx");
		((QualificationActivity.JsInteration) page(qualification, R.id.wv_qua, "other_point"))
				.now_quali("现有资格", "now.aspx");
		Intent intent = shadowOf(qualification).getNextStartedActivity();
		// The now_quali call passes its address under the again extra.
		assertEquals("now.aspx", intent.getStringExtra("again"));
		NowQualificationActivity now = Robolectric.buildActivity(NowQualificationActivity.class, intent)
				.setup().get();
		now.findViewById(R.id.imv_now_qua).performClick();
		assertTrue(now.isFinishing());
		assertTrue(qualification.isFinishing());
		assertTrue(categoines.isFinishing());
		assertTrue(lose.isFinishing());
	}
}
