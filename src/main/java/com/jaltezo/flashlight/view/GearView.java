/*
 * Turns horizontal drags into a level clamped to 0..10, starting at 1. Each move converts the
 * distance from the last anchor x into whole STEP-pixel steps. When the clamped level changes, it
 * plays a click if sound is on and reports the level to the listener. Every touch event is
 * consumed.
 */
package com.jaltezo.flashlight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * The gear the user turns through levels 0 to 10: a drag moves one level per STEP pixels.
 * Its look is the background given in the layout, whose colour follows the selected state.
 */
public class GearView extends View {
    public interface LevelChanageListener {
        void levelChanage(int level);
    }

    private static final int STEP = 40;
    private static final int MAX_LEVEL = 10;

    private LevelChanageListener mListener;
    private boolean isSound;
    private int mLevel = 1;
    private float mLastX;

    public GearView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevelChanageListener(LevelChanageListener listener) {
        mListener = listener;
    }

    public void setIsSound(boolean isSound) {
        this.isSound = isSound;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mLastX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The cast truncates toward zero, so 95 px gives 2 steps and -50 px gives -1.
            int steps = (int) ((event.getX() - mLastX) / STEP);
            if (steps != 0) {
                // The anchor moves only by the pixels used, so the 15 px left over from a 95 px
                // drag count toward the next move.
                mLastX += steps * STEP;
                int level = Math.max(0, Math.min(MAX_LEVEL, mLevel + steps));
                if (level != mLevel) {
                    mLevel = level;
                    if (isSound) {
                        playSoundEffect(SoundEffectConstants.CLICK);
                    }
                    if (mListener != null) {
                        mListener.levelChanage(mLevel);
                    }
                }
            }
        }
        return true;
    }
}
