/*
 * Stand-in for the Cocos Creator engine's host activity (com.cocos.lib.CocosActivity): a plain
 * Activity the bridge recognises as a Cocos Creator game.
 */
package com.cocos.lib;

import android.app.Activity;

/**
 * Empty here, unlike Cocos Creator's, which starts the engine and its surface.
 */
public class CocosActivity extends Activity {
}
