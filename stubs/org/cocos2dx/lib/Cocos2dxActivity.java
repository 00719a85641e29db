// Stand-in for the Cocos2d-x engine's activity (the engine is not served and not rebuilt here).
// There is no GL thread: runOnGLThread runs the Runnable on the UI thread.
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
