/*
 * Runs the animated title screen: a full-screen SurfaceView repaints a slowly shifting gradient
 * sky, drifting stars and comets, firework bursts, the title and two text buttons on a background
 * thread that sleeps 50 ms per pass. Touches are handled on the main thread. They are hit-tested
 * against the boxes that GameStart and GameAbout measure from the shared big paint. A hit plays a
 * sound, makes the title flash and posts a delayed launch of Main or About. The nested drawing
 * classes share the canvas, paints, path, random source and the two particle lists. Lifecycle and
 * focus callbacks toggle mErase to pause drawing, while the surface callbacks start and stop the
 * render thread.
 */
package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Random;

public class Start extends Activity {
	private AdView adView;
	/**
	 * Surface size in pixels, set in surfaceChanged; every random spawn position and the text
	 * layout derive from it.
	 */
	private int mViewx, mViewy;
	private StartRunning startrun;
	private Resources mSource;
	private Configuration mConf;
	private Paint mBigPaint, mSmalPaint;
	private Canvas mBigCan;
	/**
	 * Scale for text, shapes and speeds: display density times a screen-size factor chosen in
	 * onCreate.
	 */
	private float mAspect;
	/**
	 * Touch point converted to surface coordinates for the button hit test.
	 */
	private int mix, miy;
	/**
	 * mButtoned allows one button action per resume; mOnOff and mIsStar are the sound and
	 * star-shape settings re-read in onResume.
	 */
	private boolean mButtoned, mOnOff, mIsStar;
	private SharedPreferences mSound, mode;
	/**
	 * Surface's top-left position in the window, filled by getLocationInWindow and subtracted from
	 * touch coordinates.
	 */
	private int[] mDownxy = new int[2];
	private long mPsTime;
	/**
	 * Time of the last onResume; taps within 500 ms of it are ignored.
	 */
	private long mStTime;
	private ArrayList<Map> map = null;
	private ArrayList<StartHanabi> mHanabi = null;
	private Random mRan;
	private Typeface font;
	private StartSubtitle mStartSubtitle = null;
	private GameCopyRight mGameCopyRight = null;
	private GameStart mGameStart = null;
	private GameAbout mGameAbout = null;
	private Path path;
	private AdRequest adRequest;
	private SoundPool soundpool;
	private int mSoundexce = 0;
	/**
	 * Number of stars and comets kept on screen; mapemerge tops the list back up to this count
	 * every frame.
	 */
	private final int fMaxMap = 35;
	
	private SoundPool.Builder mBuilder;

	/**
	 * Scratch velocities for one firework burst: the sml values are the four axis directions and
	 * the sl values the four diagonals, overwritten by hanabiemerge before each use.
	 */
	float slLeftBottomx, slLeftBottomy;
	float slLeftUpx, slLeftUpy;
	float slRightBottomx, slRightBottomy;
	float slRightUpx, slRightUpy;
	float smlBottomx, smlBottomy;
	float smlLeftx, smlLefty;
	float smlRightx, smlRighty;
	float smlUpx, smlUpy;
	
	/**
	 * Created on the main thread, so the delayed launch runnables run there.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Posted 1500 ms after the start label is tapped; CLEAR_TOP closes the activities above Main
	 * if Main is already in the task.
	 */
	private final Runnable stThread = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(Start.this, Main.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
	private final Runnable abThread = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent(Start.this, About.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	};
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start);

		LinearLayout linearlayout = (LinearLayout) this.findViewById(R.id.startlinearlayout);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		mSource = getResources();
		mConf = mSource.getConfiguration();

		mButtoned = true;

		// Example: density 3.0 on a normal-size screen gives 3.0 × 0.75 = 2.25; large screens keep
		// the density and xlarge multiplies it by 1.25.
		mAspect = mSource.getDisplayMetrics().density;
		// isLayoutSizeAtLeast needs Honeycomb; older versions read the size bits directly, where a
		// large or undefined size falls through the switch unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if(!mConf.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
				if (!mConf.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
					mAspect *= 0.5f;
				} else {
					mAspect *= 0.75f;
				}
			} else {
				if(mConf.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
					mAspect *= 1.25f;
				}
			}
		} else {
			switch (mConf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
				mAspect *= 0.5f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				mAspect *= 0.75f;
				break;
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				mAspect *= 1.25f;
				break;
			}
		}

		mBigPaint = new Paint();
		mBigPaint.setAntiAlias(true);
		mSmalPaint = new Paint();
		mSmalPaint.setAntiAlias(true);
		path = new Path();

		mRan = new Random();

		adView = (AdView) this.findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
		adView.loadAd(adRequest);
		// これがAdMob

		mSound = getSharedPreferences("Sound", MODE_PRIVATE);
		mode = getSharedPreferences("Mode", MODE_PRIVATE);

		// The view's constructor also creates the shared map and mHanabi lists, so they exist
		// before any surface callback.
		startrun = new StartRunning(this);
		startrun.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		linearlayout.addView(startrun);

		soundcreate();
		
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPsTime = System.currentTimeMillis();
			// Because this case has no break, ACTION_DOWN falls through and returns true like UP
			// and MOVE.
			if (mPsTime - mStTime > 500) {
				mix = (int) (event.getX() - mDownxy[0]);
				miy = (int) (event.getY() - mDownxy[1]);

				// Labels are drawn centered on x with their baseline at y, so the box spans
				// width/2 either side of x and height/2 around y - height/2. Example: x 540, width
				// 200 accepts mix from 440 to 640.
				if (Math.abs(mix - mGameStart.x) <= mGameStart.width / 2 && Math.abs(miy - (mGameStart.y - mGameStart.height / 2)) <= mGameStart.height / 2) {
					// mButtoned stays false until onResume, so only the first tap launches; later
					// taps and back presses do nothing.
					if (mButtoned) {
						mButtoned = false;
						// Adds 30 flashing frames to the title; the check before adding keeps the
						// count at 90 or less.
						if (mStartSubtitle.flushcount <= 60)
							mStartSubtitle.flushcount += 30;
						if (mOnOff)
							soundpool.play(mSoundexce, 0.35f, 0.35f, 1, 0, 1f);
						// Removing both callbacks first leaves at most one launch pending.
						handler.removeCallbacks(stThread);
						handler.removeCallbacks(abThread);
						handler.postDelayed(stThread, 1500);
					}
				} else if (Math.abs(mix - mGameAbout.x) <= mGameAbout.width / 2 && Math.abs(miy - (mGameAbout.y - mGameAbout.height / 2)) <= mGameAbout.height / 2) {
					if (mButtoned) {
						mButtoned = false;
						if (mStartSubtitle.flushcount <= 60)
							mStartSubtitle.flushcount += 30;
						if (mOnOff)
							soundpool.play(mSoundexce, 0.35f, 0.35f, 1, 0, 1f);
						handler.removeCallbacks(stThread);
						handler.removeCallbacks(abThread);
						handler.postDelayed(abThread, 1500);
					}
				}
			}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			return true;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (startrun.mRun != null && !startrun.mErase)
				startrun.mErase = true;
			if (mOnOff)
				soundpool.autoResume();
		} else {
			if (startrun.mRun != null && startrun.mErase)
				startrun.mErase = false;
			if (mOnOff)
				soundpool.autoPause();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	};

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Re-enables drawing, unlocks the buttons, reloads settings that other screens may have
		// changed and restarts the 500 ms tap guard.
		if (startrun.mRun != null && !startrun.mErase)
			startrun.mErase = true;
		if (!mButtoned)
			mButtoned = true;
		mOnOff = mSound.getBoolean("OnOff", true);
		mIsStar = mode.getBoolean("StarHanabi", false);
		mStTime = System.currentTimeMillis();

		adView.resume();
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	};

	@Override
	protected void onPause() {
		if (startrun.mRun != null && startrun.mErase)
			startrun.mErase = false;

		adView.pause();

		super.onPause();
	};

	@Override
	protected void onStop() {
		super.onStop();
	};

	@Override
	protected void onRestart() {
		super.onRestart();
	};

	@Override
	protected void onDestroy() {

		// Frees the ad view and the sound pool, then empties the particle lists.
		adView.destroy();
		soundrelease();
		if (map != null)
			startrun.maperase();
		if (mHanabi != null)
			startrun.hanabierace();

		super.onDestroy();
	};
	
	@Override
	public void onBackPressed() {		
		// After a button tap, back is ignored until the next resume; otherwise pending launches
		// are cancelled before the activity finishes.
		if(mButtoned) {
			mButtoned = false;
			handler.removeCallbacks(stThread);
			handler.removeCallbacks(abThread);
			
			super.onBackPressed();
		}
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void soundcreate()
	{
		// Releasing first means the null check below always passes, so each call builds a fresh
		// pool limited to one stream.
		soundrelease();
		if (soundpool == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				mBuilder = new SoundPool.Builder();
				mBuilder.setMaxStreams(1);
				
				AudioAttributes.Builder aab = new AudioAttributes.Builder();
				aab.setUsage(AudioAttributes.USAGE_GAME);
				
				AudioAttributes aa = aab.build();
				mBuilder.setAudioAttributes(aa);
				
				soundpool = mBuilder.build();
			} else {
				soundpool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
			}
		    // The returned sound ID is what play and unload use later.
		    mSoundexce = soundpool.load(this, R.raw.star_powerup, 1);
		}
	}
	
	private void soundrelease()
	{
		// The null check and reset make repeated calls harmless and let soundcreate build a new
		// pool.
		if(soundpool != null)
		{
			soundpool.unload(mSoundexce);
			soundpool.release();
			soundpool = null;
		}
	}

	/**
	 * Owns the render thread: surfaceChanged starts it and surfaceDestroyed joins it. mRunning
	 * ends the loop, while mErase only skips the frame work, so the thread survives pauses and
	 * focus loss.
	 */
	private class StartRunning extends SurfaceView implements SurfaceHolder.Callback, Runnable {
		private SurfaceHolder mHolder;
		private Paint mPain;
		private int hanabied = 0;
		private boolean okhanabi = true;
		private Thread mRun = null;
		private boolean mRunning = false;
		private boolean mErase = false;
		private long stTime, psTime, duration;
		/**
		 * Gradient color components; blue and red move together between 100 and 0, and colorchange
		 * holds the direction.
		 */
		private int blue = 100, red = 100;
		private int ctop = Color.argb(255, 0, 0, blue);
		private int cbottom = Color.argb(255, red, 0, blue);
		private boolean colorchange = true;
		private Shader mShader;

		StartRunning(Context context) {
			super(context);
			mHolder = getHolder();
			mHolder.addCallback(this);
			mPain = new Paint();
			map = new ArrayList<Map>();
			mHanabi = new ArrayList<StartHanabi>();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// Any running thread is stopped and joined before the lists are cleared and the layout
			// rebuilt, so the old loop never reads half-reset state.
			mViewx = width;
			mViewy = height;
			startrun.getLocationInWindow(mDownxy);

			if (mRun != null) {
				mErase = false;
				mRunning = false;
				try {
					mRun.join();
				} catch (InterruptedException e) {
					mRun = null;
				}
				if (mRun != null)
					mRun = null;
			}

			if (map != null)
				maperase();
			if (mHanabi != null)
				hanabierace();

			// 縦長の長方形のグラデーション
			mShader = new LinearGradient(0, 0, 0, mViewy,
					ctop,
					cbottom,
					Shader.TileMode.CLAMP);
			mPain.setShader(mShader);

			// The paints must be sized before GameStart and GameAbout are built, because their
			// constructors measure their labels with mBigPaint.
			font = Typeface.create("MONOSPACE", Typeface.BOLD);
			mBigPaint.setTypeface(font);
			mBigPaint.setTextSize(40 * mAspect);
			mBigPaint.setTextAlign(Paint.Align.CENTER);

			mSmalPaint.setTypeface(font);
			mSmalPaint.setTextSize(20 * mAspect);
			mSmalPaint.setTextAlign(Paint.Align.RIGHT);
			mSmalPaint.setARGB(255, 255, 255, 255);

			mStartSubtitle = new StartSubtitle(mViewx / 2, mViewy / 3, 0, 0);
			mGameCopyRight = new GameCopyRight(mViewx * 7 / 8, mViewy / 3 + 110 * mAspect, 0, 0);
			mGameStart = new GameStart(mViewx / 2, mViewy / 3 + 210 * mAspect, 0, 0);
			mGameAbout = new GameAbout(mViewx / 2, mViewy / 3 + 300 * mAspect, 0, 0);

			// Both flags are set before start so the new loop draws on its first pass.
			mRunning = true;
			mErase = true;
			mRun = new Thread(this);
			mRun.start();
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Gives the color-step timer its origin before the first thread starts.
			stTime = System.currentTimeMillis();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (mRun != null) {
				mErase = false;
				mRunning = false;
				try {
					mRun.join();
				} catch (InterruptedException e) {
					mRun = null;
				}
				if (mRun != null)
					mRun = null;
			}
		}

		@Override
		public void run() {
			while (mRunning) {
				// While paused, all frame work is skipped but the loop still sleeps 50 ms per
				// pass.
				if (mErase) {
					mBigCan = null;
					psTime = System.currentTimeMillis();
					duration = psTime - stTime;
					// One color step whenever more than 600 ms have passed: 100 steps down to 0,
					// then back up to 100, rebuilding the shader each step.
					if (duration > 600) {
						if (colorchange) {
							blue--;
							red--;
						} else {
							blue++;
							red++;
						}
						if (blue == 0)
							colorchange = false;
						else if (blue == 100)
							colorchange = true;
						ctop = Color.argb(255, 0, 0, blue);
						cbottom = Color.argb(255, red, 0, blue);
						// 縦長の長方形のグラデーション
						mShader = new LinearGradient(0, 0, 0, mViewy,
								ctop,
								cbottom,
								Shader.TileMode.CLAMP);
						mPain.setShader(mShader);
						stTime = System.currentTimeMillis();
					}
					// Spawning runs before drawing and the motion step after it, so new items
					// first appear at their spawn point.
					mapemerge();
					hanabiemerge();
					// lockCanvas can return null when the surface is not ready; drawing is then
					// skipped but motion and removal still run.
					mBigCan = mHolder.lockCanvas();
					if (mBigCan != null) {
						mBigCan.drawRect(0, 0, mViewx, mViewy, mPain);
						mappict();
						hanabipict();
						mStartSubtitle.pict();
						mGameCopyRight.pict();
						mGameStart.pict();
						mGameAbout.pict();
						mHolder.unlockCanvasAndPost(mBigCan);
					}
					mapdelete();
					hanabidelete();
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt ends the loop.
					if (mRun != null) {
						mErase = false;
						mRunning = false;
					}
				}
			}
		}

		/**
		 * Fills the list to 35 at random positions. Each item has a 2 in 50 chance of being a
		 * comet moving ±1 sideways and 1 or 2 up or down; otherwise it is a star falling straight
		 * down at 1, 1.5 or 2, all times mAspect.
		 */
		void mapemerge() {
			while (map.size() < fMaxMap) {
				int mx = mRan.nextInt(mViewx);
				int my = mRan.nextInt(mViewy);
				float msx = 0, msy = 0;
				int r = 50;
				if (mRan.nextInt(r) < 2) {
					int cmx = mRan.nextInt(2);
					if (cmx == 0)
						msx = 1 * mAspect;
					else if (cmx == 1)
						msx = -1 * mAspect;
					int cmy = mRan.nextInt(4);
					if (cmy == 0)
						msy = 1 * mAspect;
					else if (cmy == 1)
						msy = 2 * mAspect;
					else if (cmy == 2)
						msy = -1 * mAspect;
					else if (cmy == 3)
						msy = -2 * mAspect;
					map.add(new StartMapComets(mx, my, msx, msy));
				} else {
					int sty = mRan.nextInt(3);
					if (sty == 0)
						msy = 1 * mAspect;
					else if (sty == 1)
						msy = 1.5f * mAspect;
					else if (sty == 2)
						msy = 2 * mAspect;
					map.add(new StartMapStars(mx, my, msx, msy));
				}
			}
		}

		/**
		 * While allowed, each call has a 1 in 20 chance to launch eight particles from one random
		 * point, four along the axes and four diagonally. Axis speeds 4.8, 8.4 or 12 pair with
		 * diagonal components 3.3, 6 or 8.4, keeping the total speed close for all eight. After
		 * three bursts, spawning stops until hanabidelete finds the list empty.
		 */
		void hanabiemerge() {
			if (okhanabi) {
				int ran = mRan.nextInt(20);
				int smlhx = mRan.nextInt(mViewx);
				int smlhy = mRan.nextInt(mViewy);
				if (ran < 1) {
					int sizeran = mRan.nextInt(3);
					if (sizeran == 0) {
						smlUpx = 0;
						smlUpy = -4.8f;
						smlRightx = 4.8f;
						smlRighty = 0;
						smlBottomx = 0;
						smlBottomy = 4.8f;
						smlLeftx = -4.8f;
						smlLefty = 0;

						slRightUpx = 3.3f;
						slRightUpy = -3.3f;
						slRightBottomx = 3.3f;
						slRightBottomy = 3.3f;
						slLeftBottomx = -3.3f;
						slLeftBottomy = 3.3f;
						slLeftUpx = -3.3f;
						slLeftUpy = -3.3f;
					} else if (sizeran == 1) {
						smlUpx = 0;
						smlUpy = -8.4f;
						smlRightx = 8.4f;
						smlRighty = 0;
						smlBottomx = 0;
						smlBottomy = 8.4f;
						smlLeftx = -8.4f;
						smlLefty = 0;

						slRightUpx = 6;
						slRightUpy = -6;
						slRightBottomx = 6;
						slRightBottomy = 6;
						slLeftBottomx = -6;
						slLeftBottomy = 6;
						slLeftUpx = -6;
						slLeftUpy = -6;
					} else if (sizeran == 2) {
						smlUpx = 0;
						smlUpy = -12;
						smlRightx = 12;
						smlRighty = 0;
						smlBottomx = 0;
						smlBottomy = 12;
						smlLeftx = -12;
						smlLefty = 0;

						slRightUpx = 8.4f;
						slRightUpy = -8.4f;
						slRightBottomx = 8.4f;
						slRightBottomy = 8.4f;
						slLeftBottomx = -8.4f;
						slLeftBottomy = 8.4f;
						slLeftUpx = -8.4f;
						slLeftUpy = -8.4f;
					}
					mHanabi.add(new StartHanabi(smlhx, smlhy, smlUpx * mAspect, smlUpy * mAspect));
					mHanabi.add(new StartHanabi(smlhx, smlhy, smlRightx * mAspect, smlRighty * mAspect));
					mHanabi.add(new StartHanabi(smlhx, smlhy, smlBottomx * mAspect, smlBottomy * mAspect));
					mHanabi.add(new StartHanabi(smlhx, smlhy, smlLeftx * mAspect, smlLefty * mAspect));
					mHanabi.add(new StartHanabi(smlhx, smlhy, slRightUpx * mAspect, slRightUpy * mAspect));
					mHanabi.add(new StartHanabi(smlhx, smlhy, slRightBottomx * mAspect, slRightBottomy * mAspect));
					mHanabi.add(new StartHanabi(smlhx, smlhy, slLeftBottomx * mAspect, slLeftBottomy * mAspect));
					mHanabi.add(new StartHanabi(smlhx, smlhy, slLeftUpx * mAspect, slLeftUpy * mAspect));

					hanabied++;
				}
				if (hanabied > 2)
					okhanabi = false;
			}
		}

		/**
		 * Advances each item, then drops it when past the bottom edge or by a 3 in 450 chance; the
		 * index advances only when nothing was removed, so no item is skipped.
		 */
		void mapdelete() {
			int i = 0;
			while (i < map.size()) {
				int c = mRan.nextInt(450);
				Map item = map.get(i);
				item.speed();
				if (item.y > mViewy)
					map.remove(i);
				else if (c < 3)
					map.remove(i);
				else
					i++;
			}
		}

		void mappict() {
			for (int i = 0; i < map.size(); i++) {
				Map item = map.get(i);
				item.pict();
			}
		}

		/**
		 * Random removal (2 in 400) applies only to particles past their braking phase; an empty
		 * list re-arms hanabiemerge.
		 */
		void hanabidelete() {
			int i = 0;
			while (i < mHanabi.size()) {
				int c = mRan.nextInt(400);
				StartHanabi hanabi = mHanabi.get(i);
				hanabi.speed();
				if (hanabi.y > mViewy)
					mHanabi.remove(i);
				else if (hanabi.fall == false && c < 2)
					mHanabi.remove(i);
				else
					i++;
			}
			if (mHanabi.size() == 0) {
				hanabied = 0;
				okhanabi = true;
			}
		}

		void hanabipict() {
			for (int i = 0; i < mHanabi.size(); i++) {
				StartHanabi hanabi = mHanabi.get(i);
				hanabi.pict();
			}
		}

		/**
		 * maperase and hanabierace remove index 0 until the list is empty.
		 */
		void maperase() {
			int i = 0;
			while (i < map.size()) {
				map.remove(i);
			}
		}

		void hanabierace() {
			int i = 0;
			while (i < mHanabi.size()) {
				mHanabi.remove(i);
			}
		}
	}

	/**
	 * Firework particle with two phases: while fall is true it brakes, then it drifts downward
	 * under gravity.
	 */
	private class StartHanabi extends Legend {
		private float stopx, stopy;
		private boolean fall = true;
		private boolean speed = true;

		StartHanabi(float x, float y, float sx, float sy) {
			super(x, y, sx, sy);
			// Each step removes one thirtieth of the starting speed, so braking nears zero after
			// about 30 steps. Example: sx 12 × 2.25 = 27 gives stopx 0.9; the stop threshold is
			// 0.04 × 2.25 = 0.09.
			stopx = Math.abs(sx / 30);
			stopy = Math.abs(sy / 30);
		}

		void pict() {
			// A new random color on every draw makes particles sparkle; nextInt(255) yields 0 to
			// 254.
			int r = mRan.nextInt(255);
			int g = mRan.nextInt(255);
			int b = mRan.nextInt(255);
			mBigPaint.setARGB(255, r, g, b);
			// Star mode traces a four-pointed star with tips 16 and inner corners 4 units from the
			// center, scaled by mAspect, in the shared path.
			if (mIsStar) {
				if (!path.isEmpty())
					path.reset();
				path.moveTo(x, y - 16 * mAspect);
				path.lineTo(x - 4 * mAspect, y - 4 * mAspect);
				path.lineTo(x - 16 * mAspect, y);
				path.lineTo(x - 4 * mAspect, y + 4 * mAspect);
				path.lineTo(x, y + 16 * mAspect);
				path.lineTo(x + 4 * mAspect, y + 4 * mAspect);
				path.lineTo(x + 16 * mAspect, y);
				path.lineTo(x + 4 * mAspect, y - 4 * mAspect);
				path.close();
				mBigCan.drawPath(path, mBigPaint);
				path.reset();
			} else {
				mBigCan.drawCircle(x, y, 10 * mAspect, mBigPaint);
			}
		}

		@Override
		void speed() {
			super.speed();
			if (fall) {
				// Both components must fall below the threshold; a component that starts at zero
				// stays zero because of the != 0 checks.
				if (Math.abs(sx) < 0.04f * mAspect && Math.abs(sy) < 0.04f * mAspect) {
					fall = false;
				} else {
					if (sx != 0) {
						if (sx > 0)
							sx -= stopx;
						else
							sx += stopx;
					}
					if (sy != 0) {
						if (sy > 0)
							sy -= stopy;
						else
							sy += stopy;
					}
				}
			} else {
				// On the first drifting step sy becomes 0.5, 1 or 1.5 × mAspect with chances 20,
				// 21 and 9 in 50; each later step adds 0.05 × mAspect.
				if (speed) {
					int dom = mRan.nextInt(50);
					if (dom < 20)
						sy = 0.5f * mAspect;
					else if (dom >= 20 && dom <= 40)
						sy = 1f * mAspect;
					else
						sy = 1.5f * mAspect;
					speed = false;
				} else {
					sy += 0.05f * mAspect;
				}
			}
		}
	}

	/**
	 * Comets are pale orange dots of radius 6 × mAspect; stars are yellow dots of radius 2 ×
	 * mAspect.
	 */
	private class StartMapComets extends Map {
		StartMapComets(float x, float y, float sx, float sy) {
			super(x, y, sx, sy);

		}

		@Override
		void pict() {
			mBigPaint.setARGB(255, 237, 209, 156);
			mBigCan.drawCircle(x, y, 6 * mAspect, mBigPaint);
		}
	}

	private class StartMapStars extends Map {
		StartMapStars(float x, float y, float sx, float sy) {
			super(x, y, sx, sy);
		}

		@Override
		void pict() {
			mBigPaint.setARGB(255, 255, 255, 0);
			mBigCan.drawCircle(x, y, 2 * mAspect, mBigPaint);
		}
	}

	private class StartSubtitle extends Legend {
		private final String title = "STARLIGHT";
		private final String subtitle = "HANABI";
		/**
		 * Number of frames left to draw in random colors; onTouchEvent adds to it and each draw
		 * uses one.
		 */
		private int flushcount = 0;

		StartSubtitle(float x, float y, float sx, float sy) {
			super(x, y, sx, sy);
		}

		void pict() {
			if (flushcount > 0) {
				int r = mRan.nextInt(255);
				int g = mRan.nextInt(255);
				int b = mRan.nextInt(255);
				mBigPaint.setARGB(255, r, g, b);
				flushcount--;
			} else {
				mBigPaint.setARGB(255, 255, 255, 255);
			}
			mBigCan.drawText(title, x, y, mBigPaint);
			mBigCan.drawText(subtitle, x, y + 60 * mAspect, mBigPaint);
		}
	}

	private class GameCopyRight extends Legend {
		private final String line1 = "EXAMPLE GAME WORKS";
		private final String line2 = "COPYRIGHT 2015 SAMPLE AUTHOR";

		GameCopyRight(float x, float y, float sx, float sy) {
			super(x, y, sx, sy);
		}

		/**
		 * Right-aligned at seven eighths of the width with the small white paint; the second line
		 * sits 20 × mAspect lower.
		 */
		void pict() {
			mBigCan.drawText(line1, x, y, mSmalPaint);
			mBigCan.drawText(line2, x, y + 20 * mAspect, mSmalPaint);
		}
	}

	private class GameStart extends Legend {
		private final String label = "_START_";
		/**
		 * Measured label size that onTouchEvent uses for the hit box; it is fixed at construction.
		 */
		private int width, height;

		GameStart(float x, float y, float sx, float sy) {
			super(x, y, sx, sy);
			width = (int) mBigPaint.measureText(label);
			height = (int) mBigPaint.getTextSize();
		}

		void pict() {
			// The label is set to yellow on every draw because the shared paint's color is changed
			// by the other drawers.
			mBigPaint.setARGB(255, 255, 255, 0);
			mBigCan.drawText(label, x, y, mBigPaint);
		}
	}

	private class GameAbout extends Legend {
		private final String label = "_ABOUT_";
		private int width, height;

		GameAbout(float x, float y, float sx, float sy) {
			super(x, y, sx, sy);
			width = (int) mBigPaint.measureText(label);
			height = (int) mBigPaint.getTextSize();
		}

		void pict() {
			mBigPaint.setARGB(255, 255, 255, 0);
			mBigCan.drawText(label, x, y, mBigPaint);
		}
	}
}
