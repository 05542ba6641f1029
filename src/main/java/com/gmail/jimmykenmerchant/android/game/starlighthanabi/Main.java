/*
 * Runs the fireworks play screen. The activity reads saved mode and sound choices, scales every
 * size by a screen factor, and hosts a surface view whose worker thread redraws the scene about
 * every 35 ms: a gradient sky, drifting stars and comets, firework sparks, a roaming UFO and a
 * score banner. Touches arrive on the UI thread and change the same state the thread draws: they
 * add sparks to a synchronized list, summon or grab the UFO, or toggle pause through the score
 * text. Pausing flips mEdge in the activity and mErase in the view together through tempause. The
 * back key opens a quit/resume dialog guarded by dilog. The inner classes share the activity's
 * canvas, paint, path and random source, so their draw calls only work while the thread holds a
 * locked canvas.
 */
package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

//The main game

//layer of these
//   Main(activity)
//     MainRunning
//       Map (Animated separate map)
//       Legend
//         Hanabi (Fireworks)
//         BugUFO (UFO flying through the sky)
//         Score (TO READY AND MORE)
//   MainRunning(Surface)
//     Map
//       MapStars (star like shiny)
//       MapComets (comet like void rock)
//   Legend
//     Hanabi
//     BugUFO
//     Score

public class Main extends Activity implements DialogInterface.OnClickListener {

//Main(activity)-----------------------------

    private MainRunning mainrun;

    /**
     * Window decor view; screenChange sets its system UI flags to hide the status and navigation
     * bars.
     */
    private View decor;
    /**
     * Editor and store for the "Mode" preferences: firework shape, orientation, UFO on/off and
     * star-shaped sparks. The dialog writes the UFO choice back through this editor.
     */
    private SharedPreferences.Editor modedit;
    private SharedPreferences mode;
    /**
     * Editor and store for the "Sound" preferences, which hold the single "OnOff" key.
     */
    private SharedPreferences.Editor mSoedit;
    private SharedPreferences mSound;
    private Resources mSource;
    /**
     * Created by soundcreate and set to null by soundrelease. Every play, autoPause and autoResume
     * call on it is guarded by mOnOff.
     */
    private SoundPool soundpool;
    private SoundPool.Builder mBuilder;
    /**
     * True while the game runs and false while paused. Only tempause flips it, and onCreate starts
     * it at true.
     */
    private boolean mEdge;
    /**
     * True while the UFO is hidden and a tap may summon it. A summon sets it to false, and
     * BugUFO.resetmove sets it back to true.
     */
    private boolean bugemerge;
    /**
     * Sound enabled flag, loaded from preferences and toggled by the first dialog item.
     */
    private boolean mOnOff;
    /**
     * Stage the next tap fires: 0 is large, 1 middle, 2 small, and after 2 it wraps back to 0.
     */
    private int mHanabiType;
    /**
     * Touch points of the large (a), middle (b) and small (c) stages of the current sequence. They
     * are compared after the small stage to award EXCELLENT.
     */
    private int ax;
    private int ay;
    private int bx;
    private int by;
    private int cx;
    private int cy;
    /**
     * Saved shape index that selects one of the vector sets in onCreate.
     */
    private int mHanabiShape;
    /**
     * True requests portrait, false landscape.
     */
    private boolean mOrient;
    /**
     * Whether taps may summon the UFO; toggled by the second dialog item.
     */
    private boolean mNeedBugUFO;
    /**
     * True draws sparks as eight-point stars, false as circles.
     */
    private boolean mIsStar;
    /**
     * Pause dialog with Quit and Resume, built once in onCreate.
     */
    private AlertDialog alert;
    private AlertDialog.Builder dibuilder;
    private Configuration mConf;
    /**
     * Reused for every UFO draw; BugUFO.pict resets it before building the transform.
     */
    private Matrix matr = new Matrix();

//UFO bitmaps, normal and flashing

    private Bitmap bugufo = null;
    /**
     * Both sprites are scaled to mCharaNxy square in onCreate, so the 32 * mAspect offset in
     * BugUFO.pict is half their size.
     */
    private Bitmap bugufo_f = null;

//Launch vectors of the three firework stages (large, middle, small)

    private float largeUpx;
    /**
     * Each pair is an x/y launch velocity per frame, multiplied by mAspect at fire time. Every
     * stage fires eight sparks, four along the axes and four on the diagonals. Any component a
     * shape leaves unset keeps the field default of zero.
     */
    private float largeUpy;
    private float largeRightx;
    private float largeRighty;
    private float largeBottomx;
    private float largeBottomy;
    private float largeLeftx;
    private float largeLefty;
    private float laRightUpx;
    private float laRightUpy;
    private float laRightBottomx;
    private float laRightBottomy;
    private float laLeftBottomx;
    private float laLeftBottomy;
    private float laLeftUpx;
    private float laLeftUpy;
    private float midUpx;
    private float midUpy;
    private float midRightx;
    private float midRighty;
    private float midBottomx;
    private float midBottomy;
    private float midLeftx;
    private float midLefty;
    private float miRightUpx;
    private float miRightUpy;
    private float miRightBottomx;
    private float miRightBottomy;
    private float miLeftBottomx;
    private float miLeftBottomy;
    private float miLeftUpx;
    private float miLeftUpy;
    private float smlUpx;
    private float smlUpy;
    private float smlRightx;
    private float smlRighty;
    private float smlBottomx;
    private float smlBottomy;
    private float smlLeftx;
    private float smlLefty;
    private float slRightUpx;
    private float slRightUpy;
    private float slRightBottomx;
    private float slRightBottomy;
    private float slLeftBottomx;
    private float slLeftBottomy;
    private float slLeftUpx;
    private float slLeftUpy;

//BugUFO Legend class

    private BugUFO mBugUFO = null;

//Score Legend class

    private Score mScore = null;

//Random number

    private Random mRan;

//Fonts of score

    private Typeface font;

//Array map

    private ArrayList<Map> map = null;

//Array hanabi

    private List<Hanabi> mHanabi = null;

    /**
     * Builds everything that does not depend on the surface size: scale factor, UFO sprites,
     * shared paint and path, window flags, saved choices, the pause dialog and the spark vectors.
     * The view size, the score and the UFO itself wait for surfaceChanged. The content view is set
     * and the sounds loaded last.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The platform requires window features to be requested before setContentView, which comes
        // later in this method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        mSource = getResources();
        mConf = mSource.getConfiguration();

        mEdge = true;
        bugemerge = true;
        mHanabiType = 0;
        // Scale factor for every drawn size and speed: display density times a screen-size weight.
        // Example: density 2.0 on a normal screen gives 2.0 * 0.75 = 1.5.
        mAspect = mSource.getDisplayMetrics().density;
        // On HONEYCOMB and later, sizes are tested from largest down, so the first match wins:
        // xlarge 1.25, large 1.0, normal 0.75, anything smaller 0.5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Small screens fall to the last branch.
            if (mConf.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_XLARGE)) {
                mAspect = mAspect * 1.25f;
            } else if (mConf.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)) {
                // large screens keep the plain density
            } else if (mConf.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_NORMAL)) {
                mAspect = mAspect * 0.75f;
            } else {
                mAspect = mAspect * 0.5f;
            }
        } else {
            // Older releases switch on the masked size. Large and undefined sizes have no case and
            // keep the plain density.
            switch (mConf.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    mAspect = mAspect * 0.5f;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    mAspect = mAspect * 0.75f;
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    mAspect = mAspect * 1.25f;
                    break;
            }
        }
        // Side of the UFO sprite in pixels. With mAspect 1.5 this is (int) 96.0 = 96.
        mCharaNxy = (int) (64 * mAspect);

        // Each sprite is decoded and then rescaled; filter false in createScaledBitmap skips
        // bilinear filtering.
        bugufo = BitmapFactory.decodeResource(mSource, R.drawable.bugufo);
        bugufo = Bitmap.createScaledBitmap(bugufo, mCharaNxy, mCharaNxy, false);
        bugufo_f = BitmapFactory.decodeResource(mSource, R.drawable.bugufo_f);
        bugufo_f = Bitmap.createScaledBitmap(bugufo_f, mCharaNxy, mCharaNxy, false);

        // One paint is shared by sparks, stars, comets, the UFO and the score text. Each pict sets
        // its own color before drawing, because otherwise the previous user's color carries over.
        mBigPaint = new Paint();
        mBigPaint.setAntiAlias(true);

        // Reused for every star-shaped spark and reset around each use.
        path = new Path();

        mRan = new Random();
        decor = getWindow().getDecorView();
        // KitKat and later get translucent bars, which screenChange then hides; older releases use
        // the plain fullscreen flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(LayoutParams.FLAG_TRANSLUCENT_STATUS | LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        } else {
            getWindow().addFlags(LayoutParams.FLAG_FULLSCREEN);
        }
        mode = getSharedPreferences("Mode", Context.MODE_PRIVATE);
        modedit = mode.edit();
        // Defaults apply when nothing is saved: shape 0, portrait, UFO enabled, round sparks.
        mHanabiShape = mode.getInt("HanabiMode", 0);
        mOrient = mode.getBoolean("Orient", true);
        mNeedBugUFO = mode.getBoolean("BugUFO", true);
        mIsStar = mode.getBoolean("StarHanabi", false);
        if (mOrient) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        mSound = getSharedPreferences("Sound", Context.MODE_PRIVATE);
        mSoedit = mSound.edit();
        // Sound is on unless it was saved as off.
        mOnOff = mSound.getBoolean("OnOff", true);
        // Initial checks for the two dialog items in order, sound then UFO. The which switch below
        // relies on this same order.
        boolean[] checkornot = {mOnOff, mNeedBugUFO};
        // The dialog is not cancelable, so only the Quit (negative) and Resume (positive) buttons
        // close it. Both buttons route to this activity's onClick.
        dibuilder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setNegativeButton(R.string.dialog_quit, this)
                .setPositiveButton(R.string.dialog_resume, this)
                .setMultiChoiceItems(R.array.sound, checkornot, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which,
                            boolean isChecked) {
                        // which is the item index. Each toggle updates its field at once and
                        // persists it with apply. The next sound play or summon chance sees the
                        // change without a restart.
                        switch (which) {
                        case (0):
                            if (isChecked) {
                                mOnOff = true;
                            } else {
                                mOnOff = false;
                            }
                            mSoedit.putBoolean("OnOff", mOnOff);
                            mSoedit.apply();
                            break;
                        case (1):
                            if (isChecked) {
                                mNeedBugUFO = true;
                            } else {
                                mNeedBugUFO = false;
                            }
                            modedit.putBoolean("BugUFO", mNeedBugUFO);
                            modedit.apply();
                            break;
                        }
                    }
                });
        // Created once here and shown only from onBackPressed.
        alert = dibuilder.create();

// There are so many styles of fireworks

        if (mHanabiShape == 0) {
            // Shape 0: axis vectors have length 12 and diagonals 8.4 per axis. A diagonal's length
            // is 8.4 * 1.414 ≈ 11.9, so the eight sparks spread almost evenly on a circle. The
            // middle and small stages repeat this at 8.4/6 and 4.8/3.3.
            this.largeUpy = -12;
            this.largeRightx = 12;
            this.largeBottomy = 12;
            this.largeLeftx = -12;
            this.laRightUpx = 8.4f;
            this.laRightUpy = -8.4f;
            this.laRightBottomx = 8.4f;
            this.laRightBottomy = 8.4f;
            this.laLeftBottomx = -8.4f;
            this.laLeftBottomy = 8.4f;
            this.laLeftUpx = -8.4f;
            this.laLeftUpy = -8.4f;
            this.midUpy = -8.4f;
            this.midRightx = 8.4f;
            this.midBottomy = 8.4f;
            this.midLeftx = -8.4f;
            this.miRightUpx = 6;
            this.miRightUpy = -6;
            this.miRightBottomx = 6;
            this.miRightBottomy = 6;
            this.miLeftBottomx = -6;
            this.miLeftBottomy = 6;
            this.miLeftUpx = -6;
            this.miLeftUpy = -6;
            this.smlUpy = -4.8f;
            this.smlRightx = 4.8f;
            this.smlBottomy = 4.8f;
            this.smlLeftx = -4.8f;
            this.slRightUpx = 3.3f;
            this.slRightUpy = -3.3f;
            this.slRightBottomx = 3.3f;
            this.slRightBottomy = 3.3f;
            this.slLeftBottomx = -3.3f;
            this.slLeftBottomy = 3.3f;
            this.slLeftUpx = -3.3f;
            this.slLeftUpy = -3.3f;
        } else if (mHanabiShape == 1) {
            // Shape 1: diagonals use the full axis value, so corner sparks travel about 1.41 times
            // as far as axis sparks (12 * 1.414 ≈ 17). The burst takes a square outline.
            this.largeUpy = -12f;
            this.largeRightx = 12f;
            this.largeBottomy = 12f;
            this.largeLeftx = -12f;
            this.laRightUpx = 12f;
            this.laRightUpy = -12f;
            this.laRightBottomx = 12f;
            this.laRightBottomy = 12f;
            this.laLeftBottomx = -12f;
            this.laLeftBottomy = 12f;
            this.laLeftUpx = -12f;
            this.laLeftUpy = -12f;
            this.midUpy = -8.4f;
            this.midRightx = 8.4f;
            this.midBottomy = 8.4f;
            this.midLeftx = -8.4f;
            this.miRightUpx = 8.4f;
            this.miRightUpy = -8.4f;
            this.miRightBottomx = 8.4f;
            this.miRightBottomy = 8.4f;
            this.miLeftBottomx = -8.4f;
            this.miLeftBottomy = 8.4f;
            this.miLeftUpx = -8.4f;
            this.miLeftUpy = -8.4f;
            this.smlUpy = -4.8f;
            this.smlRightx = 4.8f;
            this.smlBottomy = 4.8f;
            this.smlLeftx = -4.8f;
            this.slRightUpx = 4.8f;
            this.slRightUpy = -4.8f;
            this.slRightBottomx = 4.8f;
            this.slRightBottomy = 4.8f;
            this.slLeftBottomx = -4.8f;
            this.slLeftBottomy = 4.8f;
            this.slLeftUpx = -4.8f;
            this.slLeftUpy = -4.8f;
        } else if (mHanabiShape == 2) {
            // Shape 2: axis sparks are half the diagonal component (6 against 12), so the
            // diagonals dominate. The small stage shrinks the axis sparks to 1.2.
            this.largeUpy = -6f;
            this.largeRightx = 6f;
            this.largeBottomy = 6f;
            this.largeLeftx = -6f;
            this.laRightUpx = 12f;
            this.laRightUpy = -12f;
            this.laRightBottomx = 12f;
            this.laRightBottomy = 12f;
            this.laLeftBottomx = -12f;
            this.laLeftBottomy = 12f;
            this.laLeftUpx = -12f;
            this.laLeftUpy = -12f;
            this.midUpy = -3.6f;
            this.midRightx = 3.6f;
            this.midBottomy = 3.6f;
            this.midLeftx = -3.6f;
            this.miRightUpx = 8.4f;
            this.miRightUpy = -8.4f;
            this.miRightBottomx = 8.4f;
            this.miRightBottomy = 8.4f;
            this.miLeftBottomx = -8.4f;
            this.miLeftBottomy = 8.4f;
            this.miLeftUpx = -8.4f;
            this.miLeftUpy = -8.4f;
            this.smlUpy = -1.2f;
            this.smlRightx = 1.2f;
            this.smlBottomy = 1.2f;
            this.smlLeftx = -1.2f;
            this.slRightUpx = 4.8f;
            this.slRightUpy = -4.8f;
            this.slRightBottomx = 4.8f;
            this.slRightBottomy = 4.8f;
            this.slLeftBottomx = -4.8f;
            this.slLeftBottomy = 4.8f;
            this.slLeftUpx = -4.8f;
            this.slLeftUpy = -4.8f;
        } else if (mHanabiShape == 3) {
            // Shape 3 gives every vector uneven components on both axes, so each stage bursts in a
            // lopsided pattern. A saved value outside 0 to 3 matches no branch and leaves all
            // vectors at zero.
            this.largeUpy = -2.4f;
            this.largeRightx = 12f;
            this.largeBottomy = 12f;
            this.largeLeftx = -12f;
            this.laRightUpx = 7.2f;
            this.laRightUpy = -7.2f;
            this.laRightBottomx = 7.2f;
            this.laRightBottomy = 7.2f;
            this.laLeftBottomx = -7.2f;
            this.laLeftBottomy = 7.2f;
            this.laLeftUpx = -7.2f;
            this.laLeftUpy = -7.2f;
            this.midUpx = -2.4f;
            this.midUpy = -4.8f;
            this.midRightx = 10.8f;
            this.midRighty = -4.8f;
            this.midBottomx = 2.4f;
            this.midBottomy = 10.8f;
            this.midLeftx = -9.6f;
            this.midLefty = 4.8f;
            this.miRightUpx = 2.4f;
            this.miRightUpy = -4.8f;
            this.miRightBottomx = 9.6f;
            this.miRightBottomy = 4.8f;
            this.miLeftBottomx = -2.4f;
            this.miLeftBottomy = 10.8f;
            this.miLeftUpx = -10.8f;
            this.miLeftUpy = -4.8f;
            this.smlUpx = -4.8f;
            this.smlUpy = -6;
            this.smlRightx = 9.6f;
            this.smlRighty = -6;
            this.smlBottomx = 4.8f;
            this.smlBottomy = 9.6f;
            this.smlLeftx = -12;
            this.smlLefty = -2.4f;
            this.slRightUpx = 4.8f;
            this.slRightUpy = -6f;
            this.slRightBottomx = 12f;
            this.slRightBottomy = -2.4f;
            this.slLeftBottomx = -4.8f;
            this.slLeftBottomy = 9.6f;
            this.slLeftUpx = -9.6f;
            this.slLeftUpy = -6f;
        }

//then, show MainRunning

        mainrun = new MainRunning(this);
        // The view registers its surface callbacks in its constructor. The drawing thread starts
        // only once surfaceChanged reports a size.
        setContentView(mainrun);

//then soundcreate

        soundcreate();
        // Hardware volume keys then adjust the music stream, the same stream the older SoundPool
        // constructor plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    /**
     * Focus follows the running state. Gaining focus resumes a paused game and re-hides the system
     * bars; losing focus pauses a running game. The mEdge checks are needed because tempause
     * toggles the state instead of setting it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!this.mEdge) {
                this.tempause();
            }
            this.screenChange();
        } else {
            if (this.mEdge) {
                this.tempause();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // dilog is true only while the dialog is closed, so repeated back presses cannot reopen
        // it. The game is paused before the dialog shows.
        if (this.dilog == true) {
            if (this.mEdge) {
                this.tempause();
            }
            this.dilog = false;
            alert.show();
        }
    }

    /**
     * Sticky immersive mode keeps the bars hidden and lets a swipe reveal them briefly. Earlier
     * releases rely on the window flags set in onCreate.
     */
    @SuppressLint("NewApi")
    protected void screenChange() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
    }

    /**
     * Resumes only a paused game, for the same toggle reason as in onWindowFocusChanged.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!this.mEdge) {
            this.tempause();
        }
        this.screenChange();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Pauses a running game and closes an open dialog, resetting dilog so the back key can show it
     * again later.
     */
    @Override
    protected void onPause() {
        if (this.mEdge) {
            this.tempause();
        }
        if (this.dilog == false) {
            alert.dismiss();
            this.dilog = true;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Releases the sounds first, then empties the star and spark lists through the view's helpers.
     */
    @Override
    protected void onDestroy() {
        this.soundrelease();
        if (this.map != null) {
            mainrun.maperase();
        }
        if (this.mHanabi != null) {
            mainrun.hanabierace();
        }
        super.onDestroy();
    }

    //Back to the start screen--------------------

    private void startnext() {
        // If a Start activity is already in the task, CLEAR_TOP closes every activity above it,
        // this one included.
        Intent intent = new Intent(this, Start.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //Toggles between paused and running
    private void tempause() {
        // When running, this pauses: autoPause stops the sounds, mErase false freezes each frame's
        // work (the thread keeps looping and sleeping), and mEdge becomes false. The else branch
        // reverses each step. mErase is only touched when the thread exists. Callers check mEdge
        // first when they need a definite state.
        if (this.mEdge) {
            if (this.mOnOff) {
                soundpool.autoPause();
            }
            if (this.mainrun.mRun != null) {
                if (this.mainrun.mErase) {
                    this.mainrun.mErase = false;
                }
            }
            this.mEdge = false;
        } else {
            if (this.mOnOff) {
                soundpool.autoResume();
            }
            if (this.mainrun.mRun != null) {
                if (!this.mainrun.mErase) {
                    this.mainrun.mErase = true;
                }
            }
            this.mEdge = true;
        }
    }

    /**
     * Down taps are tried in priority order. A tap on the score text toggles pause; a tap on a
     * visible UFO grabs it; otherwise a running game may summon the UFO or fires the next firework
     * stage. Move drags a grabbed UFO and up releases it. Other actions return false so the event
     * is not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // mScore exists only after the first surfaceChanged, and mBugUFO is created just
            // before it, so this guard covers both hit tests.
            if (this.mScore != null) {
                this.mix = (int) e.getX();
                this.miy = (int) e.getY();
                // Score hit box: the text is centered on mScore.x with its baseline at mScore.y.
                // The test spans half the measured width on each side and one text height around y
                // - height/2. Example with mAspect 1.5: the text size is 60, so the box covers y
                // from mScore.y - 90 to mScore.y + 30.
                if (Math.abs(this.mix - this.mScore.x) <= (this.mScore.width / 2)
                        && Math.abs(this.miy
                                - (this.mScore.y - this.mScore.height / 2)) <= this.mScore.height) {
                    this.tempause();
                } else if (Math.abs(this.mix - this.mBugUFO.x) <= (40 * this.mAspect)
                        && Math.abs(this.miy - this.mBugUFO.y) <= (40 * this.mAspect)
                        && this.bugemerge == false
                        && this.mEdge) {
                    // Grabbing sets isFreeBug to false, so the thread stops moving the UFO and
                    // ACTION_MOVE drags it instead. A grab only works while the UFO is out and the
                    // game runs, within 40 * mAspect of its center on each axis.
                    mainrun.isFreeBug = false;
                    if (this.mOnOff) {
                        soundpool.play(this.mSoundOnOff, (float) 0.35, (float) 0.35, 0, 0, 1);
                    }
                } else if (this.mEdge) {
                    // fire stays true unless this tap summons the UFO, so a summoning tap never
                    // also launches a firework.
                    boolean fire = true;
                    // Each eligible tap has a 3% chance to summon a hidden, enabled UFO. It starts
                    // from its current hidden position, moves 15 * mAspect per frame along one
                    // random axis, and flashes for 20 frames.
                    if (this.bugemerge == true
                            && Math.random() < 0.03
                            && this.mNeedBugUFO) {
                        int speed = mRan.nextInt(4);
                        if (speed == 0) {
                            this.mBugUFO.sx = 15 * this.mAspect;
                        } else if (speed == 1) {
                            this.mBugUFO.sx = -15 * this.mAspect;
                        } else if (speed == 2) {
                            this.mBugUFO.sy = 15 * this.mAspect;
                        } else if (speed == 3) {
                            this.mBugUFO.sy = -15 * this.mAspect;
                        }
                        this.mBugUFO.flushing = 20;
                        mainrun.isBugufo = true;
                        mainrun.isFreeBug = true;
                        this.bugemerge = false;
                        fire = false;
                        if (this.mOnOff) {
                            soundpool.play(this.mSoundUfo, (float) 0.35, (float) 0.35, 0, 0, 1);
                        }
                    }
                    if (fire) {
                        // Each tap fires the stage in mHanabiType: it adds eight sparks at the
                        // touch point with that stage's vectors scaled by mAspect, then advances
                        // the stage. With 48 or more sparks alive the tap is ignored and the stage
                        // does not advance. A tap at 47 still adds eight, so the list can reach
                        // 55.
                        switch (mHanabiType) {
                        case (0):
                            if (this.mHanabi.size() < 48) {
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.largeUpx * this.mAspect), (this.largeUpy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.largeRightx * this.mAspect), (this.largeRighty * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.largeBottomx * this.mAspect), (this.largeBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.largeLeftx * this.mAspect), (this.largeLefty * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.laRightUpx * this.mAspect), (this.laRightUpy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.laRightBottomx * this.mAspect), (this.laRightBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.laLeftBottomx * this.mAspect), (this.laLeftBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.laLeftUpx * this.mAspect), (this.laLeftUpy * this.mAspect)));
                                this.mHanabiType = 1;
                                this.ax = this.mix;
                                this.ay = this.miy;
                                // Opens a 30-frame window, counted down by the drawing thread,
                                // within which the small stage must follow for EXCELLENT.
                                this.mainrun.mExc = 30;
                            }
                            break;
                        case (1):
                            if (this.mHanabi.size() < 48) {
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.midUpx * this.mAspect), (this.midUpy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.midRightx * this.mAspect), (this.midRighty * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.midBottomx * this.mAspect), (this.midBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.midLeftx * this.mAspect), (this.midLefty * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.miRightUpx * this.mAspect), (this.miRightUpy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.miRightBottomx * this.mAspect), (this.miRightBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.miLeftBottomx * this.mAspect), (this.miLeftBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.miLeftUpx * this.mAspect), (this.miLeftUpy * this.mAspect)));
                                this.mHanabiType = 2;
                                this.bx = this.mix;
                                this.by = this.miy;
                            }
                            break;
                        case (2):
                            if (this.mHanabi.size() < 48) {
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.smlUpx * this.mAspect), (this.smlUpy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.smlRightx * this.mAspect), (this.smlRighty * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.smlBottomx * this.mAspect), (this.smlBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.smlLeftx * this.mAspect), (this.smlLefty * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.slRightUpx * this.mAspect), (this.slRightUpy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.slRightBottomx * this.mAspect), (this.slRightBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.slLeftBottomx * this.mAspect), (this.slLeftBottomy * this.mAspect)));
                                this.mHanabi.add(new Hanabi(this.mix, this.miy, (this.slLeftUpx * this.mAspect), (this.slLeftUpy * this.mAspect)));
                                // The stage wraps back to large, and cx,cy record this third tap.
                                this.mHanabiType = 0;
                                this.cx = this.mix;
                                this.cy = this.miy;
                                // three stages fired close together and in time earn EXCELLENT
                                if (Math.abs(this.ax - this.bx) <= (40 * this.mAspect)
                                        && Math.abs(this.ax - this.cx) <= (40 * this.mAspect)
                                        && Math.abs(this.ay - this.by) <= (40 * this.mAspect)
                                        && Math.abs(this.ay - this.cy) <= (40 * this.mAspect)) {
                                    // Example with mAspect 1.5: taps at (300,500), (330,470) and
                                    // (280,520) all lie within 60 px of the first on each axis.
                                    // They earn EXCELLENT only if fewer than 30 running frames
                                    // have passed since the large stage, which is at least 30 * 35
                                    // ms ≈ 1.05 s.
                                    if (this.mainrun.mExc > 0) {
                                        this.mainrun.excellent = true;
                                        if (this.mOnOff == true) {
                                            soundpool.play(this.mSoundexce, (float) 0.35, (float) 0.35, 0, 0, 1);
                                        }
                                    }
                                }
                                // Clearing mExc means one window serves one three-stage sequence,
                                // whether or not it was earned.
                                this.mainrun.mExc = 0;
                            }
                            break;
                        }
                    }
                }
            }
            break;
        // Drags only a grabbed UFO: it must be out, not moving by itself, and the game must be
        // running.
        case MotionEvent.ACTION_MOVE:
            if (this.mScore != null) {
                if (!this.bugemerge) {
                    if (!this.mainrun.isFreeBug
                            && this.mEdge) {
                        this.mBugUFO.x = (int) e.getX();
                        this.mBugUFO.y = (int) e.getY();
                    }
                }
            }
            break;
        // Releasing the finger hands the UFO back to the thread's own motion. mix and miy are
        // cleared only while the drawing thread exists.
        case MotionEvent.ACTION_UP:
            if (this.mScore != null) {
                if (this.mainrun.mRun != null) {
                    this.mix = 0;
                    this.miy = 0;
                }
                if (!this.bugemerge) {
                    if (!this.mainrun.isFreeBug) {
                        this.mainrun.isFreeBug = true;
                    }
                }
            }
            break;
        default:
            return false;
        }
        return true;
    }

    /**
     * True while the pause dialog is closed and may be shown; false while it is open.
     */
    private boolean dilog = true;

    /**
     * Handles the dialog buttons only; multi-choice clicks go to the separate listener set in
     * onCreate.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == alert) {
            switch (which) {
            case DialogInterface.BUTTON_NEGATIVE:
                // Quit closes the dialog and returns to the start screen.
                alert.dismiss();
                this.startnext();
                break;
            case DialogInterface.BUTTON_POSITIVE:
                // Resume re-hides the bars, marks the dialog closed and resumes the game if it is
                // paused.
                this.screenChange();
                alert.dismiss();
                this.dilog = true;
                if (this.mEdge == false) {
                    this.tempause();
                }
                break;
            }
        }
    }

    @SuppressLint("NewApi")
    private void soundcreate() {
        // Any earlier pool is released first, so the null check always passes and a fresh
        // three-stream pool is built. It uses game usage on Lollipop and later, or the older
        // constructor before that. The IDs returned by load are what play and unload take.
        this.soundrelease();
        if (soundpool == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                this.mBuilder = new SoundPool.Builder();
                this.mBuilder.setMaxStreams(3);
                AudioAttributes mAttribute = new AudioAttributes.Builder()
                                .setUsage(AudioAttributes.USAGE_GAME)
                                .build();
                mBuilder.setAudioAttributes(mAttribute);
                soundpool = mBuilder.build();
            } else {
                soundpool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
            }
            this.mSoundOnOff = soundpool.load(this, R.raw.star_hit, 1);
            this.mSoundUfo = soundpool.load(this, R.raw.star_alert, 1);
            this.mSoundexce = soundpool.load(this, R.raw.star_powerup, 1);
        }
    }

    /**
     * Unloads the three IDs, releases the pool and nulls it, so a second call does nothing.
     */
    private void soundrelease() {
        if (soundpool != null) {
            soundpool.unload(this.mSoundOnOff);
            soundpool.unload(this.mSoundUfo);
            soundpool.unload(this.mSoundexce);
            soundpool.release();
            soundpool = null;
        }
    }

    //Hanabi-------------

    private class Hanabi extends Legend {
        /**
         * A spark. fall is true while it brakes from its launch velocity. speed stays true until a
         * one-off downward speed is picked, after which gravity applies. stopx and stopy are the
         * braking amounts per frame.
         */
        private boolean fall = true;
        private boolean speed = true;
        private float stopx;
        private float stopy;

        Hanabi(float x, float y, float sx, float sy) {
            super(x, y, sx, sy);
            // Braking by one thirtieth per frame brings the speed near zero in about 30 frames.
            // Example: sx 12 with mAspect 1.5 is 18, so stopx is 0.6 and 18 - 30 * 0.6 = 0.
            stopx = Math.abs(sx / 30);
            stopy = Math.abs(sy / 30);
        }

        void pict() {
            // Each frame gets a new random color, with nextInt(255) giving 0 to 254 per channel,
            // so the sparks twinkle.
            int r = mRan.nextInt(255);
            int g = mRan.nextInt(255);
            int b = mRan.nextInt(255);
            mBigPaint.setARGB(255, r, g, b);
            // Eight-point star: four tips at 16 * mAspect along the axes, joined through four
            // inner points at 4 * mAspect on the diagonals. The shared path is reset before and
            // after, so no outline carries into the next spark. Without stars, a circle of radius
            // 10 * mAspect is drawn.
            if (mIsStar) {
                if (!path.isEmpty()) {
                    path.reset();
                }
                path.moveTo(this.x, this.y
                        - 16 * mAspect);
                path.lineTo(this.x - 4 * mAspect,
                        this.y - 4 * mAspect);
                path.lineTo(this.x - 16 * mAspect,
                        this.y);
                path.lineTo(this.x - 4 * mAspect,
                        this.y + 4 * mAspect);
                path.lineTo(this.x, this.y
                        + 16 * mAspect);
                path.lineTo(this.x + 4 * mAspect,
                        this.y + 4 * mAspect);
                path.lineTo(this.x + 16 * mAspect,
                        this.y);
                path.lineTo(this.x + 4 * mAspect,
                        this.y - 4 * mAspect);
                path.close();
                mBigCan.drawPath(path, mBigPaint);
                path.reset();
            } else {
                mBigCan.drawCircle(this.x, this.y,
                    10 * mAspect, mBigPaint);
            }
        }

        void speed() {
            // super.speed runs first; the three phases below then change the velocity for the next
            // frame.
            super.speed();
            if (this.fall) {
                // Braking ends once both components are below 0.04 * mAspect. A zero component
                // stays zero because its branch is skipped.
                if (Math.abs(this.sx) < 0.04f * mAspect
                        && Math.abs(this.sy) < 0.04f * mAspect) {
                    this.fall = false;
                } else {
                    if (this.sx != 0) {
                        if (this.sx > 0) {
                            this.sx -= this.stopx;
                        } else {
                            this.sx += this.stopx;
                        }
                    }
                    if (this.sy != 0) {
                        if (this.sy > 0) {
                            this.sy -= this.stopy;
                        } else {
                            this.sy += this.stopy;
                        }
                    }
                }
            } else if (this.speed) {
                // One-time fall speed: dom 0 to 19 (40%) gives 0.5, 20 to 40 (42%) gives 1.0, and
                // 41 to 49 (18%) gives 1.5, each times mAspect. sx keeps its leftover below the
                // braking limit.
                int dom = mRan.nextInt(50);
                if (dom < 20) {
                    this.sy = 0.5f * mAspect;
                } else if (20 <= dom && dom <= 40) {
                    this.sy = 1.0f * mAspect;
                } else {
                    this.sy = 1.5f * mAspect;
                }
                this.speed = false;
            } else {
                // Gravity: sy grows by 0.05 * mAspect each frame until hanabidelete drops the
                // spark, either below the view or at random.
                this.sy += 0.05f * mAspect;
            }
        }
    }

    //BugUFO----------------------------------

    private class BugUFO extends Legend {
        /**
         * sizex and sizey equal the sprite side. roll is the rotation in degrees (0, 45, 90 or
         * 135) and scaling the sprite scale in steps of 0.25. corner and center track three
         * movement phases. flushing counts the flash frames left, and light alternates the flash
         * sprite.
         */
        private int sizex = 0;
        private int sizey = 0;
        private int roll = 0;
        private double random;
        private boolean light = true;
        private boolean corner = true;
        private boolean center = false;
        private int flushing = 0;
        private float scaling = 1f;

        @SuppressLint("NewApi")
        BugUFO(float x, float y, float sx, float sy) {
            super(x, y, sx, sy);
            this.sizex = mCharaNxy;
            this.sizey = mCharaNxy;
        }

        void pict() {
            // The matrix rotates about the sprite center, scales from the origin, then translates
            // by half the scaled size, so the sprite is centered on x, y. Example: mAspect 1.5 and
            // scaling 1.25 give a half size of 1.25 * 32 * 1.5 = 60, so a UFO at (200,300) has its
            // corner at (140,240).
            matr.reset();
            matr.postRotate(this.roll, this.sizex / 2,
                    this.sizey / 2);
            matr.postScale(this.scaling, this.scaling, 0, 0);
            matr.postTranslate((this.x - this.scaling * 32 * mAspect),
                    (this.y - this.scaling * 32 * mAspect));
            // While flushing counts down, frames alternate the flash and normal sprites, so 20
            // frames give 10 flashes.
            if (this.flushing > 0) {
                if (this.light) {
                    mBigCan.drawBitmap(bugufo_f, matr,
                            mBigPaint);
                    this.light = false;
                } else {
                    mBigCan.drawBitmap(bugufo, matr,
                            mBigPaint);
                    this.light = true;
                }
                this.flushing--;
            } else {
                mBigCan.drawBitmap(bugufo, matr, mBigPaint);
            }
        }

        void speed() {
            // Phase one (corner) runs until the UFO first crosses an edge. It then clamps the UFO
            // there and sends it back inward at 15 * mAspect on that axis. Phase two (center)
            // turns it when it comes within 50 pixels of the view's middle on either axis, or
            // bounces it once more at an edge. Phase three lets it fly until it is half its size
            // past an edge, then hides it through resetmove.
            super.speed();
            if (this.corner) {
                if (this.x < 0) {
                    this.sx = 15 * mAspect;
                    this.x = 0;
                    this.corner = false;
                    this.center = true;
                } else if (this.x > mViewx) {
                    this.sx = -15 * mAspect;
                    this.x = mViewx;
                    this.corner = false;
                    this.center = true;
                } else if (this.y < 0) {
                    this.sy = 15 * mAspect;
                    this.y = 0;
                    this.corner = false;
                    this.center = true;
                } else if (this.y > mViewy) {
                    this.sy = -15 * mAspect;
                    this.y = mViewy;
                    this.corner = false;
                    this.center = true;
                }
            } else if (this.center) {
                // This 50 is in raw pixels, not scaled by mAspect. The crossing axis is zeroed and
                // the other gets a random direction, so the UFO leaves along one axis.
                if (Math.abs(this.x - mViewx / 2) < 50) {
                    this.sx = 0;
                    if (Math.random() < 0.5) {
                        this.sy = -15 * mAspect;
                    } else {
                        this.sy = 15 * mAspect;
                    }
                    this.center = false;
                } else if (Math.abs(this.y - mViewy / 2) < 50) {
                    this.sy = 0;
                    if (Math.random() < 0.5) {
                        this.sx = -15 * mAspect;
                    } else {
                        this.sx = 15 * mAspect;
                    }
                    this.center = false;
                }else if (this.x < 0) {
                    this.sx = 15 * mAspect;
                    this.x = 0;
                    this.center = false;
                } else if (this.x > mViewx) {
                    this.sx = -15 * mAspect;
                    this.x = mViewx;
                    this.center = false;
                } else if (this.y < 0) {
                    this.sy = 15 * mAspect;
                    this.y = 0;
                    this.center = false;
                } else if (this.y > mViewy) {
                    this.sy = -15 * mAspect;
                    this.y = mViewy;
                    this.center = false;
                }
            } else {
                // The exit tests allow half the sprite size past each edge, so at scale 1 the
                // sprite has just left the view when it respawns.
                if (this.y < 0 - (this.sizey / 2)) {
                    this.sx = 0;
                    this.sy = 0;
                    this.y = 0 - (this.sizey / 2);
                    this.resetmove();
                } else if (this.x < 0 - (this.sizex / 2)) {
                    this.sx = 0;
                    this.sy = 0;
                    this.x = 0 - (this.sizex / 2);
                    this.resetmove();
                } else if (this.x > mViewx + (this.sizex / 2)) {
                    this.sx = 0;
                    this.sy = 0;
                    this.x = mViewx + (this.sizex / 2);
                    this.resetmove();
                } else if (this.y > mViewy + (this.sizey / 2)) {
                    this.sx = 0;
                    this.sy = 0;
                    this.x = mViewy + (this.sizey / 2);
                    this.resetmove();
                }
            }
            // On 2% of frames the sprite turns 45 degrees, wrapping 180 to 0. On another 2% roll
            // resets to 0, since roll never goes below 0 and the >= -180 test always holds.
            if ((this.random = Math.random()) < 0.02) {
                this.roll = this.roll + 45;
                if (this.roll >= 180) {
                    this.roll = 0;
                }
            } else if (this.random > 0.98) {
                if (this.roll >= -180) {
                    this.roll = 0;
                }
            }
            // Scaling drifts the same way. Up by 0.25 wraps 2 back to 1 (1, 1.25, 1.5, 1.75, 1);
            // down by 0.25 wraps 0 back to 1. This keeps it between 0.25 and 1.75.
            if ((this.random = Math.random()) < 0.02) {
                this.scaling = this.scaling + 0.25f;
                if (this.scaling >= 2) {
                    this.scaling = 1;
                }
            } else if (this.random > 0.98) {
                this.scaling = this.scaling - 0.25f;
                if (this.scaling <= 0) {
                    this.scaling = 1;
                }
            }
        }
        
        /**
         * Hides the UFO and re-arms the summon. isBugufo false stops drawing and isFreeBug false
         * stops motion. bugemerge true lets a tap summon it again. A random spot inside the view
         * becomes its next start, with the corner phase restored; nextInt needs a positive view
         * width and height.
         */
        void resetmove() {
            this.corner = true;
            this.center = false;
            mainrun.isBugufo = false;
            mainrun.isFreeBug = false;
            bugemerge = true;
            this.x = mRan.nextInt(mViewx);
            this.y = mRan.nextInt(mViewy);
        }
    }

    //Score------------------------------

    private class Score extends Legend {
        /**
         * Draws the banner text centered at x with its baseline at y. width and height are read
         * from the shared paint at construction, so the Score must be built after surfaceChanged
         * sets the text size and typeface. onTouchEvent uses them as the hit box. milldis counts
         * the EXCELLENT frames left and start the intro frames left.
         */
        private String scorestring = "READY TO GO?";
        private String haveText = "HAVE A";
        private String goodText = "GOOD HANABI!";
        private String excellentText = "EXCELLENT!";
        private int milldis = 0;
        private int start = 50;
        private boolean light = true;
        private int width = (int) mBigPaint.measureText(scorestring);
        private int height = (int) mBigPaint.getTextSize();

        Score(float x, float y, float sx, float sy) {
            super(x, y, sx, sy);
        }

        void pict() {
            // Banner color priority: random while EXCELLENT shows; otherwise blinking white and
            // dark grey on alternate frames while more than 24 sparks are alive; otherwise white.
            if (this.milldis > 0) {
                int r = mRan.nextInt(255);
                int g = mRan.nextInt(255);
                int b = mRan.nextInt(255);
                mBigPaint.setARGB(255, r, g, b);
            } else if (mHanabi.size() > 24) {
                if (this.light) {
                    mBigPaint.setARGB(255, 255, 255, 255);
                    this.light = false;
                } else {
                    mBigPaint.setARGB(255, 50, 50, 50);
                    this.light = true;
                }
            } else {
                mBigPaint.setARGB(255, 255, 255, 255);
            }
            mBigCan.drawText(this.scorestring, this.x, this.y, mBigPaint);
            // The intro lines show for the first 50 frames, and only while no EXCELLENT is shown.
            if (this.start > 0 && this.milldis == 0) {
                mBigPaint.setARGB(255, 255, 255, 255);
                mBigCan.drawText(this.haveText, this.x, this.y + 160*mAspect, mBigPaint);
                mBigCan.drawText(this.goodText, this.x, this.y + 240*mAspect, mBigPaint);
                this.start--;
            }
            // EXCELLENT shows 80 * mAspect below the banner for milldis frames. Setting start to 0
            // cancels any remaining intro for good.
            if (this.milldis > 0) {
                int r = mRan.nextInt(255);
                int g = mRan.nextInt(255);
                int b = mRan.nextInt(255);
                mBigPaint.setARGB(255, r, g, b);
                mBigCan.drawText(this.excellentText, this.x, this.y + 80*mAspect, mBigPaint);
                this.milldis--;
                this.start = 0;
            }
        }
    }

    //MainRunning----------------------------------------------------------------------------------

    private class MainRunning extends SurfaceView implements
            SurfaceHolder.Callback, Runnable {

        /**
         * mExc counts the frames left in the EXCELLENT window. isBugufo means the UFO is drawn,
         * and isFreeBug that it moves by itself. excellent is a request from the touch handler
         * that the thread turns into EXCELLENT frames.
         */
        private int mExc = 0;
        private boolean isBugufo = false;
        private boolean isFreeBug = false;
        private boolean excellent = false;

        private Paint mPain;
        private Thread mRun = null;
        /**
         * mRunning keeps the thread loop alive. mErase gates each frame's work, so false freezes
         * the scene while the thread keeps sleeping.
         */
        private boolean mRunning = false;
        private boolean mErase = false;
        private SurfaceHolder mHolder;
        private Shader mShader;
        /**
         * Gradient channel levels that move together between 0 and 100. The top color is blue at
         * that level, and the bottom adds the same amount of red. colorchange is true while they
         * fall.
         */
        private int blue = 100;
        private int red = 100;
        private int ctop = Color.argb(0xff, 0x00, 0x00, blue);
        private int cbottom = Color.argb(0xff, red, 0x00, blue);
        private boolean colorchange = true;
        /**
         * stTime marks the last gradient step; psTime and duration measure the time since it.
         */
        private long stTime;
        private long psTime;
        private long duration;

        /**
         * The spark list is wrapped with Collections.synchronizedList because the UI thread adds
         * sparks while the drawing thread reads and removes them. Each single call is locked;
         * loops over the list are not.
         */
        MainRunning(Context context) {
            super(context);
            mHolder = getHolder();
            mHolder.addCallback(this);
            mPain = new Paint();
            map = new ArrayList<Map>();
            mHanabi = Collections.synchronizedList(new ArrayList<Hanabi>());
        }

        /**
         * Restarts the scene for each new size. It stops and joins any running thread, clears
         * stars and sparks, rebuilds the gradient, the UFO and the score for the new dimensions,
         * then starts a fresh thread. Joining first keeps two threads from drawing at once.
         */
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            mViewx = width;
            mViewy = height;
            if (mRun != null) {
                mErase = false;
                mRunning = false;
                try {
                    mRun.join();
                } catch (InterruptedException e) {
                    // If the wait is interrupted, the reference is dropped without waiting
                    // further.
                    mRun = null;
                }
                if (mRun != null) {
                    mRun = null;
                }
            }
            if (map != null) {
                mainrun.maperase();
            }
            if (mHanabi != null) {
                mainrun.hanabierace();
            }
            mShader = new LinearGradient(0.0f, 0, 0, mViewy, ctop, cbottom,
                    Shader.TileMode.CLAMP);
            mPain.setShader(mShader);
            int x = mRan.nextInt(mViewx);
            int y = mRan.nextInt(mViewy);
            mBugUFO = new BugUFO(x, y, 0, 0);
            // If the UFO was out, the new one is sent off again at once with a fresh flash, so it
            // stays visible after the change.
            if (this.isBugufo) {
                int speed = mRan.nextInt(4);
                if (speed == 0) {
                    mBugUFO.sx = 15 * mAspect;
                } else if (speed == 1) {
                    mBugUFO.sx = -15 * mAspect;
                } else if (speed == 2) {
                    mBugUFO.sy = 15 * mAspect;
                } else if (speed == 3) {
                    mBugUFO.sy = -15 * mAspect;
                }
                mBugUFO.flushing = 20;
            }

//Fonts Texts Score

            font = Typeface.create("MONOSPACE", Typeface.BOLD);
            // Typeface, alignment and text size must be set before the Score is created, because
            // Score measures its hit box from this paint.
            mBigPaint.setTypeface(font);
            mBigPaint.setTextAlign(Paint.Align.CENTER);
            mBigPaint.setTextSize(40 * mAspect);
            mScore = new Score(mViewx / 2, mViewy / 10, 0, 0);

            // Both flags go true before the start call, so the first loop pass draws.
            mRunning = true;
            mErase = true;
            mRun = new Thread(this);
            mRun.start();
        }

        /**
         * Starts the timer for the gradient steps.
         */
        public void surfaceCreated(SurfaceHolder holder) {
            stTime = System.currentTimeMillis();
        }

        /**
         * Stops the loop and waits for the thread, so no lockCanvas runs after the surface is
         * gone.
         */
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (mRun != null) {
                mErase = false;
                mRunning = false;
                try {
                    mRun.join();
                } catch (InterruptedException e) {
                    mRun = null;
                }
                if (mRun != null) {
                    mRun = null;
                }
            }
        }

        /**
         * Each pass while mErase is true steps the gradient, applies a pending EXCELLENT and
         * counts down mExc. It then refills the star field, draws under a locked canvas, moves and
         * culls stars and sparks, and moves a free UFO. Every pass ends with a 35 ms sleep, so the
         * frame rate stays below about 28 per second.
         */
        public void run() {
            while (mRunning) {
                if (mErase) {
                    // mBigCan is cleared and set again only by lockCanvas, which returns null when
                    // the surface cannot be drawn; the draw block is then skipped.
                    mBigCan = null;
                    psTime = System.currentTimeMillis();
                    duration = psTime - stTime;
                    // A step moves both channels by one only after more than 600 ms. Direction
                    // reverses at 0 and 100, so a full dark-and-back cycle is 200 steps, at least
                    // two minutes.
                    if (duration > 600) {
                        if (colorchange) {
                            blue--;
                            red--;
                        } else {
                            blue++;
                            red++;
                        }
                        if (blue == 0) {
                            colorchange = false;
                        } else if (blue == 100) {
                            colorchange = true;
                        }
                        ctop = Color.argb(255, 0x00, 0x00, blue);
                        cbottom = Color.argb(255, red, 0x00, blue);
                        mShader = new LinearGradient(0.0f, 0, 0, mViewy, ctop, cbottom, Shader.TileMode.CLAMP);
                        mPain.setShader(mShader);
                        stTime = System.currentTimeMillis();
                    }

//Score

                    if (excellent) {
                        // excellent is consumed only while milldis is below 100, so a second award
                        // during a shown EXCELLENT extends it to at most 149 frames. Otherwise the
                        // request stays pending.
                        if (mScore.milldis < 100) {
                            mScore.milldis += 50;
                            excellent = false;
                        }
                    }

                    if (mExc > 0) {
                        mExc--;
                    }

                    // Drawing order sets the layering: background, then score, stars and comets,
                    // sparks, and the UFO on top.
                    mapemerge();
                    mBigCan = mHolder.lockCanvas();
                    if (mBigCan != null) {

//BACK GROUND

                        mBigCan.drawRect(0, 0, mViewx, mViewy, mPain);
                        mScore.pict();
                        mappict();
                        hanabipict();
                        if (isBugufo) {
                            mBugUFO.pict();
                        }

                        mHolder.unlockCanvasAndPost(mBigCan);
                    }
                    // Moving and culling happen after posting, so each frame shows the positions
                    // from the previous update.
                    mapdelete();
                    hanabidelete();
                    if (isFreeBug) {
                        mBugUFO.speed();
                    }
                }
                try {
                    Thread.sleep(35);
                } catch (InterruptedException e) {
                    // An interrupt during the sleep ends the loop.
                    if (mRun != null) {
                        mErase = false;
                        mRunning = false;
                    }
                }
            }
        }

        /**
         * Tops the field up to maxmap items on each pass. Each new item has a 2 in 50 (4%) chance
         * to be a comet drifting 1 * mAspect sideways and 1 or 2 * mAspect up or down. Otherwise
         * it is a star falling straight down at 1, 1.5 or 2 times mAspect.
         */
        void mapemerge() {
            while (map.size() < maxmap) {
                int x = mRan.nextInt(mViewx);
                int y = mRan.nextInt(mViewy);
                float sx = 0;
                float sy = 0;
                int r = 50;
                if (mRan.nextInt(r) < 2) {
                    int cmx = mRan.nextInt(2);
                    if (cmx == 0) {
                        sx = 1.0f * mAspect;
                    } else if (cmx == 1) {
                        sx = -1.0f * mAspect;
                    }
                    int cmy = mRan.nextInt(4);
                    if (cmy == 0) {
                        sy = 1.0f * mAspect;
                    } else if (cmy == 1) {
                        sy = 2.0f * mAspect;
                    } else if (cmy == 2) {
                        sy = -1.0f * mAspect;
                    } else if (cmy == 3) {
                        sy = -2.0f * mAspect;
                    }
                    map.add(new MapComets(x, y, sx, sy));
                } else {
                    int sty = mRan.nextInt(3);
                    if (sty == 0) {
                        sy = 1.0f * mAspect;
                    } else if (sty == 1) {
                        sy = 1.5f * mAspect;
                    } else if (sty == 2) {
                        sy = 2.0f * mAspect;
                    }
                    map.add(new MapStars(x, y, sx, sy));
                }
            }
        }

        /**
         * Moves each item, then removes it if it is below the view or on a 3 in 450 chance per
         * frame. The index only advances when the item stays, since removal shifts the next item
         * into slot i. Comets that leave by the top or the sides are removed only by the random
         * chance.
         */
        void mapdelete() {
            int i = 0;
            int c = 0;
            Map item;
            while (i < map.size()) {
                c = mRan.nextInt(450);
                item = map.get(i);
                item.speed();
                if (item.y > mViewy) {
                    map.remove(i);
                } else if (c < 3) {
                    map.remove(i);
                } else {
                    i++;
                }
            }
        }

        void mappict() {
            for (int i = 0; i < map.size(); i++) {
                Map item = map.get(i);
                item.pict();
            }
        }

        /**
         * Same pattern for sparks. Sparks below the view go at once; sparks that finished braking
         * also vanish on a 2 in 400 chance per frame; braking sparks always stay.
         */
        void hanabidelete() {
            int i = 0;
            int c = 0;
            Hanabi item;
            while (i < mHanabi.size()) {
                c = mRan.nextInt(400);
                item = mHanabi.get(i);
                item.speed();
                if (item.y > mViewy) {
                    mHanabi.remove(i);
                } else if (item.fall == false) {
                    if (c < 2) {
                        mHanabi.remove(i);
                    } else {
                        i++;
                    }
                } else {
                    i++;
                }
            }
        }

        /**
         * Indexed loop over the synchronized list; size and get are separate calls.
         */
        void hanabipict() {
            for (int i = 0; i < mHanabi.size(); i++) {
                Hanabi item = mHanabi.get(i);
                item.pict();
            }
        }

        /**
         * Removes index 0 until the list is empty; i never changes.
         */
        void maperase() {
            int i = 0;
            while (i < map.size()) {
                map.remove(i);
            }
        }

        /**
         * Same emptying loop for the spark list.
         */
        void hanabierace() {
            int i = 0;
            while (i < mHanabi.size()) {
                mHanabi.remove(i);
            }
        }
    }

    //Map----------------------------

    private class MapComets extends Map {
        MapComets(float x, float y, float sx, float sy) {
            super(x, y, sx, sy);
        }

        /**
         * Comets are drawn with radius 6 * mAspect in a fixed pale tan.
         */
        void pict() {
            mBigPaint.setARGB(0xff, 237, 209, 156);
            mBigCan.drawCircle(this.x, this.y,
                    6 * mAspect, mBigPaint);
        }
    }

    /**
     * A star: a small dot whose movement comes from Map.
     */
    private class MapStars extends Map {
        MapStars(float x, float y, float sx, float sy) {
            super(x, y, sx, sy);
        }

        /**
         * Stars are yellow dots of radius 2 * mAspect.
         */
        void pict() {
            mBigPaint.setARGB(255, 255, 255, 0);
            mBigCan.drawCircle(this.x, this.y,
                    2 * mAspect, mBigPaint);
        }
    }

// Declare values

    private int mViewx;
    /**
     * The view's pixel size, as reported by surfaceChanged; both are zero before the first call.
     */
    private int mViewy;
    /**
     * Screen scale computed in onCreate; every size and speed is multiplied by it.
     */
    private float mAspect;
    /**
     * UFO sprite side in pixels, 64 * mAspect truncated.
     */
    private int mCharaNxy;

    /**
     * Number of stars and comets mapemerge keeps on screen.
     */
    private final int maxmap = 35;
    /**
     * Canvas of the frame being drawn, set by lockCanvas and shared by every pict method.
     */
    private Canvas mBigCan;
    private Paint mBigPaint;
    private Path path;
    /**
     * Last touch-down point, used for hit tests and as the firework origin.
     */
    private int mix;
    private int miy;

//SOUND

    private int mSoundOnOff = 0;
    /**
     * Sound IDs returned by load in soundcreate; they stay 0 until then.
     */
    private int mSoundexce = 0;
    private int mSoundUfo = 0;
}
