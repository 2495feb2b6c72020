/*
 * Checks the splash timing of LoadView on Robolectric. It advances the main looper's clock to show
 * that nothing starts before three seconds, and that at three seconds MainView is started and the
 * splash finishes.
 */
package com.alriTix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadViewTest {

	@Test
	public void splashStartsMainViewAfterThreeSecondsAndFinishes() {
		LoadView splash = Robolectric.setupActivity(LoadView.class);

		// 2900 ms leaves the delay 100 ms short, so no activity may have started yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertFalse(splash.isFinishing());

		// The further 100 ms makes 3000 ms in total, when the splash must hand over.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainView.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
