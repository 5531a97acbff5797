/*
 * Stand-in for the Cocos2d-x JavaScript bridge (org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge).
 * No script engine runs here: each script the app hands over is kept, in order, in
 * {@link #scripts}, where a caller or a test can read it.
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {

    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<>());

    /** Keeps the script and answers 1 (taken); no caller reads the answer. */
    public static int evalString(String script) {
        scripts.add(script);
        return 1;
    }
}
