/*
 * Resolves the app's launcher intent through the package manager and expects MainActivity, then
 * starts it and checks that the login WebView loaded the static_ip string resource followed by the
 * login page path.
 */
package com.eldefen.zyexperts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherOpensTheLoginPageAtTheConfiguredServer() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(launcher, 0);
		assertEquals(MainActivity.class.getName(), info.activityInfo.name);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
		// wv_login is a container; its first child is the WebView whose last loaded URL is
		// checked.
		WebView web = (WebView) ((ViewGroup) main.findViewById(R.id.wv_login)).getChildAt(0);
		assertEquals(main.getString(R.string.static_ip) + "/zyexpert/Web/WebAndroid/login.aspx",
				shadowOf(web).getLastLoadedUrl());
	}
}
