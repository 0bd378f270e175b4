/*
 * Prints the launcher screen's visible views, and those of any dialog still showing, as an
 * indented text tree. The server is stopped in finally even when opening the screen fails.
 */
package com.eldefen.zyexperts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import site.SiteServer;

/**
 * The start: mvn test -Dtest=Launch. Runs the site server's stand-in at R.string.static_ip, then
 * opens the activity the launcher intent resolves to, as a phone would, and prints its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		String address = RuntimeEnvironment.getApplication().getString(R.string.static_ip);
		// The port is read from the app's own configured address, so the screens' requests reach
		// this server.
		HttpServer server = SiteServer.start(Uri.parse(address).getPort(), new File("target/site"));
		try {
			// setPackage limits the lookup to this app, so another package's launcher activity
			// cannot be chosen.
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(launcher, 0);
			Activity screen = Robolectric.buildActivity(
					Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher)
					.setup().get();
			System.out.println("activity: " + screen.getClass().getName());
			print(screen.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				print(dialog.getWindow().getDecorView(), "dialog ");
			}
		} finally {
			server.stop(0);
		}
	}

	private static void print(View view, String indent) {
		// A hidden view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id get an empty name; otherwise the id is shown as its resource entry
		// name.
		String name = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof WebView) {
			System.out.println(indent + "WebView loaded " + shadowOf((WebView) view).getLastLoadedUrl());
		} else if (view instanceof TextView || view.getId() > 0 && !(view instanceof FrameLayout)) {
			System.out.println(indent + view.getClass().getSimpleName() + " " + name
					+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		}
		if (view instanceof ViewGroup) {
			// Each level of children is indented by two more spaces.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
