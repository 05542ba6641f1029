/*
 * Drives the settings screen, opened from the intent that the title screen's _ABOUT_ label starts.
 * It checks that each control saves its choice to the Sound or Mode preferences, relabels itself
 * where it has a label, and plays a click when sound is on. List dialogs are opened with a button
 * and answered by picking an item, and the main looper is idled so the dialog's handlers run. The
 * closing tests check that return and back latch the screen against later input, and that return
 * finishes only after a delay.
 */
package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AboutTest extends Screens {
	private About about;

	/**
	 * Built from the same intent a user's tap on the title label produces, not from a bare intent.
	 */
	private void open() throws Exception {
		about = Robolectric.buildActivity(About.class, startedBy("_ABOUT_")).setup().get();
	}

	/**
	 * Finds a control by its visible text rather than its id; the sound box only supplies a view
	 * in the same tree to reach the root. It throws if no view shows the text.
	 */
	private View button(int text) {
		String label = context.getString(text);
		View root = about.findViewById(R.id.soundcheck).getRootView();
		ArrayList<View> found = new ArrayList<>();
		root.findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		return found.get(0);
	}

	/**
	 * The looper is idled before the item click so the dialog is up, and after it so the item's
	 * handler runs and dismisses the dialog.
	 */
	private void choose(int button, int item) {
		about.findViewById(button).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.isShowing());
		later(0);
		shadowOf(list).clickOnItem(item);
		later(0);
		assertFalse(list.isShowing());
	}

	@Test
	public void soundBoxSavesOnOffWithOneClickSoundPerQuickPair() throws Exception {
		open();
		// The ad banner must have been given a child-directed request.
		assertTrue(childDirectedAd(about));
		CheckBox sound = about.findViewById(R.id.soundcheck);
		assertTrue(sound.isChecked());
		sound.performClick();
		assertFalse(prefs("Sound").getBoolean("OnOff", true));
		sound.performClick();
		assertTrue(prefs("Sound").getBoolean("OnOff", false));
		// Two quick clicks, off then on, give only one click sound.
		assertEquals(1, sounds(about).getResourcePlaybacks(R.raw.star_hit).size());
		// Waits in real time, not looper time, after which the third click plays a second sound.
		Thread.sleep(450);
		sound.performClick();
		assertEquals(2, sounds(about).getResourcePlaybacks(R.raw.star_hit).size());
	}

	@Test
	public void shapeListSavesTheModeAndRelabelsTheButton() throws Exception {
		open();
		Button shape = about.findViewById(R.id.ab_button1);
		assertEquals("CIRCLE", shape.getText().toString());
		// With no mode stored the button reads CIRCLE; item 3 is saved as HanabiMode 3 and shown
		// as HEART.
		choose(R.id.ab_button1, 3);
		assertEquals(3, prefs("Mode").getInt("HanabiMode", 0));
		assertEquals("HEART", shape.getText().toString());
		assertTrue(sounds(about).wasResourcePlayed(R.raw.star_hit));
	}

	@Test
	public void orientationListSavesOrientAndRelabelsTheButton() throws Exception {
		open();
		choose(R.id.ab_button2, 1);
		assertFalse(prefs("Mode").getBoolean("Orient", true));
		assertEquals("HORIZONTAL", ((Button) about.findViewById(R.id.ab_button2)).getText().toString());
	}

	@Test
	public void ufoAndStarBoxesSaveTheirSettingsSilentlyWhenSoundIsOff() throws Exception {
		// commit writes synchronously, so the screen reads sound as off when it is set up.
		prefs("Sound").edit().putBoolean("OnOff", false).commit();
		open();
		// One click each turns BugUFO off and StarHanabi on.
		about.findViewById(R.id.bugufocheck).performClick();
		about.findViewById(R.id.starcheck).performClick();
		assertFalse(prefs("Mode").getBoolean("BugUFO", true));
		assertTrue(prefs("Mode").getBoolean("StarHanabi", false));
		assertFalse(sounds(about).wasResourcePlayed(R.raw.star_hit));
	}

	@Test
	public void eulaOpensTheAddressInTheBrowser() throws Exception {
		open();
		button(R.string.about_eula).performClick();
		Intent eula = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, eula.getAction());
		assertEquals(Uri.parse("http://www.hanabi-games.example/eula.html"), eula.getData());
	}

	@Test
	public void returnClosesAfterTheSoundAndLatchesTheScreen() throws Exception {
		open();
		// After return the controls are latched: a star box click leaves it unchecked and saves
		// nothing, back does not finish, and the EULA button starts nothing.
		button(R.string.about_return).performClick();
		assertTrue(sounds(about).wasResourcePlayed(R.raw.star_powerup));
		CheckBox star = about.findViewById(R.id.starcheck);
		star.performClick();
		assertFalse(star.isChecked());
		assertFalse(prefs("Mode").contains("StarHanabi"));
		back(about);
		button(R.string.about_eula).performClick();
		assertNull(shadowOf(about).getNextStartedActivity());
		// The delayed finish falls after 1400 ms and by 1500 ms of looper time.
		later(1400);
		assertFalse(about.isFinishing());
		later(100);
		assertTrue(about.isFinishing());
	}

	@Test
	public void backClosesAtOnceAndOnlyOnce() throws Exception {
		open();
		// Back finishes at once, and the return button pressed after it plays no sound.
		back(about);
		assertTrue(about.isFinishing());
		button(R.string.about_return).performClick();
		assertFalse(sounds(about).wasResourcePlayed(R.raw.star_powerup));
	}
}
