/*
 * Stand-in for Cocos Creator's CocosHelper (com.cocos.lib.CocosHelper). There is no game thread
 * here: a task handed to runOnGameThread runs at once on the caller's thread.
 */
package com.cocos.lib;

public class CocosHelper {

    /**
     * Runs the task before returning, unlike Cocos Creator, which queues it for the game thread.
     */
    public static void runOnGameThread(Runnable task) {
        task.run();
    }
}
