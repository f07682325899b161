package com.jaltezo.flashlight;

import java.util.Random;

/**
 * The screen takes a new random colour every 500 ms.
 */
public class BallroomActivity extends AlarmActivity {
    private Random mRandom = new Random();

    @Override
    protected int nextColor() {
        return 0xFF000000 | mRandom.nextInt(0x1000000);
    }
}
