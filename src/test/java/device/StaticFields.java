/*
 * Reflection helpers shared by the analytics and JS tests: get and set find a field by name, take
 * a Class to mean its static field, and turn any reflective failure into an AssertionError.
 * clearPrefs, takeLoggerDelegate and restoreLoggerDelegate build on them to empty the AppUtils
 * store and swap AnalyticsLogger's delegate around a test.
 */
package device;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Field;

import app.core.AppUtils;

/** Reads and resets the private (mostly static) state the analytics tests depend on. */
public final class StaticFields {

    private StaticFields() {
    }

    /**
     * Tries the owner's class and then each superclass, so inherited private fields are found; the
     * last NoSuchFieldException is rethrown once getSuperclass returns null.
     */
    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if ((type = type.getSuperclass()) == null) throw e;
            }
        }
    }

    public static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void set(Object owner, String name, Object value) {
        try {
            field(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The prefs AppUtils writes, emptied. */
    public static SharedPreferences clearPrefs(Context ctx) {
        // The read makes AppUtils set up its prefs store, so the static field fetched next holds a
        // store to clear.
        AppUtils.getString(ctx, "unused", null);
        SharedPreferences prefs = (SharedPreferences) get(AppUtils.class, "prefs");
        prefs.edit().clear().commit();
        return prefs;
    }

    /** Takes the logger's delegate away (the start's, kept for {@link #restoreLoggerDelegate}). */
    public static Object takeLoggerDelegate() {
        Object delegate = get(AnalyticsLogger.class, "delegate");
        set(AnalyticsLogger.class, "delegate", null);
        return delegate;
    }

    /** Stops a test's delegate (its queue's worker) and puts the saved one back. */
    public static void restoreLoggerDelegate(Object saved) {
        Object delegate = get(AnalyticsLogger.class, "delegate");
        // The saved delegate is never closed, only a different DefaultDelegate that a test
        // installed.
        if (delegate instanceof DefaultDelegate && delegate != saved) {
            ((DefaultDelegate) delegate).queue.close();
        }
        set(AnalyticsLogger.class, "delegate", saved);
    }
}
