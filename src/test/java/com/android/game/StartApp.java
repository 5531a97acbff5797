/*
 * Launches MainActivity, reports whether the launch overlay is up (more than one child in the
 * content view), then plays the engine by calling SdkBridge.init and running the main looper for
 * one second. It then prints whether the overlay went away and every script the Cocos2dx bridge
 * recorded.
 */
package com.android.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import java.time.Duration;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import js.SdkBridge;

/**
 * Not a test (no name surefire picks up by itself): the README's start command runs it alone. It
 * starts the app under Robolectric, plays the engine's part and prints what the app did.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("started " + activity.getApplication().getClass().getName() + " and " + activity.getClass().getName());
        System.out.println("launch overlay shown: " + (content.getChildCount() > 1) + " (" + content.getChildCount() + " views over the content)");

        System.out.println("engine: JS ready, SdkBridge.init(\"{}\")");
        SdkBridge.init("{}");
        // A RuntimeException thrown by a task posted to the main looper surfaces from idleFor;
        // catching it lets the report still print, with at most four stack frames.
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } catch (RuntimeException e) {
            System.out.println("the app stopped on the main thread: " + e);
            for (int i = 0; i < 4 && i < e.getStackTrace().length; i++) {
                System.out.println("  at " + e.getStackTrace()[i]);
            }
        }
        // One child left means only the game content remains under android.R.id.content.
        System.out.println("launch overlay removed: " + (content.getChildCount() == 1));
        System.out.println("scripts the engine received: " + Cocos2dxJavascriptJavaBridge.scripts.size());
        for (String script : Cocos2dxJavascriptJavaBridge.scripts) {
            System.out.println("  \"" + script + "\"");
        }
    }
}
