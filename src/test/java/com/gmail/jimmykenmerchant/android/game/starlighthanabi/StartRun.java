package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the launcher activity from the manifest's MAIN / LAUNCHER intent,
 * its surface created by the display's part, and prints what the title screen shows for a number
 * of frames (-Dframes=N, 100 by default). Not one of the tests: run it with -Dtest=StartRun.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Display.Surface.class)
public class StartRun {

	@Test
	public void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		Object request = ReflectionHelpers.getField(activity.findViewById(R.id.adView), "request");
		System.out.println("launched " + launcher.getSimpleName() + "; ad banner request: "
				+ (request == null ? "none" : "child-directed " + ReflectionHelpers.getField(request, "childDirected")));
		float aspect = ReflectionHelpers.getField(activity, "mAspect");
		int frames = Integer.getInteger("frames", 100);
		int[] most = new int[3];
		try (Display display = new Display(activity)) {
			for (int i = 1; i <= frames; i++) {
				ShadowCanvas frame = shadowOf(display.frame());
				List<String> texts = new ArrayList<>();
				for (int t = 0; t < frame.getTextHistoryCount(); t++)
					texts.add(frame.getDrawnTextEvent(t).text);
				int stars = 0, comets = 0, sparks = 0;
				for (int c = 0; c < frame.getCirclePaintHistoryCount(); c++) {
					float radius = frame.getDrawnCircle(c).radius;
					if (radius == 2 * aspect)
						stars++;
					else if (radius == 6 * aspect)
						comets++;
					else
						sparks++;
				}
				sparks += frame.getPathPaintHistoryCount();
				most[0] = Math.max(most[0], stars);
				most[1] = Math.max(most[1], comets);
				most[2] = Math.max(most[2], sparks);
				System.out.println("frame " + i + ": " + stars + " stars, " + comets + " comets, "
						+ sparks + " sparks; texts " + texts);
			}
		}
		System.out.println("most in one frame: " + most[0] + " stars, " + most[1] + " comets, " + most[2] + " sparks");
		activity.finish();
	}
}
