package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app started as a user starts it, touches, the clocks, sounds. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Display.Surface.class)
public abstract class Screens {
	final Context context = RuntimeEnvironment.getApplication();
	private final List<Display> displays = new ArrayList<>();

	@After
	public void closeDisplays() {
		for (Display display : displays)
			display.close();
	}

	Display show(Activity activity) {
		Display display = new Display(activity);
		displays.add(display);
		return display;
	}

	/** The activity that the manifest's MAIN / LAUNCHER intent names, started from that intent. */
	Start launch() throws ClassNotFoundException {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<?> launcher = Class.forName(launch.getComponent().getClassName());
		return (Start) Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
	}

	/** Taps a label of the title screen where the next frame draws it. */
	static void tapLabel(Activity start, Display display, String label) {
		ShadowCanvas frame = shadowOf(display.frame());
		for (int i = 0; i < frame.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = frame.getDrawnTextEvent(i);
			if (text.text.equals(label)) {
				int[] offset = display.offset();
				tap(start, text.x + offset[0], text.y - text.paint.getTextSize() / 2 + offset[1]);
				return;
			}
		}
		throw new AssertionError(label + " not drawn");
	}

	/** The screen that a tap on a title label opens, as its intent. */
	Intent startedBy(String label) throws Exception {
		Start start = launch();
		Display display = show(start);
		Thread.sleep(600);
		tapLabel(start, display, label);
		later(1500);
		Intent next = shadowOf(start).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	static void touch(Activity activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	static void tap(Activity activity, float x, float y) {
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		touch(activity, MotionEvent.ACTION_UP, x, y);
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Moves the main looper's clock, which runs Handler delays and dialog clicks. */
	static void later(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	SharedPreferences prefs(String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	static ShadowSoundPool sounds(Activity activity) {
		SoundPool pool = ReflectionHelpers.getField(activity, "soundpool");
		return shadowOf(pool);
	}

	/** How many circles of this radius the frame drew. */
	static int circles(Canvas canvas, float radius) {
		ShadowCanvas frame = shadowOf(canvas);
		int count = 0;
		for (int i = 0; i < frame.getCirclePaintHistoryCount(); i++)
			if (frame.getDrawnCircle(i).radius == radius)
				count++;
		return count;
	}

	/** The child-directed flag of the request the ad banner was given, or null without one. */
	static Boolean childDirectedAd(Activity activity) {
		Object request = ReflectionHelpers.getField(activity.findViewById(R.id.adView), "request");
		return request == null ? null : ReflectionHelpers.getField(request, "childDirected");
	}

	static List<String> texts(Canvas canvas) {
		ShadowCanvas frame = shadowOf(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < frame.getTextHistoryCount(); i++)
			texts.add(frame.getDrawnTextEvent(i).text);
		return texts;
	}
}
