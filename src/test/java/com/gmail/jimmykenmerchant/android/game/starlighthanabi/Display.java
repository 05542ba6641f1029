package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The display's part, which Robolectric does not play: it creates an activity's surface at the
 * view's size, hands the drawing thread a canvas over a bitmap for each frame and destroys the
 * surface at the end. The thread waits in lockCanvas until the caller asks for the next frame, so
 * the caller acts between frames.
 */
public class Display implements AutoCloseable {
	private final SurfaceView view;
	private final Holder holder;

	/** Creates and sizes the surface of the activity's SurfaceView; its thread then waits to draw. */
	public Display(Activity activity) {
		view = find(activity.getWindow().getDecorView());
		holder = (Holder) shadowOf(view).getFakeSurfaceHolder();
		holder.bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		holder.await(holder.parked);
	}

	/** Lets the app draw and move one frame; returns what it drew, or null if it drew nothing. */
	public Canvas frame() {
		holder.allowed.release();
		if (!holder.await(holder.posted)) {
			holder.allowed.tryAcquire();
			return null;
		}
		holder.parked.drainPermits();
		holder.await(holder.parked);
		return holder.frame;
	}

	/** Where the surface sits in the window: add to a point of the view to tap it. */
	public int[] offset() {
		int[] xy = new int[2];
		view.getLocationInWindow(xy);
		return xy;
	}

	@Override
	public void close() {
		holder.closed = true;
		holder.allowed.release();
		for (SurfaceHolder.Callback callback : holder.getCallbacks())
			callback.surfaceDestroyed(holder);
	}

	private static SurfaceView find(View view) {
		if (view instanceof SurfaceView)
			return (SurfaceView) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				SurfaceView found = find(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/** Gives every SurfaceView the holder below; register it with @Config(shadows = ...). */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		private final Holder holder = new Holder();

		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	static class Holder extends ShadowSurfaceView.FakeSurfaceHolder {
		final Semaphore allowed = new Semaphore(0), posted = new Semaphore(0), parked = new Semaphore(0);
		volatile boolean closed;
		volatile Canvas frame;
		Bitmap bitmap;

		boolean await(Semaphore semaphore) {
			try {
				return semaphore.tryAcquire(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				return false;
			}
		}

		@Override
		public Canvas lockCanvas() {
			parked.release();
			if (!closed)
				allowed.acquireUninterruptibly();
			return closed ? null : new Canvas(bitmap);
		}

		@Override
		public void unlockCanvasAndPost(Canvas canvas) {
			frame = canvas;
			posted.release();
		}
	}
}
