package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.graphics.Canvas;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the launcher activity from the manifest's MAIN / LAUNCHER intent,
 * its surface created by the display's part, and prints what the title screen shows for a number
 * of frames (-Dframes=N, 100 by default). Not one of the tests: run it with -Dtest=StartRun.
 */
public class StartRun extends Screens {

	@Test
	public void run() throws Exception {
		Start start = launch();
		Boolean childDirected = childDirectedAd(start);
		System.out.println("launched " + start.getClass().getSimpleName() + "; ad banner request: "
				+ (childDirected == null ? "none" : "child-directed " + childDirected));
		float aspect = ReflectionHelpers.getField(start, "mAspect");
		Display display = show(start);
		int[] most = new int[3];
		for (int i = 1; i <= Integer.getInteger("frames", 100); i++) {
			Canvas canvas = display.frame();
			int stars = circles(canvas, 2 * aspect), comets = circles(canvas, 6 * aspect);
			int sparks = shadowOf(canvas).getCirclePaintHistoryCount() - stars - comets
					+ shadowOf(canvas).getPathPaintHistoryCount();
			most[0] = Math.max(most[0], stars);
			most[1] = Math.max(most[1], comets);
			most[2] = Math.max(most[2], sparks);
			System.out.println("frame " + i + ": " + stars + " stars, " + comets + " comets, "
					+ sparks + " sparks; texts " + texts(canvas));
		}
		System.out.println("most in one frame: " + most[0] + " stars, " + most[1] + " comets, " + most[2] + " sparks");
	}
}
