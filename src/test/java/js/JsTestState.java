package js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import layaair.game.browser.ExportJavaFunction;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.robolectric.RuntimeEnvironment;

import app.core.AppUtils;
import device.StaticFields;

/** Puts the JS side's singletons back as a new process has them: statics outlive a test. */
public class JsTestState {

    public static void reset() throws Exception {
        ActivityTracker tracker = ActivityTracker.getInstance();
        tracker.pendingStart = false;
        tracker.initialized = false;
        tracker.activity = null;
        set(tracker, "resumed", false);
        EventTracker.getInstance().setDelegate(new LoggingCallback());
        set(EventTracker.getInstance(), "state", new EventTracker.PendingState());
        // The bridges' script lists are static and record across tests.
        Cocos2dxJavascriptJavaBridge.scripts.clear();
        CocosJavascriptJavaBridge.scripts.clear();
        ExportJavaFunction.calls.clear();
        MobclickAgent.events.clear();
        // AppUtils keeps the first test's prefs store; with every key hidden ("") its values
        // stand under one key, where a typed read of another type throws: start from none
        set(AppUtils.class, "prefs", null);
        // The write makes AppUtils open a new store, which is then emptied of what the write and
        // earlier runs left.
        AppUtils.setBoolean(RuntimeEnvironment.getApplication(), "open", true);
        ((SharedPreferences) get(AppUtils.class, "prefs")).edit().clear().commit();
    }

    /** One script per datum, each carrying it (the JS function and the script template are hidden). */
    public static void assertScriptsCarry(List<String> scripts, String... data) {
        // The count is checked first so an extra script fails even when each datum matches.
        assertEquals(data.length, scripts.size());
        for (int i = 0; i < data.length; i++) {
            // The script itself is the failure message.
            assertTrue(scripts.get(i), scripts.get(i).contains(data[i]));
        }
    }

    /** Sets a private field; a Class as target means a static field of it. */
    public static void set(Object target, String name, Object value) {
        StaticFields.set(target, name, value);
    }

    public static Object get(Object target, String name) {
        return StaticFields.get(target, name);
    }
}
