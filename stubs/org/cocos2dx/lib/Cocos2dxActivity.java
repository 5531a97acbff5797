/*
 * Stand-in for the Cocos2d-x engine's host activity (org.cocos2dx.lib.Cocos2dxActivity). There is
 * no GL thread here: a task handed to runOnGLThread runs at once on the caller's thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /**
     * Runs the task before returning, unlike Cocos2d-x, which queues it on its GL view.
     */
    public void runOnGLThread(Runnable task) {
        task.run();
    }
}
