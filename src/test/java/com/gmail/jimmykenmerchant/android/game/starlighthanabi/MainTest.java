/*
 * Plays the game screen, reached through the title's _START_ label with the Mode preferences
 * written first. It checks fireworks, the award, pause, the UFO and the back dialog by reading the
 * game's private fields through reflection. Taps on the sky add the surface's window offset, and
 * frames are advanced one at a time through Display, so each check sees the state between two
 * frames. Expected spark speeds and radii are base numbers multiplied by the screen's mAspect,
 * read once after setup.
 */
package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTest extends Screens {
	private Main main;
	private Display display;
	private float aspect;
	private Intent game;

	/**
	 * Preferences are committed before the title screen is launched, so the game reads them during
	 * its own setup.
	 */
	private void play(boolean ufo, boolean star, int shape) throws Exception {
		prefs("Mode").edit().putBoolean("BugUFO", ufo).putBoolean("StarHanabi", star).putInt("HanabiMode", shape).commit();
		game = startedBy("_START_");
		main = Robolectric.buildActivity(Main.class, game).setup().get();
		display = show(main);
		aspect = ReflectionHelpers.getField(main, "mAspect");
	}

	private List<Legend> sparks() {
		return ReflectionHelpers.getField(main, "mHanabi");
	}

	private Legend field(String name) {
		return ReflectionHelpers.getField(main, name);
	}

	/**
	 * Reads a boolean flag of the object held in the mainrun field.
	 */
	private boolean run(String flag) {
		return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mainrun"), flag);
	}

	private void tapSky(float x, float y) {
		int[] offset = display.offset();
		tap(main, x + offset[0], y + offset[1]);
	}

	/**
	 * Aims half the score text's height above its stored y, inside the headline.
	 */
	private void tapHeadline() {
		Legend score = field("mScore");
		int height = ReflectionHelpers.getField(score, "height");
		tapSky(score.x, score.y - height / 2);
	}

	/**
	 * Checks eight sparks starting at from: even table entries are sx and odd ones sy, each
	 * multiplied by aspect. For example, entry 2, which is 12, expects spark from + 1 to move 12 *
	 * aspect to the right.
	 */
	private void assertVectors(int from, float[] table) {
		for (int i = 0; i < 8; i++) {
			assertEquals(table[2 * i] * aspect, sparks().get(from + i).sx, 1e-4);
			assertEquals(table[2 * i + 1] * aspect, sparks().get(from + i).sy, 1e-4);
		}
	}

	@Test
	public void tapsFireTheThreeStagesOfTheChosenShape() throws Exception {
		play(false, false, 0);
		// Each tap fires the next stage of eight sparks, and the speeds shrink by stage: 12 and
		// 8.4, then 8.4 and 6, then 4.8 and 3.3, with the diagonals about 0.7 of the straight
		// ones.
		tapSky(100, 200);
		assertEquals(8, sparks().size());
		assertVectors(0, new float[] {0, -12, 12, 0, 0, 12, -12, 0, 8.4f, -8.4f, 8.4f, 8.4f, -8.4f, 8.4f, -8.4f, -8.4f});
		tapSky(100, 200);
		assertVectors(8, new float[] {0, -8.4f, 8.4f, 0, 0, 8.4f, -8.4f, 0, 6, -6, 6, 6, -6, 6, -6, -6});
		tapSky(100, 200);
		assertVectors(16, new float[] {0, -4.8f, 4.8f, 0, 0, 4.8f, -4.8f, 0, 3.3f, -3.3f, 3.3f, 3.3f, -3.3f, 3.3f, -3.3f, -3.3f});
		// With star sparks off, all 24 are drawn as circles of radius 10 * aspect and none as
		// paths.
		Canvas frame = display.frame();
		assertEquals(24, circles(frame, 10 * aspect));
		assertEquals(0, shadowOf(frame).getPathPaintHistoryCount());
	}

	@Test
	public void starSparksOfTheHeartShapeAreDrawnAsPaths() throws Exception {
		// With StarHanabi on and shape 3, the first spark rises at 2.4 instead of 12, the
		// diagonals move at 7.2, and all eight are drawn as paths.
		play(false, true, 3);
		tapSky(100, 200);
		assertVectors(0, new float[] {0, -2.4f, 12, 0, 0, 12, -12, 0, 7.2f, -7.2f, 7.2f, 7.2f, -7.2f, 7.2f, -7.2f, -7.2f});
		assertEquals(8, shadowOf(display.frame()).getPathPaintHistoryCount());
	}

	@Test
	public void noStageFiresWhile48SparksLive() throws Exception {
		play(false, false, 1);
		// Six taps are two rounds of three stages, 48 sparks in all.
		for (int i = 0; i < 6; i++)
			tapSky(100, 200);
		assertEquals(48, sparks().size());
		// A seventh tap adds no sparks, and mHanabiType stays at 0, so the refused tap does not
		// advance the stage.
		tapSky(100, 200);
		assertEquals(48, sparks().size());
		assertEquals(0, (int) ReflectionHelpers.getField(main, "mHanabiType"));
	}

	@Test
	public void threeCloseStagesInTheWindowAreExcellent() throws Exception {
		play(false, false, 0);
		// Three stages within 20 px of each other in quick succession earn the award and the
		// power-up sound.
		tapSky(100, 200);
		tapSky(120, 220);
		tapSky(80, 180);
		assertTrue(sounds(main).wasResourcePlayed(R.raw.star_powerup));
		// The award text is checked on the second frame after the taps.
		display.frame();
		assertTrue(texts(display.frame()).contains("EXCELLENT!"));
	}

	@Test
	public void stagesFarApartOrTooSlowAreNotExcellent() throws Exception {
		play(false, false, 0);
		tapSky(100, 200);
		tapSky(100, 200);
		// The third stage lands 50 * aspect away from the others, too far apart for the award.
		tapSky(100 + 50 * aspect, 200);
		for (int i = 0; i < 30; i++)
			display.frame();
		tapSky(100, 200);
		tapSky(100, 200);
		// Here 30 frames pass between the second and third stages, too slow for the award.
		for (int i = 0; i < 30; i++)
			display.frame();
		tapSky(100, 200);
		assertFalse(sounds(main).wasResourcePlayed(R.raw.star_powerup));
		assertFalse(texts(display.frame()).contains("EXCELLENT!"));
	}

	@Test
	public void theHeadlinePausesAndResumes() throws Exception {
		play(false, false, 0);
		assertTrue(texts(display.frame()).contains("READY TO GO?"));
		// A headline tap pauses the game; it must not also fire a stage.
		tapHeadline();
		assertTrue(sparks().isEmpty());
		// One more frame is let through. After it no frame is posted within Display's wait, and
		// the star's y does not change.
		display.frame();
		Legend star = ReflectionHelpers.<List<Legend>>getField(main, "map").get(0);
		float y = star.y;
		assertNull(display.frame());
		assertEquals(y, star.y, 0);
		// Taps on the sky while paused fire nothing; a second headline tap resumes drawing.
		tapSky(100, 200);
		assertTrue(sparks().isEmpty());
		tapHeadline();
		assertNotNull(display.frame());
	}

	@Test
	public void theUfoComesFlashesIsDraggedAndLeaves() throws Exception {
		play(true, false, 0);
		// Taps the corner until the UFO flag is set, giving up after 2000 taps.
		for (int i = 0; i < 2000 && !run("isBugufo"); i++)
			tapSky(10, 10);
		assertTrue(run("isBugufo"));
		assertTrue(sounds(main).wasResourcePlayed(R.raw.star_alert));
		// The UFO's flash counter starts at 20 and drops by one each frame.
		assertEquals(20, (int) ReflectionHelpers.getField(field("mBugUFO"), "flushing"));
		display.frame();
		assertEquals(19, (int) ReflectionHelpers.getField(field("mBugUFO"), "flushing"));

		Legend ufo = field("mBugUFO");
		int[] offset = display.offset();
		// Grabs the UFO 20 * aspect from its x, on the side away from the score's x.
		float grab = ufo.x + (ufo.x < field("mScore").x ? -20 : 20) * aspect;
		touch(main, MotionEvent.ACTION_DOWN, grab + offset[0], ufo.y + offset[1]);
		assertFalse(run("isFreeBug"));
		assertTrue(sounds(main).wasResourcePlayed(R.raw.star_hit));
		touch(main, MotionEvent.ACTION_MOVE, 150, 250);
		display.frame();
		assertEquals(150, ufo.x, 0);
		assertEquals(250, ufo.y, 0);
		touch(main, MotionEvent.ACTION_UP, 150, 250);
		assertTrue(run("isFreeBug"));

		// After release, frames run until the UFO leaves, up to 500 frames, and bugemerge is then
		// set.
		for (int i = 0; i < 500 && run("isBugufo"); i++)
			display.frame();
		assertFalse(run("isBugufo"));
		assertTrue((boolean) ReflectionHelpers.getField(main, "bugemerge"));
	}

	@Test
	public void backShowsThePauseDialogThatSavesResumesAndQuits() throws Exception {
		play(true, false, 0);
		// Back clears mEdge and shows the pause dialog; items 0 and 1 turn off sound and the UFO
		// and save them at once.
		back(main);
		later(0);
		assertFalse((boolean) ReflectionHelpers.getField(main, "mEdge"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		shadowOf(dialog).clickOnItem(0);
		shadowOf(dialog).clickOnItem(1);
		assertFalse(prefs("Sound").getBoolean("OnOff", true));
		assertFalse(prefs("Mode").getBoolean("BugUFO", true));

		// Positive resumes and sets mEdge again; negative returns to Start with
		// FLAG_ACTIVITY_CLEAR_TOP.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		later(0);
		assertFalse(dialog.isShowing());
		assertTrue((boolean) ReflectionHelpers.getField(main, "mEdge"));

		back(main);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		later(0);
		Intent start = shadowOf(main).getNextStartedActivity();
		assertEquals(Start.class.getName(), start.getComponent().getClassName());
		assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void orientFollowsTheSetting() throws Exception {
		play(false, false, 0);
		// With no Orient stored the game asks for portrait; a new game screen built from the same
		// intent with Orient false asks for landscape.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		prefs("Mode").edit().putBoolean("Orient", false).commit();
		Main landscape = Robolectric.buildActivity(Main.class, game).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, landscape.getRequestedOrientation());
	}
}
