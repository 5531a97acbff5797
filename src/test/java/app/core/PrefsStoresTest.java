/*
 * Verifies the key-value helpers in AppUtils, PrefsStore, AppInfoPrefs and AppInfoStore. Each
 * value put under a key reads back with its type. With a null context, writes are ignored without
 * failing and reads give the caller's default.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.config2.PrefsStore;
import app.util3.AppInfoPrefs;
import app.util3.AppInfoStore;

@RunWith(RobolectricTestRunner.class)
public class PrefsStoresTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void valuesPutUnderAKeyReadBack() {
        AppUtils.setLong(ctx, "started", 42L);
        AppUtils.setString(ctx, "user", "u1");
        AppUtils.setBoolean(ctx, "first", false);
        AppUtils.setInt(ctx, "count", 3);
        assertEquals(42L, AppUtils.getLong(ctx, "started", -1L));
        assertEquals("u1", AppUtils.getString(ctx, "user", ""));
        // The stored false wins over the default true, which shows that the value was written and
        // not defaulted.
        assertEquals(false, AppUtils.getBoolean(ctx, "first", true));
        assertEquals(3, AppUtils.getInt(ctx, "count", 0));

        // Distinct keys k5 to k7 keep the three stores' checks from reading each other's values.
        PrefsStore.putString(ctx, "k5", "v5");
        AppInfoPrefs.putString(ctx, "k6", "v6");
        AppInfoStore.putLong(ctx, "k7", 7L);
        assertEquals("v5", PrefsStore.getString(ctx, "k5", ""));
        assertEquals("v6", AppInfoPrefs.getString(ctx, "k6", ""));
        assertEquals(7L, AppInfoStore.getLong(ctx, "k7", 0L));
    }

    @Test
    public void aNullContextGivesTheDefault() {
        // This call must not throw when the context is null.
        AppUtils.setString(null, "user", "ignored");
        // Each getter returns exactly the default passed in, for example 5 for count and 9 for k.
        assertEquals("def", AppUtils.getString(null, "user", "def"));
        assertEquals(5, AppUtils.getInt(null, "count", 5));
        assertTrue(AppUtils.getBoolean(null, "first", true));
        assertEquals("def", PrefsStore.getString(null, "k", "def"));
        assertEquals("def", AppInfoPrefs.getString(null, "k", "def"));
        assertEquals(9L, AppInfoStore.getLong(null, "k", 9L));
    }
}
