/*
 * Stand-in for Cocos Creator's JavaScript bridge (com.cocos.lib.CocosJavascriptJavaBridge). No
 * script engine runs here: each script the app hands over is kept, in order, in {@link #scripts},
 * where a caller or a test can read it.
 */
package com.cocos.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CocosJavascriptJavaBridge {

    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** Keeps the script and answers 1 (taken); no caller reads the answer. */
    public static int evalString(String script) {
        scripts.add(script);
        return 1;
    }
}
