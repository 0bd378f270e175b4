/*
 * Robolectric tests of the voice question flow on ThreeActivity and FourActivity. Page calls start
 * the recorder; the test then writes the recording file itself, ends the recording with an order,
 * and expects an upload named by that order plus a javascript call with its quoted address.
 * Reflection reaches the screens' private audioRecorder, its MediaRecorder and MediaPlayer, so the
 * tests can check their states through Robolectric shadows. Other tests cover a stopped server,
 * leaving mid-recording, playback, retake and back.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;

import com.eldefen.zyexperts.bean.RegularIP;
import com.eldefen.zyexperts.tapes.AudioRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest extends Phone {

	@Before
	public void phone() {
		mount();
		logIn("42");
		// The phone plays any recording it is given.
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@SuppressWarnings("unchecked")
	private static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}

	private static File recording() {
		return new File(Environment.getExternalStorageDirectory().getPath() + "/ZaiyueRecord",
				RegularIP.fileName + ".amr");
	}

	/** Records a question on the screen as the page does; the microphone's part is the file. */
	private static void record(Object page) throws Exception {
		// Starts recording through a public tapes_again found by reflection, so any screen's page
		// object works; the file is written by the test, since the shadow recorder writes nothing.
		page.getClass().getMethod("tapes_again").invoke(page);
		write(recording(), "#!AMR\n" + RegularIP.fileName);
	}

	private static String js(Activity screen, String value) throws Exception {
		Method jsString = screen.getClass().getDeclaredMethod("jsString", String.class);
		jsString.setAccessible(true);
		String quoted = (String) jsString.invoke(null, value);
		// FourActivity's calls wrap the jsString result in single quotes; the other screens use it
		// as is.
		return screen instanceof FourActivity ? "'" + quoted + "'" : quoted;
	}

	private void uploads(Activity screen, int frame, Object page, String order, String call)
			throws Exception {
		record(page);
		String recordingName = recording().getName();
		page.getClass().getMethod("tapes_end", String.class).invoke(page, order);
		waitFor(() -> loaded(screen, frame).startsWith("javascript:" + call));
		// Keeps only names that start with the order and an underscore and end with the
		// recording's name, so earlier uploads of other orders in the same folder don't count; for
		// the order free and a file X.amr, a name like free_X.amr matches.
		File[] stored = new File(site.getRoot(), "uploads").listFiles(
				(dir, name) -> name.startsWith(order + "_") && name.endsWith(recordingName));
		assertEquals(1, stored.length);
		String url = RegularIP.static_ip + "/uploads/" + stored[0].getName();
		assertEquals("javascript:" + call + "(" + js(screen, url) + ")", loaded(screen, frame));
	}

	@Test
	public void tapesAgainRecordsIntoTheFileThatIsUploaded() throws Exception {
		ThreeActivity three = open(ThreeActivity.class, "提问", "q.aspx");
		((ThreeActivity.JsInteration) page(three, R.id.wv_three, "other_Fourpage")).tapes_again();
		MediaRecorder recorder = field(field(three, "audioRecorder"), "recorder");
		ShadowMediaRecorder shadow = shadowOf(recorder);
		assertEquals(recording().getPath(), shadow.getOutputPath());
		assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, shadow.getOutputFormat());
		// The recorder must be set to the microphone, AMR_NB, and the recording file's path, and
		// already be recording.
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
	}

	@Test
	public void freeAndPrivateQuestionsAreUploadedAsTheirKindOnThreeAndFour() throws Exception {
		ThreeActivity three = open(ThreeActivity.class, "提问", "q.aspx");
		Object threePage = page(three, R.id.wv_three, "other_Fourpage");
		uploads(three, R.id.wv_three, threePage, "free", "getfreevoice");
		uploads(three, R.id.wv_three, threePage, "private", "getprivatevoice");

		FourActivity four = open(FourActivity.class, "专访", "p.aspx");
		Object fourPage = page(four, R.id.wv_four, "other_Fourpage");
		uploads(four, R.id.wv_four, fourPage, "free", "getfreevoice");
		uploads(four, R.id.wv_four, fourPage, "private", "getprivatevoice");
	}

	@Test
	public void aRecordingUploadToADownServerShowsTheToast() throws Exception {
		ThreeActivity.JsInteration page = page(open(ThreeActivity.class, "提问", "q.aspx"), R.id.wv_three, "other_point");
		server.stop(0);
		for (String order : new String[] { "free", "private" }) {
			// Each order resets the toast so that the wait sees a new one; the order is the
			// failure message.
			ShadowToast.reset();
			record(page);
			page.tapes_end(order);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			assertEquals(order, "网络异常，请检查网络设置", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void leavingWhileRecordingStopsAndReleasesTheMicrophone() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(ThreeActivity.class, FourActivity.class)) {
			ActivityController<? extends Activity> controller = start(screen, "提问", "q.aspx");
			record(page(controller.get(), screen == ThreeActivity.class ? R.id.wv_three : R.id.wv_four, "other_point"));
			MediaRecorder recorder = field(field(controller.get(), "audioRecorder"), "recorder");
			controller.pause().stop().destroy();
			// The screen's name is the failure message, telling which of the two screens did not
			// release its recorder.
			assertEquals(screen.getName(), ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
		}
	}

	@Test
	public void theUploadedRecordingPlaysStopsAndIsDeletedOnRetakeAndBack() throws Exception {
		FourActivity four = open(FourActivity.class, "专访", "p.aspx");
		FourActivity.JsInteration page = page(four, R.id.wv_four, "other_Fourpage");
		uploads(four, R.id.wv_four, page, "private", "getprivatevoice");
		AudioRecorder recorder = field(four, "audioRecorder");

		// Playback uses the recording's path; tapes_repeated must end the player and null the
		// field.
		page.tapes_broadcast();
		MediaPlayer player = field(recorder, "player");
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
		assertEquals(DataSource.toDataSource(recording().getPath()), shadowOf(player).getDataSource());
		page.tapes_repeated();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(field(recorder, "player"));

		assertTrue(recording().exists());
		// Retake deletes the uploaded recording.
		page.tapes_retake();
		assertFalse(recording().exists());

		ThreeActivity three = open(ThreeActivity.class, "提问", "q.aspx");
		record(page(three, R.id.wv_three, "other_point"));
		((ThreeActivity.JsInteration) page(three, R.id.wv_three, "other_point")).tapes_end("none");
		// After a recording ends, the back button must delete the file and finish the screen.
		three.findViewById(R.id.imv_three).performClick();
		assertFalse(recording().exists());
		assertTrue(three.isFinishing());
	}
}
