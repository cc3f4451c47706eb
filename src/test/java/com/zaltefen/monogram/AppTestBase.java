/*
 * Base for the Robolectric tests. Before each test it gives the device an ANDROID_ID and mounted
 * external storage, and after each test it destroys the image loader's singleton so the next
 * test's App can initialise it afresh. LazyApplication defers creating App until it is first
 * needed, so device() runs first. Subclasses start screens with launch and next, and wait on
 * background loads with idleUntil.
 */
package com.zaltefen.monogram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Does what a device does before the app starts: it has an ANDROID_ID and mounted external
 * storage. Then the app starts as the launcher starts it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestBase {
	@Before
	public void device() {
		Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4a60");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void destroyImageLoader() {
		// ImageLoader is a process-wide singleton; without destroy it would stay initialised into
		// the next test.
		ImageLoader.getInstance().destroy();
	}

	/** Starts the manifest's launcher activity, creating App first. */
	static Activity launch() throws Exception {
		// The launcher is read from the manifest rather than named, so tests also check which
		// activity it opens.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup drives the activity through create, start, resume and making it visible, so its
		// views are attached.
		return Robolectric.buildActivity(launcher, intent).setup().get();
	}

	/** Starts the activity that from asked for last, which must be of the given class. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// getNextStartedActivity takes the intent off the queue, so each started screen can be
		// consumed only once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as background work answers. */
	static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		// Each round idles the main looper so results posted by background threads reach the
		// views, then sleeps to give those threads time. After 10 seconds the loop stops and the
		// assertion fails if the condition still doesn't hold.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}
}
