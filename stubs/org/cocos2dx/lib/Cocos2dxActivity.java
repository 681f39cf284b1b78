/*
 * Stand-in for the Cocos2d-x engine's activity (the engine itself is not part of this project).
 * It only hands the activity to Cocos2dxHelper and runs "GL thread" tasks on the main looper.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        Cocos2dxHelper.runOnGLThread(runnable);
    }
}
