/*
 * Settings screen: it loads saved sound and display options from two preference files, shows them
 * on check boxes and buttons, and writes each change back at once with apply(). Shape and
 * orientation are picked from list dialogs built in onCreate, while the check boxes save from
 * their own click handlers. The handlers share the mButtoned lock, so taps are ignored once the
 * screen starts closing. Most of them also share the mFiTime timestamp, so click sounds are spaced
 * out across buttons. The sound pool is built at the end of onCreate, paused and resumed with the
 * activity only while sound is on, and released in onDestroy.
 */
package com.gmail.jimmykenmerchant.android.game.starlighthanabi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class About extends Activity{
    // 以下は変数定義
    private final Handler handler = new Handler();
    private SharedPreferences.Editor mSoedit, modedit;
    private SharedPreferences mSound, mode;
    private SoundPool soundpool;
    private AlertDialog.Builder dibuilder;
    private AlertDialog modeAlert;
    private AlertDialog mOriAlert;
    private Button mode_button, orientation_button;
    private CheckBox mSound_Button, mode_bugufo, mode_star;
    /**
     * Input lock: true while the screen accepts taps. about_button and onBackPressed set it false
     * and nothing here sets it back, so every later tap is ignored.
     */
    private boolean mButtoned;
    /**
     * mFiTime is when the last click sound played (0 means none yet); mSeTime is the current tap
     * time measured against it.
     */
    private long mFiTime, mSeTime;
    private boolean mOnOff, mOrient, mEmeBugUFO, mIsStar;
    /**
     * Sample IDs returned by SoundPool.load in soundcreate; they stay 0 until then.
     */
    private int mSoundexce = 0;
    private int mSoundOnOff = 0;
    /**
     * Shape index 0 to 3, saved under the HanabiMode key.
     */
    private int mHanabiShape;

    // AdView定義
    private AdView adView;
    private AdRequest adRequest;
    private SoundPool.Builder mBuilder;

    // 画面終了処理
    private final Runnable fiThread = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Title removal has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);
        mButtoned = true;
        mFiTime = 0;
        mSeTime = 0;

        // Preference読み込み
        mSound = getSharedPreferences("Sound",MODE_PRIVATE);
        mSoedit = mSound.edit();
        mOnOff = mSound.getBoolean("OnOff",true);

        // サウンドボタン
        mSound_Button = (CheckBox) findViewById(R.id.soundcheck);
        if(mOnOff){
            mSound_Button.setChecked(true);
        }else{
            mSound_Button.setChecked(false);
        }
        mSound_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mButtoned){
                    // Unlike the other handlers this one plays the click without checking mOnOff,
                    // and it uses a 400 ms gap. For example, with the last sound at 1000 ms, a tap
                    // at 1300 gives 300 and stays silent, while a tap at 1450 gives 450, plays,
                    // and moves the mark.
                    if(mFiTime==0){
                        soundpool.play(mSoundOnOff,(float)0.3, (float)0.3, 0, 0, 1);
                        mFiTime = System.currentTimeMillis();
                    }else{
                        mSeTime = System.currentTimeMillis();
                        if(mSeTime-mFiTime > 400){
                            soundpool.play(mSoundOnOff,(float)0.3, (float)0.3, 0, 0, 1);
                            mFiTime = System.currentTimeMillis();
                        }
                    }
                    // The CheckBox has already toggled itself before onClick runs, so isChecked is
                    // the new state that gets stored.
                    if(mSound_Button.isChecked()){
                        mOnOff = true;
                        mSound_Button.setChecked(true);
                    }else{
                        mOnOff = false;
                        mSound_Button.setChecked(false);
                    }
                    mSoedit.putBoolean("OnOff",mOnOff);
                    mSoedit.apply();
                }else{
                    // While locked, flip the box back to undo the toggle the tap just made, so the
                    // shown state still matches the saved one.
                    if(mSound_Button.isChecked()){
                        mSound_Button.setChecked(false);
                    }else{
                        mSound_Button.setChecked(true);
                    }
                }
            }
        });

        // Preference読み込み
        mode = getSharedPreferences("Mode",MODE_PRIVATE);
        modedit = mode.edit();
        // SharedPreferenceから、Boolean(データキー,デフォルトのデータ(データなかったら使う))
        mHanabiShape = mode.getInt("HanabiMode",0);
        mOrient = mode.getBoolean("Orient",true);
        mEmeBugUFO = mode.getBoolean("BugUFO",true);
        mIsStar = mode.getBoolean("StarHanabi", false);

        // モードボタン構築
        mode_button = (Button) findViewById(R.id.ab_button1);
        // A stored value outside 0 to 3 leaves the button with the text from the layout.
        if(mHanabiShape==0){
            mode_button.setText("CIRCLE");
        }else if(mHanabiShape==1){
            mode_button.setText("SQUARE");
        }else if(mHanabiShape==2){
            mode_button.setText("STAR");
        }else if(mHanabiShape==3){
            mode_button.setText("HEART");
        }
        // リストダイアログ
        dibuilder = new AlertDialog.Builder(this) // setItemす(リソース,リスナ)
                .setItems(R.array.touch_mode, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row of R.array.touch_mode, and rows 0 to 3 map to
                        // the same shape index.
                        switch(which){
                            case 0:
                                mHanabiShape = 0;
                                mode_button.setText("CIRCLE");
                                modeAlert.dismiss();
                                break;
                            case 1:
                                mHanabiShape = 1;
                                mode_button.setText("SQUARE");
                                modeAlert.dismiss();
                                break;
                            case 2:
                                mHanabiShape = 2;
                                mode_button.setText("STAR");
                                modeAlert.dismiss();
                                break;
                            case 3:
                                mHanabiShape = 3;
                                mode_button.setText("HEART");
                                modeAlert.dismiss();
                                break;
                            // Any other row keeps the current shape, but the value is still
                            // written back below.
                            default:
                                // 何もせず
                                modeAlert.dismiss();
                                break;
                        }
                        // 選択を保存
                        modedit.putInt("HanabiMode", mHanabiShape);
                        modedit.apply();
                    }
                });
        // Must be created here, because dibuilder is reassigned to the orientation dialog next.
        modeAlert = dibuilder.create();

        orientation_button = (Button) findViewById(R.id.ab_button2);
        // true means vertical and false means horizontal, for both the label and the saved Orient
        // value.
        if(mOrient){
            orientation_button.setText("VERTICAL");
        }else{
            orientation_button.setText("HORIZONTAL");
        }
        // リストダイアログ
        dibuilder = new AlertDialog.Builder(this) // setItemす(リソース,リスナ)
                .setItems(R.array.orientation, new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row of R.array.orientation: row 0 is vertical and
                        // row 1 is horizontal.
                        switch(which){
                            case 0:
                                // 縦画面での描画　
                                orientation_button.setText("VERTICAL");
                                mOrient = true;
                                mOriAlert.dismiss();
                                break;
                            case 1:
                                // 横画面での描画
                                orientation_button.setText("HORIZONTAL");
                                mOrient = false;
                                mOriAlert.dismiss();
                                break;
                            default:
                                // 何もせず
                                mOriAlert.dismiss();
                                break;
                        }
                        // 選択を保存
                        modedit.putBoolean("Orient", mOrient);
                        modedit.apply();
                    }
                });
        mOriAlert = dibuilder.create();

        // mode_BugUFOボタン
        mode_bugufo = (CheckBox) findViewById(R.id.bugufocheck);
        if(mEmeBugUFO){
            mode_bugufo.setChecked(true);
        }else{
            mode_bugufo.setChecked(false);
        }
        mode_bugufo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mButtoned){
                    // The click sound plays only when sound is on, with a 200 ms minimum gap.
                    // mFiTime is shared, so a recent click on another control can silence this
                    // one.
                    if(mOnOff){
                        if(mFiTime==0){
                            soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                            mFiTime = System.currentTimeMillis();
                        }else{
                            mSeTime = System.currentTimeMillis();
                            if(mSeTime-mFiTime > 200){
                                soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                                mFiTime = System.currentTimeMillis();
                            }
                        }
                    }
                    if(mode_bugufo.isChecked()){
                        mEmeBugUFO = true;
                        mode_bugufo.setChecked(true);
                    }else{
                        mEmeBugUFO = false;
                        mode_bugufo.setChecked(false);
                    }
                    modedit.putBoolean("BugUFO", mEmeBugUFO);
                    modedit.apply();
                }else{
                    // Locked: revert the box's own toggle without saving.
                    if(mode_bugufo.isChecked()){
                        mode_bugufo.setChecked(false);
                    }else{
                        mode_bugufo.setChecked(true);
                    }
                }
            }
        });

        // mode_starボタン
        mode_star = (CheckBox) findViewById(R.id.starcheck);
        if(mIsStar){
            mode_star.setChecked(true);
        }else{
            mode_star.setChecked(false);
        }
        mode_star.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if(mButtoned){
                    // Same 200 ms shared-timestamp click sound as the BugUFO box.
                    if(mOnOff){
                        if(mFiTime==0){
                            soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                            mFiTime = System.currentTimeMillis();
                        }else{
                            mSeTime = System.currentTimeMillis();
                            if(mSeTime-mFiTime > 200){
                                soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                                mFiTime = System.currentTimeMillis();
                            }
                        }
                    }
                    if(mode_star.isChecked()){
                        mIsStar = true;
                        mode_star.setChecked(true);
                    }else{
                        mIsStar = false;
                        mode_star.setChecked(false);
                    }
                    modedit.putBoolean("StarHanabi", mIsStar);
                    modedit.apply();
                }else{
                    if(mode_star.isChecked()){
                        mode_star.setChecked(false);
                    }else{
                        mode_star.setChecked(true);
                    }
                }
            }
        });

        // AdView広告表示
        adView = (AdView) findViewById(R.id.adView);
        // The ad request is tagged for child-directed treatment before loading.
        adRequest = new AdRequest.Builder().tagForChildDirectedTreatment(true).build();
        adView.loadAd(adRequest);

        // Built after all listeners are set; each handler plays through this pool.
        soundcreate();  // サウンド用インスタンス生成
        // 音量調節ボタンの音量調節をstream定数(この場合STREAM_MUSIC)に合わせる
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
    @Override
    protected void onStart(){
        super.onStart();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onResume(){
        super.onResume();
        // The pool is auto-paused in onPause only when sound is on, so it is resumed under the
        // same condition.
        if(mOnOff==true){
            soundpool.autoResume();
        }
        // AdView再開
        adView.resume();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
    }
    @Override
    protected void onPause(){
        // Sound and ad are paused before super.onPause.
        if(mOnOff==true){
            soundpool.autoPause();
        }
        // AdView配信停止
        adView.pause();
        super.onPause();
    }
    @Override
    protected void onStop(){
        super.onStop();
    }
    @Override
    protected void onRestart(){
        super.onRestart();
    }
    @Override
    protected void onDestroy(){
        // AdView廃棄
        adView.destroy();
        soundrelease(); // SoundPool廃棄
        super.onDestroy();
    }

    /**
     * Takes the clicked View. It plays a spaced click sound when sound is on, then opens the shape
     * list dialog built in onCreate.
     */
    public void mode_button(View view) {
        if(mButtoned){
            if(mOnOff){
                if(mFiTime==0){
                    soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                    mFiTime = System.currentTimeMillis();
                }else{
                    mSeTime = System.currentTimeMillis();
                    if(mSeTime-mFiTime > 200){
                        soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                        mFiTime = System.currentTimeMillis();
                    }
                }
            }
            modeAlert.show();
        }
    }

    /**
     * Same click-sound rule as mode_button, then opens the orientation dialog.
     */
    public void orientation_button(View view) {
        if(mButtoned){
            if(mOnOff){
                if(mFiTime==0){
                    soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                    mFiTime = System.currentTimeMillis();
                }else{
                    mSeTime = System.currentTimeMillis();
                    if(mSeTime-mFiTime > 200){
                        soundpool.play(mSoundOnOff,(float)0.35, (float)0.35, 0, 0, 1);
                        mFiTime = System.currentTimeMillis();
                    }
                }
            }
            mOriAlert.show();
        }
    }

    /**
     * Cancels any pending close and opens the web page in another activity through ACTION_VIEW. It
     * does not set the lock, so this screen stays usable on return.
     */
    public void eula_button(View view){
        if(mButtoned) {
            handler.removeCallbacks(fiThread);
            Uri uri = Uri.parse("http://www.hanabi-games.example/eula.html");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * Locks input, plays the other sample, and closes after 1500 ms. removeCallbacks first keeps
     * at most one close pending.
     */
    public void about_button(View view){
        if(mButtoned) {
            mButtoned = false;
            if(mOnOff){
                soundpool.play(mSoundexce, (float)0.35, (float)0.35, 0, 0, 1);
            }
            handler.removeCallbacks(fiThread);
            handler.postDelayed(fiThread, 1500);

        }

    }

    @Override
    public void onBackPressed() {
        // Only the first back press while unlocked is acted on. After about_button has locked the
        // screen, back is ignored and the delayed close still runs.
        if(mButtoned){
            mButtoned = false;
            handler.removeCallbacks(fiThread);
            super.onBackPressed(); //Back押し
        }
    }

    @SuppressLint("NewApi")
    private void soundcreate(){ //サウンドロード
        // Releasing first makes soundpool null, so the block below always runs and a repeat call
        // builds a new pool.
        soundrelease();
        if(soundpool==null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mBuilder = new SoundPool.Builder();
                // At most two samples can sound at the same time.
                mBuilder.setMaxStreams(2);
                mBuilder.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build());
                soundpool = mBuilder.build();
            }	else {
                // Older devices use the constructor form: two streams on the music stream, quality
                // 0.
                soundpool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
            }
            // load returns an ID at once and decodes in the background; the IDs are kept for play
            // and unload.
            mSoundOnOff = soundpool.load(this, R.raw.star_hit, 1);          // 効果音
            mSoundexce = soundpool.load(this, R.raw.star_powerup, 1);
        }
    }

    /**
     * Unloads both samples, releases the pool and nulls it; with no pool it does nothing, so a
     * second call is harmless.
     */
    private void soundrelease(){ //サウンドリリース
        if(soundpool!=null){
            soundpool.unload(mSoundOnOff);
            soundpool.unload(mSoundexce);
            soundpool.release();
            soundpool = null;
        }
    }
}
