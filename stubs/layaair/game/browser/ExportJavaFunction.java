/*
 * Stand-in for the LayaAir engine's Java-to-JS answer channel
 * (layaair.game.browser.ExportJavaFunction). No script engine runs here: each answer the app
 * gives is kept, in order, in {@link #calls}, where a caller or a test can read it.
 */
package layaair.game.browser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportJavaFunction {

    /** One answer as the app gave it: the JS callback, the JS method and the value. */
    public static class Call {
        public final Object jsCallback;
        public final String method;
        public final Object value;

        Call(Object jsCallback, String method, Object value) {
            this.jsCallback = jsCallback;
            this.method = method;
            this.value = value;
        }
    }

    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<>());

    public static void CallBackToJS(Object jsCallback, String method, Object value) {
        calls.add(new Call(jsCallback, method, value));
    }
}
