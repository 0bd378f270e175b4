/*
 * Robolectric tests of what the home screen does with the server: it reads the offered version,
 * shows an update dialog only for a newer one, downloads the apk and starts its install, and
 * writes the uid to the push file. The helper opens OneActivity and waits on the push file, then
 * lets the main looper run, before reading the dialog.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServerTest extends Phone {

	private File push() {
		return new File(site.getRoot(), "push.txt");
	}

	/** Opens the home screen with the server offering that version; answers its update dialog. */
	private AlertDialog homeWithServerVersion(String version) throws Exception {
		// The offered version is written where the home screen's check reads it, before the screen
		// opens.
		write(new File(site.getRoot(), "zyexpert/update/version.json"), "{\"version\":\"" + version + "\"}");
		open(OneActivity.class, null, null);
		// The push file's appearance marks the home screen's server work as under way; the pause
		// and looper idle then let a posted dialog show. The answer is null when no alert dialog
		// has been shown.
		waitFor(() -> push().exists());
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aNewerVersionIsOfferedAndItsApkDownloadedAndInstalled() throws Exception {
		mount();
		byte[] apk = new byte[100000];
		// A fixed seed of 1 makes the 100000 apk bytes the same on every run, so the download can
		// be compared byte for byte.
		new java.util.Random(1).nextBytes(apk);
		write(new File(site.getRoot(), "zyexpert/update/zyexperts.apk"), apk);
		AlertDialog offer = homeWithServerVersion("1.1");
		assertTrue(offer.isShowing());

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		OneActivity one = OneActivity.oneActivity;
		// The install is started from the activity held in OneActivity.oneActivity, after the
		// download, so the test waits for it.
		waitFor(() -> shadowOf(one).peekNextStartedActivity() != null);
		Intent install = shadowOf(one).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void theSameOrAnOlderVersionOrNoNetworkOffersNothing() throws Exception {
		// 1.1 is offered while 1.0 and 0.9 are not; with online(false), even 2.0 offers nothing.
		assertNull(homeWithServerVersion("1.0"));
		assertNull(homeWithServerVersion("0.9"));
		online(false);
		assertNull(homeWithServerVersion("2.0"));
	}

	@Test
	public void theHomeScreenRegistersThePushIdWithTheUid() throws Exception {
		logIn("42");
		homeWithServerVersion("1.0");
		// The push file must hold exactly the uid, a tab and a newline.
		assertEquals("42\t\n", new String(Files.readAllBytes(push().toPath()), "UTF-8"));
	}
}
