/*
 * Robolectric tests of the picture flows: a page call opens the picture popup, the test presses
 * its camera or gallery button and then acts as the other app, writing bytes into the file the
 * intent names and delivering the result. Each upload test then expects exactly one file under the
 * site's uploads folder with the same bytes, and the frame's last URL to be a javascript call
 * carrying the stored name and its address. The Media provider, registered before every test,
 * turns media Uris back into file paths so the app's lookups land on the test's files. Two further
 * tests cover pinch zoom on the full-size view and the cancelled and server-down cases.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.PopupWindow;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.contract.ZoomImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends Phone {

	/** Clicks a button of the picture popup that the page's call showed. */
	private static IntentForResult choose(Activity screen, int button) {
		// Takes the newest popup window the application shadow saw, so a page call must have shown
		// the popup first. Asserting it closes after the click, then returning the next activity
		// started for result, hands the caller whatever the button launched.
		PopupWindow popup = shadowOf((android.app.Application) app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		return shadowOf(screen).getNextStartedActivityForResult();
	}

	@Before
	public void mediaStore() {
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** The camera's part: the picture in the file the app asked for. */
	private static void shoot(Activity screen, IntentForResult camera, byte[] picture) throws Exception {
		// The output Uri must carry the real path in its file query parameter, the form Media.call
		// hands out. The result is an empty OK intent because the picture is already in the output
		// file.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		write(new File(output.getQueryParameter("file")), picture);
		shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Calls the screen's own private static jsString by reflection, so the expected text is quoted
	 * exactly as the screen quotes it; the method must be static, since it is invoked on null.
	 */
	private static String js(Class<?> screen, String value) throws Exception {
		Method jsString = screen.getDeclaredMethod("jsString", String.class);
		jsString.setAccessible(true);
		return (String) jsString.invoke(null, value);
	}

	/** The one upload on the server, checked against the picture; answers its stored name. */
	private String uploaded(byte[] picture) throws Exception {
		// listFiles gives null when the folder was never made, and the length check then fails
		// with an exception; more than one file fails the count, which is why the first test
		// deletes each upload before the next screen.
		File[] files = new File(site.getRoot(), "uploads").listFiles();
		assertEquals(1, files.length);
		assertArrayEquals(picture, Files.readAllBytes(files[0].toPath()));
		return files[0].getName();
	}

	private void expectUpload(Activity screen, int frame, String call, byte[] picture)
			throws Exception {
		// Waits only for the call's prefix, then checks the whole text. FourActivity passes both
		// values inside one quoted pair, for example getPrivateImg('N','U') with N and U from
		// jsString, while the other screens give getImg(N,U) with no added quotes.
		waitFor(() -> loaded(screen, frame).startsWith("javascript:" + call));
		String name = uploaded(picture);
		String url = RegularIP.static_ip + "/uploads/" + name;
		String separator = screen instanceof FourActivity ? "','" : ",";
		String quote = screen instanceof FourActivity ? "'" : "";
		assertEquals("javascript:" + call + "(" + quote + js(screen.getClass(), name) + separator
				+ js(screen.getClass(), url) + quote + ")", loaded(screen, frame));
	}

	@Test
	public void aPictureTakenOnTowThreeAndFourIsUploadedAndHandedToThePage() throws Exception {
		mount();
		logIn("42");
		byte[] picture = png(300, 200);

		TowActivity tow = open(TowActivity.class, "设置", "set.aspx");
		((TowActivity.JsInteration) page(tow, R.id.wv_tow, "other_threepage")).tow_photo();
		shoot(tow, choose(tow, R.id.btn_take_photo), picture);
		expectUpload(tow, R.id.wv_tow, "getImg", picture);

		// Clears the first upload so that uploaded's one-file check holds for the next screen.
		new File(site.getRoot(), "uploads").listFiles()[0].delete();
		ThreeActivity three = open(ThreeActivity.class, "提问", "q.aspx");
		((ThreeActivity.JsInteration) page(three, R.id.wv_three, "other_Fourpage")).three_photo("uploadFreeImg");
		shoot(three, choose(three, R.id.btn_take_photo), picture);
		expectUpload(three, R.id.wv_three, "getfreeImg", picture);

		new File(site.getRoot(), "uploads").listFiles()[0].delete();
		FourActivity four = open(FourActivity.class, "专访", "p.aspx");
		((FourActivity.JsInteration) page(four, R.id.wv_four, "other_Fourpage")).three_photo("uploadPrivateImg");
		shoot(four, choose(four, R.id.btn_take_photo), picture);
		expectUpload(four, R.id.wv_four, "getPrivateImg", picture);
	}

	/** The phone's media store: each media Uri stands for the file named in it. */
	public static class Media extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Ignores the method name and extras; the path argument becomes the file parameter of a
		 * fixed media Uri, handed back under EXTRA_STREAM.
		 */
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1")
					.buildUpon().appendQueryParameter("file", path).build());
			return out;
		}

		/**
		 * Projection, selection and sort are ignored: one row is always returned, its DATA column
		 * holding the Uri's file parameter, or null when the Uri has none.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { uri.getQueryParameter("file") });
			return cursor;
		}

		/**
		 * Every Uri reports image/png; insert, delete and update change nothing.
		 */
		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPicturePickedFromTheGalleryIsUploaded() throws Exception {
		mount();
		logIn("42");
		byte[] picture = png(120, 90);
		// The picked file lives under the site root, and its path travels only in the file
		// parameter of the result Uri below.
		File file = new File(site.getRoot(), "DCIM/p.png");
		write(file, picture);

		ThreeActivity three = open(ThreeActivity.class, "提问", "q.aspx");
		((ThreeActivity.JsInteration) page(three, R.id.wv_three, "other_point")).three_photo("uploadFreeImg");
		IntentForResult gallery = choose(three, R.id.btn_pick_photo);
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The media id in this Uri is never read; Media.query answers with the file parameter, so
		// the app resolves it to p.png.
		shadowOf(three).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(
				Uri.parse("content://media/external/images/media/7").buildUpon()
						.appendQueryParameter("file", file.getPath()).build()));
		expectUpload(three, R.id.wv_three, "getfreeImg", picture);
	}

	@Test
	public void thePortraitIsCroppedThenUploadedAndItsAddressHandedToThePage() throws Exception {
		mount();
		logIn("42");
		TowActivity tow = open(TowActivity.class, "个人信息", "me.aspx");
		((TowActivity.JsInteration) page(tow, R.id.wv_tow, "other_threepage")).tow_photo();
		shoot(tow, choose(tow, R.id.btn_take_photo), png(640, 480));

		// After the camera result the tow screen must start a crop for result, with request code 2
		// and a 200 by 200 output.
		IntentForResult crop = shadowOf(tow).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(2, crop.requestCode);
		assertEquals(200, crop.intent.getIntExtra("outputX", 0));
		assertEquals(200, crop.intent.getIntExtra("outputY", 0));
		byte[] cropped = png(200, 200);
		Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Unlike the camera's output, the crop's output Uri is read by its path, not by a file
		// parameter.
		write(new File(output.getPath()), cropped);
		shadowOf(tow).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

		waitFor(() -> loaded(tow, R.id.wv_tow).startsWith("javascript:getImg"));
		String url = RegularIP.static_ip + "/uploads/" + uploaded(cropped);
		// This portrait call carries only the quoted address, built without jsString, unlike the
		// name-and-address form in expectUpload.
		assertEquals("javascript:getImg('" + url + "')", loaded(tow, R.id.wv_tow));
	}

	/**
	 * Builds a finger event with one pointer per x value, ids 0, 1 and so on, all at y 200;
	 * callers pass the same down time for every event of a gesture so it reads as one touch.
	 */
	private static MotionEvent touch(long down, int action, float... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 200;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xs.length, properties,
				coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Reads MSCALE_X, the horizontal scale of the view's image matrix.
	 */
	private static float scale(ZoomImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Test
	public void scalShowsTheServedPictureLargeAndPinchingZoomsIt() throws Exception {
		write(new File(site.getRoot(), "pics/a.png"), png(100, 100));
		ThreePageActivity threePage = open(ThreePageActivity.class, "发帖", "post.aspx");
		((ThreePageActivity.JsInteration) page(threePage, R.id.wv_three_page, "other_point"))
				.scal(RegularIP.static_ip + "/pics/a.png");
		Intent intent = shadowOf(threePage).getNextStartedActivity();
		PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
		ZoomImageView view = (ZoomImageView) photo.findViewById(R.id.ziv);
		// The drawable arrives after the activity is set up, so the test waits before reading the
		// fitted scale.
		waitFor(() -> view.getDrawable() != null);
		assertNotNull(view.getDrawable());
		float fit = scale(view);

		long down = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100));
		// The pointer index 1 shifted into the action tells the view that the second finger went
		// down.
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 300));
		// The finger gap grows from 200 to 400 and then to 600 pixels, a threefold spread, so the
		// scale must end above the fitted value.
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 50, 450));
		view.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 0, 600));
		assertTrue(scale(view) > fit);
	}

	@Test
	public void aCancelledCameraUploadsNothingAndAnUploadToADownServerShowsTheToast() throws Exception {
		mount();
		TowActivity tow = open(TowActivity.class, "设置", "set.aspx");
		((TowActivity.JsInteration) page(tow, R.id.wv_tow, "other_point")).tow_photo();
		IntentForResult camera = choose(tow, R.id.btn_take_photo);
		// A file is written even on cancel, so the test shows the result code alone stops the
		// upload.
		write(new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getQueryParameter("file")), png(10, 10));
		shadowOf(tow).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		// Gives any wrongly started upload time to land before the empty check; null means the
		// uploads folder was never created.
		Thread.sleep(300);
		assertEquals(null, new File(site.getRoot(), "uploads").listFiles());

		server.stop(0);
		// Reuses the same camera intent, now answered with OK after the server is stopped, so the
		// upload attempt must end in the toast.
		shoot(tow, camera, png(10, 10));
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}
}
