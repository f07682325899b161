// Stand-in for the Umeng analytics service, which can't be had here: it sends nothing.
package com.umeng.analytics.game;

import android.content.Context;

public class UMGameAgent {
    public static void onKillProcess(Context context) {
    }
}
