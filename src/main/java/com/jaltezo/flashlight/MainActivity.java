/*
 * Runs the main flashlight screen: it turns the camera torch on and off, or, on devices without a
 * camera flash, shows a full-screen LED layout or screen flash view instead. The on/off button's
 * selected state is the master switch, and GearView level changes feed setSosLevel, which starts a
 * Handler loop where mRunnable calls fLToggle and sos() to post the next tick. Blink phase, speed
 * and SOS position live in gearView's selected state, sosLevel and mSosIndex. onPause cancels the
 * pending tick and onResume or onRestart relight and repost it. The screen also drives ad plugin
 * calls, analytics events, a feature menu dialog and a one-time rating dialog.
 */
package com.jaltezo.flashlight;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings.SettingNotFoundException;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jaltezo.flashlight.view.GearView;
import com.smartads.Plugins;
import com.smartads.ads.AdBannerType;
import com.umeng.analytics.game.UMGameAgent;

import java.util.Random;

public class MainActivity extends AppCompatActivity implements OnClickListener {
    /**
     * Non-null while the camera-busy dialog is showing; its OK button clears it, so cameraUseing
     * never stacks a second dialog.
     */
    private AlertDialog.Builder builder;
    /**
     * System screen brightness on the 0..255 scale, read once in init and restored by ledToggle;
     * it stays 0 if the setting is missing.
     */
    private int backlight;
    /**
     * Its selected state is the on/off switch that mRunnable, the lifecycle callbacks and the
     * feature buttons all read or reset.
     */
    private Button flSwitch;

    private SurfaceView mSurfaceView;
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private Parameters parameters;
    private View ledLayout;
    private GearView gearView;
    private ImageView mLevel_img;
    /**
     * 1 means a steady light, 2 to 10 are blink speeds and 11 is the SOS pattern; setSosLevel maps
     * a gear level of 0 to 11.
     */
    private int sosLevel = 1;
    /**
     * True while the blink loop runs; setSosLevel sets it when the level leaves 1 and clears it
     * when the level returns to 1.
     */
    private boolean sosing = false;
    private Handler mHandler = new Handler();
    private SoundPool mSoundPool;  //Player
    private int soundId;            //ID
    private boolean isSound;
    /**
     * Set by open() and cleared by close(); fLToggle uses it so an "on" request does not reopen a
     * light that is already lit.
     */
    private boolean mIsOpen = false;
    private long loadedAdTime = 0l;
    private View ledBtn, soundBtn,ledCloseBtn;

    private final String CATEGORY = "InApp";
    private final String FACEBOOK_ACTION = "facebookRequest";
    private final String PLAY_ACTION = "AppPlayAction";
    private final String CAMERA = "CameraAction";

    /**
     * Static so that the static reAddAD can reach the activity; it is only valid after onCreate
     * has run.
     */
    private static Activity mActivity = null;

    /**
     * Delays in ms for SOS: three short, three long, three short. Each entry is used twice, once
     * for the on phase and once for the off phase, because mRunnable advances mSosIndex only after
     * an off phase.
     */
    private int[] mSosSequence = {500, 500, 500, 1000, 1000, 1000, 500, 500, 500};
    /**
     * Position in mSosSequence; reset to 0 whenever the light is switched or the SOS level is
     * chosen, so the pattern restarts from its first short flash.
     */
    private int mSosIndex = 0;


    @SuppressLint({"NewApi", "WrongViewCast"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake and forces full window brightness so a screen-based light stays
        // lit.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = 1.0f;
        getWindow().setAttributes(lp);
        setContentView(R.layout.activity_main);

        mActivity = this;

        // 初始化
        Plugins.onCreate(this);
        Plugins.adRequestBanner(this, AdBannerType.CENTER_BOTTOM);
        // Runs one second later, once the decor view has been laid out, because its height is 0
        // before layout.
        getWindow().getDecorView().postDelayed(new Runnable() {

            @SuppressWarnings("deprecation")
            @Override
            public void run() {
                int sheight = getWindowManager().getDefaultDisplay().getHeight();
                int hmheight = getWindow().getDecorView().getHeight();
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The gap between display height and decor height becomes the banner's bottom
                // margin, e.g. display 1920 and decor 1794 give 126 px; abs keeps the margin
                // non-negative.
                params.bottomMargin = Math.abs(sheight - hmheight);
                Plugins.setBannerPosition(MainActivity.this, params);
            }

        }, 1000);

        findViews();
        init();// 初始化
    }

    private void findViews() {
        gearView = findViewById(R.id.topGear);
        flSwitch = findViewById(R.id.on_off);
        ledBtn = findViewById(R.id.led);
        soundBtn = findViewById(R.id.sound);
        ledLayout = findViewById(R.id.LedLayout);
        ledCloseBtn = findViewById(R.id.ledClose);
        mSurfaceView = findViewById(R.id.preview);
        mHolder = mSurfaceView.getHolder();
        mLevel_img = findViewById(R.id.level_img);
        screen_flash = findViewById(R.id.screen_flash);
        other_bg = findViewById(R.id.other_bg);
    }

    private void init() {
        try {
            // Reads the current brightness so ledToggle can restore it after showing the LED
            // layout.
            backlight = android.provider.Settings.System.getInt(getContentResolver(),
                    "screen_brightness");
        } catch (SettingNotFoundException e) {
        }
        // Opens the camera before any toggle, because open() and close() fall back to the screen
        // flash view when mCamera is null.
        prepareCamera();
        gearView.setLevelChanageListener(levelChanageListener);
        soundBtn.setOnClickListener(this);
        ledBtn.setOnClickListener(this);
        ledCloseBtn.setOnClickListener(this);
        // A pool with one stream, so a new click sound replaces one still playing.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 5);
        soundId = mSoundPool.load(this, R.raw.btnclick, 1);// 1、上下文（Context）；2、资源ID；3、播放优先级
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // Flips the sound button from its initial state, which turns sound on and plays the click
        // when the button starts unselected.
        soundToggle();
        flSwitch.setOnClickListener(this);
        // The switch starts selected, so onResume's delayed runnable lights the torch as soon as
        // the screen appears.
        flSwitch.setSelected(true);
        findViewById(R.id.other).setOnClickListener(this);

        flSwitch.postDelayed(new Runnable() {
            @Override
            public void run() {
                Plugins.showGameAd(MainActivity.this, 0);
                Plugins.showGameAd(MainActivity.this, 1);
            }
        }, (new Random().nextInt(5) + 1) * 1000);
    }

    private GearView.LevelChanageListener levelChanageListener = new GearView.LevelChanageListener() {

        @Override
        public void levelChanage(int level) {
            setSosLevel(level);
        }
    };

    /**
     * With a flash, true lights the torch only if it is not already open and then schedules the
     * next tick through sos(); false turns it off and cancels any pending tick. Without a flash
     * the argument is ignored and the LED layout is flipped instead, so each blink tick shows or
     * hides it.
     */
    public void fLToggle(boolean offon) {
        if (this.deviceHasFlashlight()) {
            if (offon) {// Switcher is on  
                if(!mIsOpen){
                    open();
                    sos();
                }
            } else {
                close();
                mHandler.removeCallbacks(mRunnable);
            }
        } else {
            ledToggle();
        }

    }

    /**
     * Switches the torch off only when the flash mode is currently torch; without a camera it
     * hides the screen flash view. mIsOpen is cleared in every case, even when the camera call
     * throws.
     */
    private void close() {
        if (mCamera != null) {
            try {
                parameters = mCamera.getParameters();

                if (parameters.getFlashMode().equals(Parameters.FLASH_MODE_TORCH)) {
                    parameters.setFlashMode(Parameters.FLASH_MODE_OFF);
                    mCamera.setParameters(parameters);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            screen_flash.setVisibility(View.GONE);
        }
        mIsOpen = false;
    }

    /**
     * Opens the camera only when the device reports a flash and none is held yet; a failed open
     * leaves mCamera null and reports the camera as busy through cameraUseing.
     */
    public void prepareCamera() {
        if (this.deviceHasFlashlight() && mCamera == null) {
            try {
                mCamera = Camera.open();
                Log.v("ObjectCode", "LedCamera:whyCamera="+mCamera.hashCode() );
            } catch (Exception e) {
                e.printStackTrace();
                cameraUseing();
            }
        }
    }

    /**
     * Starts the preview on the surface holder before setting torch mode; preview failures are
     * swallowed, so the torch is still attempted. Without a camera the screen flash view is shown
     * instead, and mIsOpen is set either way.
     */
    private void open() {
        if (mCamera != null) {
            screen_flash.setVisibility(View.GONE);
            if (mHandler == null) {
                mHolder = mSurfaceView.getHolder();
            }
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.startPreview();
            } catch (Exception e1) {

            }
            try {
                parameters = mCamera.getParameters();
                parameters.setFlashMode(Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            screen_flash.setVisibility(View.VISIBLE);
        }

        mIsOpen = true;
    }

    /**
     * Frees the camera and nulls the field so that a later prepareCamera opens it again.
     */
    public void releaseCamera() {
        Log.d("Function", "releaseCamera");
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * Level 1 stops blinking, cancels the pending tick and reapplies the switch so the light is
     * steady on or off. Other levels start the loop only when it is not running; a running loop
     * picks up the new speed on its next sos() call. Level n shows drawable level_(n-1), and level
     * 11 shows level_s.
     */
    public void setSosLevel(int level) {
        sosLevel = (level == 0) ? 11 : level;
        if (sosLevel == 1) {
            sosing = false;
            mHandler.removeCallbacks(mRunnable);
            fLToggle(flSwitch.isSelected());
            mLevel_img.setBackgroundResource(R.drawable.level_0);
        } else {
            if (!sosing) {
                sosing = true;
                sos();
            }

            switch (sosLevel) {
                case 2:
                    mLevel_img.setBackgroundResource(R.drawable.level_1);
                    break;
                case 3:
                    mLevel_img.setBackgroundResource(R.drawable.level_2);
                    break;
                case 4:
                    mLevel_img.setBackgroundResource(R.drawable.level_3);
                    break;
                case 5:
                    mLevel_img.setBackgroundResource(R.drawable.level_4);
                    break;
                case 6:
                    mLevel_img.setBackgroundResource(R.drawable.level_5);
                    break;
                case 7:
                    mLevel_img.setBackgroundResource(R.drawable.level_6);
                    break;
                case 8:
                    mLevel_img.setBackgroundResource(R.drawable.level_7);
                    break;
                case 9:
                    mLevel_img.setBackgroundResource(R.drawable.level_8);
                    break;
                case 10:
                    mLevel_img.setBackgroundResource(R.drawable.level_9);
                    break;
                case 11:
                    mSosIndex=0;
                    mLevel_img.setBackgroundResource(R.drawable.level_s);
                    break;
            }
        }

    }

    /**
     * Removes any queued tick before posting, so only one tick is pending at a time. Outside SOS
     * the delay is 1200 - level*100, e.g. level 2 gives 1000 ms and level 10 gives 200 ms.
     */
    public void sos() {
        mHandler.removeCallbacks(mRunnable);
        if (sosLevel == 11) {
            mHandler.postDelayed(mRunnable, mSosSequence[mSosIndex]);
        } else {
            mHandler.postDelayed(mRunnable, (1200 - (sosLevel * 100)));
        }
    }

    /**
     * Each tick flips gearView's selected state and uses it as the blink phase. When the switch is
     * off nothing is reposted, which ends the loop. With sosing false it only reapplies the switch
     * state without reposting.
     */
    Runnable mRunnable = new Runnable() {
        public void run() {

            if (flSwitch.isSelected()) {
                if(sosing){
                    gearView.setSelected(!gearView.isSelected());
                    fLToggle(gearView.isSelected());
                    sos();
                    // Advancing only after an off phase makes each SOS entry cover one on/off
                    // pair, e.g. index 3 gives 1000 ms on, then 1000 ms off.
                    if((!gearView.isSelected())&&(sosLevel == 11)){
                        mSosIndex = (mSosIndex + 1) % mSosSequence.length;
                    }
                }else{
                    fLToggle(flSwitch.isSelected());
                }
            }
        }

    };

    /**
     * Showing the layout forces full brightness. Hiding it restores the saved backlight as a
     * percentage, e.g. 128 * 100 / 255 = 50 with integer division.
     */
    public void ledToggle() {
        if (!ledBtn.isSelected()) {
            ledBtn.setSelected(true);
            ledLayout.setVisibility(View.VISIBLE);
            setBrightness(100);
        } else {
            ledBtn.setSelected(false);
            ledLayout.setVisibility(View.GONE);
            setBrightness(backlight * 100 / 255);
        }
    }

    /**
     * The click is played only when sound is turned on. GearView gets the new flag so its own
     * feedback follows the same setting.
     */
    public void soundToggle() {
        if (soundBtn.isSelected()) {
            soundBtn.setSelected(false);
            isSound = false;
        } else {
            soundBtn.setSelected(true);
            isSound = true;
            mSoundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
        gearView.setIsSound(isSound);
    }

    public void playSound() {
        // Skips playback when sound is off, when the pool was released in onDestroy, or when
        // soundId is 0.
        if (isSound && mSoundPool != null && soundId != 0) {
            mSoundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    /**
     * While blinking, a toast is used so the loop is not covered by a modal dialog; otherwise a
     * non-cancelable dialog is shown unless one is already pending. The analytics event is sent in
     * both cases.
     */
    public void cameraUseing() {
        if(sosing){
            Toast.makeText(
                    this,
                    R.string.camera_useing, Toast.LENGTH_LONG)
                    .show();
        }else if(builder==null) {
            builder = new Builder(this,AlertDialog.THEME_TRADITIONAL);
            builder.setMessage(R.string.camera_useing);
            builder.setTitle(R.string.dialog_title);
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder=null;
                    }
                });
            builder.show();
        }
        Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY,
                CAMERA, "Camera not found!");
    }

    /**
     * @param brightness 0--100 you'd better limited in 10 ~ 100
     */
    private void setBrightness(int brightness) {
        // Converts the percentage to the 0..1 window scale, e.g. 100 gives 1.0 and 50 gives 0.5.
        LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = brightness / 100f;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Returns a boxed Boolean that callers unbox in if conditions; it is based only on the package
     * manager's camera-flash feature.
     */
    public Boolean deviceHasFlashlight() {
        if (getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH)) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void onClick(View v) {
        // R.id.led has no break, so it plays the click and then falls through to ledToggle;
        // ledClose only toggles. Each feature button turns the switch and light off and resets the
        // SOS index before starting its activity.
        switch (v.getId()) {
            case R.id.led:
                playSound();
            case R.id.ledClose:
                ledToggle();
                break;
            case R.id.on_off:
                setLightOffOn();
                Plugins.showGameAd(MainActivity.this, 0);
                Plugins.showGameAd(MainActivity.this, 1);
                break;
            case R.id.sound:
                soundToggle();
                break;
            case R.id.other:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "other function btn click");
                playSound();
                showOther();
                break;
            case R.id.led2:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "led btn click");
                flSwitch.setSelected(false);
                playSound();
                fLToggle(flSwitch.isSelected());
                mSosIndex=0;
                Intent intent = new Intent(this, LedActivity.class);
                startActivity(intent);
                break;
            case R.id.alarm:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "alarm btn click");
                flSwitch.setSelected(false);
                playSound();
                fLToggle(flSwitch.isSelected());
                mSosIndex=0;
                // AlarmActivity serves both the alarm and aid buttons, told apart by the "style"
                // extra, 1 or 2.
                intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("style", 1);
                startActivity(intent);
                break;
            case R.id.aid:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "aid btn click");
                flSwitch.setSelected(false);
                playSound();
                fLToggle(flSwitch.isSelected());
                mSosIndex=0;
                intent = new Intent(this, AlarmActivity.class);
                intent.putExtra("style", 2);
                startActivity(intent);
                break;
            case R.id.help:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "help btn click");
                flSwitch.setSelected(false);
                playSound();
                fLToggle(flSwitch.isSelected());
                mSosIndex=0;
                intent = new Intent(this, HelpActivity.class);
                startActivity(intent);
                break;
            case R.id.ballroom:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "ballroom btn click");
                flSwitch.setSelected(false);
                playSound();
                fLToggle(flSwitch.isSelected());
                mSosIndex=0;
                intent = new Intent(this, BallroomActivity.class);
                startActivity(intent);
                break;
            case R.id.love:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "love btn click");
                flSwitch.setSelected(false);
                playSound();
                fLToggle(flSwitch.isSelected());
                mSosIndex=0;
                intent = new Intent(this, LoveActivity.class);
                startActivity(intent);
                break;
            case R.id.head:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "head click!");
                break;
            case R.id.dislike:
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "dislike click!");
                finish();
                // Ends the whole process right after finishing, so the back press that opened the
                // dialog exits the app.
                System.exit(0);
                break;
            case R.id.rating:
                // showGooglePlay stores its dialog in this button's tag, so the cast relies on
                // that dialog having been created.
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();
                String marketName = "market://details?id=" + getPackageName();
                // When no activity can handle the market URI, startActivity throws and the toast
                // is shown instead.
                try {
                    Uri uri = Uri.parse(marketName);
                    Intent manager = new Intent(Intent.ACTION_VIEW, uri);
                    manager.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(manager);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), getString(R.string.not_found_play), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                Analytics.getInstance(getApplicationContext())._sendEvent(CATEGORY, PLAY_ACTION, "rating click!");
                break;
        }
    }

    /**
     * Built on first use by showOther and then reused, so its listeners are attached only once.
     */
    private Dialog otherDialog = null;
    /**
     * Dims the screen behind the feature dialog; the dialog's cancel listener hides it, and
     * onResume hides it when the dialog is no longer showing.
     */
    private ImageView other_bg;
    /**
     * Full-screen view used as the light when no camera is held; open() shows it and close() hides
     * it.
     */
    private View screen_flash = null;

    /**
     * The background is shown before the dialog on every call, while the content view, click
     * handlers and animation are set up only the first time.
     */
    private void showOther() {
        other_bg.setVisibility(View.VISIBLE);
        if (otherDialog != null) {
            otherDialog.show();
        } else {
            otherDialog = new Dialog(this, R.style.dialog);
            final View contentview = LayoutInflater.from(this).inflate(R.layout.other_layout, null);
            contentview.findViewById(R.id.led2).setOnClickListener(MainActivity.this);
            contentview.findViewById(R.id.alarm).setOnClickListener(MainActivity.this);
            contentview.findViewById(R.id.aid).setOnClickListener(MainActivity.this);
            contentview.findViewById(R.id.help).setOnClickListener(MainActivity.this);
            contentview.findViewById(R.id.ballroom).setOnClickListener(MainActivity.this);
            contentview.findViewById(R.id.love).setOnClickListener(MainActivity.this);
            otherDialog.setContentView(contentview);
            otherDialog.setCancelable(true);
            otherDialog.setCanceledOnTouchOutside(false);

            otherDialog.setOnCancelListener(new OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    other_bg.setVisibility(View.GONE);
                }
            });

            otherDialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @SuppressWarnings("deprecation")
                @Override
                public void onShow(DialogInterface dialog) {
                    View content = contentview.findViewById(R.id.content);
                    ObjectAnimator oa2 = ObjectAnimator.ofFloat(content, "translationX",-content.getWidth(),0);
                    oa2.setDuration(1200);

                    OvershootInterpolator overshootInterpolator = new OvershootInterpolator(1.2f);
                    oa2.setInterpolator(overshootInterpolator);
                    oa2.setDuration(1000);

                    AnimatorSet set = new AnimatorSet();
                    set.play(oa2);

                    content.setTranslationX(-content.getWidth());
                    set.start();
                }
            });

            Window window = otherDialog.getWindow();
            WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int height = wm.getDefaultDisplay().getHeight();
            // Sizes the dialog window to the full display so it covers the whole screen.
            window.setLayout(width, height);
            window.setWindowAnimations(R.style.dialog_anim);
            otherDialog.show();
        }
    }

    /**
     * Flips the master switch, then applies it, so a tap turns the light on or off and restarts
     * the SOS pattern from the start.
     */
    private void setLightOffOn() {
        flSwitch.setSelected(!flSwitch.isSelected());
        playSound();
        fLToggle(flSwitch.isSelected());
        mSosIndex=0;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Hides the LED layout when the screen leaves view; ledBtn keeps its selected state.
        ledLayout.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases the camera and kills the process instead of leaving the activity in the
        // background.
        if (mCamera != null)
            mCamera.release();
        mCamera = null;
        finish();
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandled = false;

        // While ShardUtils.isFirst reports true, the first back press is consumed to show the
        // rating dialog; later presses reach the default handling and onBackPressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ShardUtils.isFirst(this)) {
                showGooglePlay();
                isHandled = true;
            } else {
                isHandled = super.onKeyDown(keyCode, event);
            }
        } else {
            isHandled = super.onKeyDown(keyCode, event);
        }

        return isHandled;
    }

    @SuppressWarnings("deprecation")
    private void showGooglePlay() {
        // Records the prompt through ShardUtils before building the dialog.
        ShardUtils.setFirst(this);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        final View contentview = LayoutInflater.from(this).inflate(R.layout.play_dialog_layout, null);
        contentview.findViewById(R.id.dislike).setOnClickListener(this);
        contentview.findViewById(R.id.rating).setOnClickListener(this);
        contentview.findViewById(R.id.rating).setTag(dialog);
        View head = contentview.findViewById(R.id.head);
        head.setOnClickListener(this);

        // Scales the head from 0.8 to 1.2 around its top-left corner, reversing forever, for a
        // pulsing effect.
        final ScaleAnimation animation = new ScaleAnimation(
                0.8f, 1.2f, 0.8f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f
        );
        animation.setDuration(1000);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        head.startAnimation(animation);

        dialog.setContentView(contentview);
        // Not cancelable, so only the dislike or rating buttons close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                animation.cancel();
            }
        });

        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) getSystemService(Service.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        window.setLayout(width, height);
        window.setWindowAnimations(R.style.dialog_anim);
        dialog.show();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool, the camera and the pending tick before killing the process, so
        // the camera is freed for other apps.
        Plugins.onDestroy(this);
        super.onDestroy();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
        mHandler.removeCallbacks(mRunnable);
        UMGameAgent.onKillProcess(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Relights the light half a second after returning from another screen, but only if the
        // switch is still on.
        if (flSwitch.isSelected()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    open();
                    sos();
                }
            }, 500);
        }
    }

    @Override
    protected void onResume() {
        Plugins.onResume(this, "MainActivity");
        super.onResume();
        // Relights the light 200 ms after resume if the switch is on, and reposts the runnable
        // that onPause removed, as fLToggle skips a light that is still open.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (flSwitch.isSelected()) {
                    fLToggle(flSwitch.isSelected());
                    sos();
                    mSosIndex=0;
                }
            }
        }, 200);
        // Hides the dim background when returning with the feature dialog closed, e.g. after one
        // of its buttons started another activity.
        if(otherDialog!=null&&!otherDialog.isShowing()){
            other_bg.setVisibility(View.GONE);
        }
        reAddAD();
    }

    @Override
    protected void onPause() {
        Plugins.onPause(this, "MainActivity");
        super.onPause();
        ledLayout.setVisibility(View.GONE);
        // Cancels the pending tick so blinking stops in the background; onResume reposts it.
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Static and based on mActivity, so it needs onCreate to have run; onResume calls it on every
     * resume to request the banner again.
     */
    public static void reAddAD() {
        Plugins.init(mActivity);
        Plugins.adRequestBanner(mActivity, AdBannerType.CENTER_BOTTOM);
        Plugins.adRequestNgs(mActivity);
    }
}
