/*
 * Checks the title screen, launched from the manifest's launcher intent. Each frame should draw
 * the same labels over a field of stars and comets. _START_ and _ABOUT_ should flash, sound and
 * open their screens 1500 ms later, and taps in the first 500 ms after resume or after back should
 * be ignored. Labels are tapped where the next frame drew them, and most tests first sleep 600 ms
 * of real time to get past the ignore window.
 */
package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.SurfaceView;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends Screens {

	@Test
	public void titleScreenDrawsTheTitleOverAFullField() throws Exception {
		Start start = launch();
		// The drawing surface must be the first child of the start layout.
		ViewGroup field = start.findViewById(R.id.startlinearlayout);
		assertTrue(field.getChildAt(0) instanceof SurfaceView);
		assertTrue(childDirectedAd(start));

		Display display = show(start);
		float aspect = ReflectionHelpers.getField(start, "mAspect");
		// Each of three frames draws the same six texts and 35 stars and comets, one for each item
		// in map.
		for (int i = 0; i < 3; i++) {
			Canvas frame = display.frame();
			assertEquals(Arrays.asList("STARLIGHT", "HANABI", "EXAMPLE GAME WORKS",
					"COPYRIGHT 2015 SAMPLE AUTHOR", "_START_", "_ABOUT_"), texts(frame));
			assertEquals(35, circles(frame, 2 * aspect) + circles(frame, 6 * aspect));
		}
		assertEquals(35, ReflectionHelpers.<List<?>>getField(start, "map").size());
	}

	@Test
	public void startFlashesTheTitleAndOpensTheGameOnce() throws Exception {
		Start start = launch();
		Display display = show(start);
		Thread.sleep(600);
		// The tap sets the flash counter to 30, and it drops by one each frame.
		tapLabel(start, display, "_START_");
		assertEquals(30, flushcount(start));
		display.frame();
		assertEquals(29, flushcount(start));
		assertTrue(sounds(start).wasResourcePlayed(R.raw.star_powerup));

		// While the flash runs, more taps and back are ignored: one power-up sound only, and no
		// finish.
		tapLabel(start, display, "_START_");
		tapLabel(start, display, "_ABOUT_");
		back(start);
		assertEquals(1, sounds(start).getResourcePlaybacks(R.raw.star_powerup).size());
		assertFalse(start.isFinishing());

		// The game opens after 1400 ms and by 1500 ms of looper time, with
		// FLAG_ACTIVITY_CLEAR_TOP, and 3000 ms more start nothing else.
		later(1400);
		assertNull(shadowOf(start).getNextStartedActivity());
		later(100);
		Intent main = shadowOf(start).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		later(3000);
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void aboutOpensTheSettingsSilentlyWhenSoundIsOff() throws Exception {
		// Sound is committed off before launch, so the title reads it during setup.
		prefs("Sound").edit().putBoolean("OnOff", false).commit();
		Start start = launch();
		Display display = show(start);
		Thread.sleep(600);
		tapLabel(start, display, "_ABOUT_");
		later(1500);
		Intent about = shadowOf(start).getNextStartedActivity();
		assertEquals(About.class.getName(), about.getComponent().getClassName());
		assertFalse(sounds(start).wasResourcePlayed(R.raw.star_powerup));
	}

	@Test
	public void tapsInTheFirst500msAfterResumeAreIgnored() throws Exception {
		Start start = launch();
		Display display = show(start);
		// Without the sleep the tap falls inside the first 500 ms, so it starts neither a flash
		// nor a screen.
		tapLabel(start, display, "_START_");
		later(1500);
		assertNull(shadowOf(start).getNextStartedActivity());
		assertEquals(0, flushcount(start));
	}

	@Test
	public void backLeavesTheTitleAndLatchesTheLabels() throws Exception {
		Start start = launch();
		Display display = show(start);
		Thread.sleep(600);
		// Back finishes the title and latches it, so a later tap on _START_ opens nothing.
		back(start);
		assertTrue(start.isFinishing());
		tapLabel(start, display, "_START_");
		later(1500);
		assertNull(shadowOf(start).getNextStartedActivity());
	}

	/**
	 * Reads the flash counter of the object held in mStartSubtitle.
	 */
	private static int flushcount(Start start) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(start, "mStartSubtitle"), "flushcount");
	}
}
